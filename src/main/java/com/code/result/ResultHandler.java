/*
 * Base of the handlers ResultHandlerFactory builds, one per parsed barcode type. The scanner asks
 * it only for the text to hand back, which is the parsed result's display text.
 */
package com.code.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public abstract class ResultHandler {

	private final ParsedResult mResult;

	ResultHandler(Activity activity, ParsedResult result) {
		this(activity, result, null);
	}

	// The activity and the raw result are taken as the factory passes them; the text handed back
	// needs only the parsed result.
	ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
		mResult = result;
	}

	/** The parsed result's display text, without carriage returns. */
	public CharSequence getDisplayContents() {
		return mResult.getDisplayResult().replace("\r", "");
	}
}
