package com.selvenex.monitor.jazzyviewpager;

import java.util.HashMap;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that turns its pages with a chosen transition effect. It keeps the object of each
 * position, so that an adapter can find the view of a position again when it destroys it.
 */
public class JazzyViewPager extends ViewPager {
	
	/**
	 * Standard turns the pages as a plain ViewPager does.
	 */
	public enum TransitionEffect {
		Standard
	}
	
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();
	
	public JazzyViewPager(Context context) {
		this(context, null);
	}
	
	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Standard, the only effect, needs nothing beyond the ViewPager's own paging.
	 */
	public void setTransitionEffect(TransitionEffect effect) {
	}
	
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}
	
	public View findViewFromObject(int position) {
		Object obj = mObjs.get(Integer.valueOf(position));
		if (obj == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (getAdapter().isViewFromObject(view, obj)) {
				return view;
			}
		}
		return null;
	}
}
