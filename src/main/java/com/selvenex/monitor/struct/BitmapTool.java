/*
 * Turns raw pixel bytes into Android bitmaps and makes grayscale copies of bitmaps. Both
 * converters ignore the bitmap passed in and allocate a new one sized from CameraInfo's width and
 * heights, using the wide height only when the flag is exactly 1.
 */
package com.selvenex.monitor.struct;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.nio.ByteBuffer;

public class BitmapTool
{
	public static Bitmap argb8888ToBitmap(Bitmap bmp, byte[] data, int nWideScreen)
	{
		//allocate a new bitmap
		int nHeight = (1 == nWideScreen) ? CameraInfo.WIDE_HEIGHT : CameraInfo.DEFAULT_HEIGHT;
		bmp = Bitmap.createBitmap(CameraInfo.DEFAULT_WIDTH, nHeight, Bitmap.Config.ARGB_8888);

		//wrap the buffer
		ByteBuffer buffer = ByteBuffer.wrap(data);
		// copyPixelsFromBuffer throws if the array is too short: a 640x480 ARGB_8888 bitmap needs
		// 1,228,800 bytes, and RGB_565 needs half that.
		bmp.copyPixelsFromBuffer(buffer);
		buffer.rewind();

		return bmp;
	}
	
	public static Bitmap rgb565ToBitmap(Bitmap bmp, byte[] data, int nWideScreen)
	{
		//allocate a new bitmap
		int nHeight = (1 == nWideScreen) ? CameraInfo.WIDE_HEIGHT : CameraInfo.DEFAULT_HEIGHT;
		bmp = Bitmap.createBitmap(CameraInfo.DEFAULT_WIDTH, nHeight, Bitmap.Config.RGB_565);
		
		//wrap the buffer
		ByteBuffer buffer = ByteBuffer.wrap(data);
		bmp.copyPixelsFromBuffer(buffer);
		buffer.position(0); 
		buffer.rewind();

		return bmp;
	}
	
	public static Bitmap getGrayBitmap(Bitmap srcBmp)
	{
		Bitmap mGrayBitmap =  Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(),
				Bitmap.Config.ARGB_8888);  
		Canvas mCanvas = new Canvas(mGrayBitmap);  
		Paint mPaint = new Paint();
		ColorMatrix mColorMatrix = new ColorMatrix();
		// Saturation 0 reduces each pixel to its luminance; the source bitmap is left unchanged.
		mColorMatrix.setSaturation(0);
		ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(mColorMatrix);
		mPaint.setColorFilter(mColorFilter);
		mCanvas.drawBitmap(srcBmp, 0, 0, mPaint);

		return mGrayBitmap;
	}
}
