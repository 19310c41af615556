/*
 * Drawn over the camera preview: darkens everything outside a centred square, five eighths of the
 * view's shorter side, and outlines the square, so the user knows where to hold the code.
 */
package com.code.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selvenex.monitor.R;

public final class ViewfinderView extends View {

	/**
	 * Outline thickness in pixels; each edge is drawn inward from the square's border, so the
	 * outline never covers the mask.
	 */
	private static final int FRAME_WIDTH = 4;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int miMaskColor;
	private final int miFrameColor;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		miMaskColor = context.getResources().getColor(R.color.viewfinder_mask);
		miFrameColor = context.getResources().getColor(R.color.viewfinder_frame);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int iWidth = getWidth();
		int iHeight = getHeight();
		// Integer math, e.g. a 1080 by 1920 view gives side 1080 * 5 / 8 = 675, left (1080 - 675)
		// / 2 = 202 and top (1920 - 675) / 2 = 622.
		int iSide = Math.min(iWidth, iHeight) * 5 / 8;
		int iLeft = (iWidth - iSide) / 2;
		int iTop = (iHeight - iSide) / 2;
		int iRight = iLeft + iSide;
		int iBottom = iTop + iSide;

		// One Paint is shared by the mask and the outline, so its colour is set again before each
		// group.
		mPaint.setColor(miMaskColor);
		// Top and bottom bands span the full width, and the side bands only span iTop to iBottom,
		// so no pixel is darkened twice.
		canvas.drawRect(0, 0, iWidth, iTop, mPaint);
		canvas.drawRect(0, iTop, iLeft, iBottom, mPaint);
		canvas.drawRect(iRight, iTop, iWidth, iBottom, mPaint);
		canvas.drawRect(0, iBottom, iWidth, iHeight, mPaint);

		mPaint.setColor(miFrameColor);
		// Top, left, right and bottom edges, in that order, each lying inside the square.
		canvas.drawRect(iLeft, iTop, iRight, iTop + FRAME_WIDTH, mPaint);
		canvas.drawRect(iLeft, iTop, iLeft + FRAME_WIDTH, iBottom, mPaint);
		canvas.drawRect(iRight - FRAME_WIDTH, iTop, iRight, iBottom, mPaint);
		canvas.drawRect(iLeft, iBottom - FRAME_WIDTH, iRight, iBottom, mPaint);
	}
}
