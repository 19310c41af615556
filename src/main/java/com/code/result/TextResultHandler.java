/*
 * Handler for plain text and every type without a handler of its own; it also receives the raw
 * result.
 */
package com.code.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public final class TextResultHandler extends ResultHandler {

	public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
		super(activity, result, rawResult);
	}
}
