package com.selvenex.monitor.jazzyviewpager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame a JazzyViewPager page is wrapped in when it draws an outline around it; the page is its
 * first child.
 */
public class OutlineContainer extends FrameLayout {
	
	public OutlineContainer(Context context) {
		super(context);
	}
}
