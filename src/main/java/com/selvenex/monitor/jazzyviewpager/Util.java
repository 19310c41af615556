/*
 * Converts dp to device pixels and truncates the fraction; at density 1.5, 10 dp gives 15.
 */
package com.selvenex.monitor.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	public static int dpToPx(Resources res,int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, res.getDisplayMetrics());
	}
	
}
