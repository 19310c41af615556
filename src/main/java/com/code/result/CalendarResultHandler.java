/*
 * Handler for a calendar event result.
 */
package com.code.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class CalendarResultHandler extends ResultHandler {

	public CalendarResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
