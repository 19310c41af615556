package com.selvenex.monitor.act;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selvenex.monitor.struct.RecordTime;

import java.util.ArrayList;

/**
 * Background of the record seek bar: the whole day in gray, with each recorded period drawn over
 * it at its place in the day. Times and the maximum share one unit (milliseconds of the day).
 */
public class SpringProgressView extends View
{
	private int miMaxCount = 0;
	private ArrayList<RecordTime> mlstTime = new ArrayList<RecordTime>();
	private Paint mPaint = new Paint();
	
	public SpringProgressView(Context context)
	{
		super(context);
	}
	
	public SpringProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setMaxCount(int nMaxCount)
	{
		miMaxCount = nMaxCount;
	}
	
	public void setTimeArray(ArrayList<RecordTime> lstTime)
	{
		mlstTime = lstTime;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		int nWidth = getWidth();
		int nHeight = getHeight();
		
		// 整天的背景
		mPaint.setColor(Color.GRAY);
		canvas.drawRect(0, 0, nWidth, nHeight, mPaint);
		
		if (miMaxCount <= 0 || mlstTime == null) {
			return;
		}
		
		// 每段录像的时间
		mPaint.setColor(Color.GREEN);
		for (RecordTime record : mlstTime) {
			float fLeft = (float)record.getStartTime() * nWidth / miMaxCount;
			float fRight = (float)record.getEndTime() * nWidth / miMaxCount;
			canvas.drawRect(fLeft, 0, fRight, nHeight, mPaint);
		}
	}
}
