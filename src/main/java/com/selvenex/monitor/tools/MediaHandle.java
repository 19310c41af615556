/*
 * Draws bitmaps onto a SurfaceView, stretched to fill it. showBitMap reads the view's size on each
 * call and draws only when both sides exceed one pixel. It scales with a matrix when the sizes
 * differ, then paints through the holder's locked canvas.
 */
package com.selvenex.monitor.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MediaHandle {

	private SurfaceHolder mWinHolder = null;

	private int newWidth = 0;
	private int newHeight = 0;
	
	private SurfaceView surfaceView;

	public MediaHandle(SurfaceView sfv) {
		setSurfaceView(sfv);
	}
	
	public void setSurfaceView(SurfaceView sfv){
		this.surfaceView = sfv;
		mWinHolder = sfv.getHolder();
	}

	
	private void initSize(){
		newHeight = surfaceView.getHeight();
		newWidth = surfaceView.getWidth();
	}
	
	public void showBitMap(Bitmap bm) {
		initSize();
		if (newWidth > 1 && newHeight > 1) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			
			//缩放图像  
			boolean isfull = false;
			Bitmap newbm = bm;
				
			if(newWidth == width && newHeight == height)
				isfull = true;
			else{
				//计算缩放比例  
		        float scaleWidth = (float)newWidth/width;  
		        float scaleHeight = (float)newHeight/height;  
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,true);
			}

			Canvas surfaceCanvas = null;
			synchronized (mWinHolder) {
				surfaceCanvas = mWinHolder.lockCanvas();
			}
			if (surfaceCanvas != null) { // 这里必须加检查，否则会报错
				surfaceCanvas.drawARGB(0, 0, 0, 0);
				surfaceCanvas.drawBitmap(newbm, 0,0, null);
				mWinHolder.unlockCanvasAndPost(surfaceCanvas);
			}
			// Only the scaled copy is recycled, and the caller's bitmap is left intact.
			if(!isfull)
				newbm.recycle();
		}
	}

}
