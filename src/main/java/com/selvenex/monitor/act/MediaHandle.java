/*
 * Draws each given Bitmap onto a SurfaceView, scaled to fit and centred on a cleared canvas. The
 * surface size is read again on every showBitMap call, so it follows layout changes. Frames are
 * dropped while the width or height is at most 1, as happens before layout. A scaled copy is made
 * for each frame and recycled after drawing. A bitmap that already matches the surface is drawn as
 * is and left to the caller.
 */
package com.selvenex.monitor.act;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 将图像缩放后居中绘制到SurfaceView上
 */
public class MediaHandle
{
    private SurfaceHolder mWinHolder = null;

    private int nShowWidth = 0;

    private int nShowHeight = 0;

    /**
     * Source of the holder and of the size that is read on every frame.
     */
    private SurfaceView surfaceView = null;
		
	public MediaHandle(SurfaceView surfaceView)
	{
		setSurfaceView(surfaceView);
	}

	public void setSurfaceView(SurfaceView surfaceView)
	{
		this.surfaceView = surfaceView;

		mWinHolder = this.surfaceView.getHolder();
	}

	private void initSize()
	{
		nShowHeight = surfaceView.getHeight();
		nShowWidth = surfaceView.getWidth();
	}

	public void showBitMap(Bitmap bm)
	{
		initSize();
		
		// 保证尺寸正常
		if(nShowWidth <= 1 || nShowHeight <= 1)
		{
			return;
		}
		
		int iX = 0;
		int iY = 0;		
		Bitmap newbm = null;
		Canvas surfaceCanvas = null;
		boolean isSameSize = false;
		
		// 获取图片尺寸
		int width = bm.getWidth();
		int height = bm.getHeight();
		
		// Exact match example: a 1280x720 frame on a 1280x720 surface skips scaling and needs no
		// copy.
		if(nShowWidth == width  && nShowHeight == height)
		{
			// 图像尺寸和显示容器一样，直接显示
			newbm = bm;
			isSameSize = true;
		}

		// 尺寸不一致，需要调整
		else
		{
			// 计算适配缩放比例
			float scaleWidth = ((float)nShowWidth / width);   
	        float scaleHeight = ((float)nShowHeight / height); 
	        
	        Matrix matrix = new Matrix(); 
	        
	        boolean isSpecial = false;
	        // The 352x288 size is resized to the surface width at 16:9, ignoring the surface
	        // height. With a 1080-wide surface the frame becomes 1080x607 (1080*9/16 in integer
	        // math).
	        if(width == 352 && height == 288)
	        {
	        	// CIF(352*288)，按容器宽度以16:9缩放
	        	isSpecial = true;
	        	Log.e("RATIO", "Special camera screen size.");
	        	
	        	int iTempHeight = nShowWidth * 9 / 16;
	        	newbm = Bitmap.createScaledBitmap(bm, nShowWidth, iTempHeight, true);
	        	
	        	width = newbm.getWidth();
	        	height = newbm.getHeight();
	        }
	        
	        if(!isSpecial)
	        {
	        	// Both ratios on the same side of 1 give a uniform scale by the smaller ratio. For
	        	// example, 640x360 on 1280x800 gives 2 and 2.22, so the scale is 2 and the result
	        	// is 1280x720. Mixed ratios, or one exactly 1, stretch each axis on its own to
	        	// fill the surface.
	        	if(scaleWidth > 1 && scaleHeight > 1)
	        	{
	        		// 选择放大比例
	            	float rate = Math.min(scaleWidth, scaleHeight);
	            	matrix.postScale(rate, rate);        	
	        	}
	        	else if(scaleWidth < 1 && scaleHeight < 1)
	        	{
	        		// 选择缩小比例
	        		float rate = Math.min(scaleWidth, scaleHeight);
	            	matrix.postScale(rate, rate);
	        	}
	        	else
	        	{
	        		matrix.postScale(scaleWidth, scaleHeight);  
	        	}     
	        	 
	        	// 根据计算的比例重新作图
	        	newbm = Bitmap.createBitmap(bm, 0, 0, width,
					height, matrix, true);
	        	width = newbm.getWidth();
	        	height = newbm.getHeight();        
	        }
		}
		
		synchronized (mWinHolder)
		{
			surfaceCanvas = mWinHolder.lockCanvas();
		}
		
		if(surfaceCanvas != null)
		{
			// 居中对齐，水平、垂直居中
			iX = (nShowWidth - width) / 2;
			iY = (nShowHeight - height) / 2;
			
			// 清空背景
			surfaceCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			// 放置图片
			surfaceCanvas.drawBitmap(newbm, iX, iY, null);
			// 释放Canvas
			mWinHolder.unlockCanvasAndPost(surfaceCanvas);
		}
		
		// 非Bitmap对象内存复用模式首先要释放
		if(!isSameSize)
		{
			// Only the copy made here is recycled; in the same-size case newbm is the caller's
			// bitmap.
			newbm.recycle();
		}
	}
}
