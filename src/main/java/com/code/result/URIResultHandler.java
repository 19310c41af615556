/*
 * Handler for a URI result.
 */
package com.code.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Adds nothing to ResultHandler, so the text handed back is the parsed display text.
 */
public final class URIResultHandler extends ResultHandler {

	public URIResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
