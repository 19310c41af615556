/*
 * Handler for an e-mail address result.
 */
package com.code.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Adds nothing to ResultHandler, so the caller gets the parsed display text without carriage
 * returns.
 */
public final class EmailAddressResultHandler extends ResultHandler {

	public EmailAddressResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
