/*
 * Handler for an SMS result.
 */
package com.code.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Adds nothing to ResultHandler, so the text handed back is the parsed display text.
 */
public final class SMSResultHandler extends ResultHandler {

	public SMSResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
