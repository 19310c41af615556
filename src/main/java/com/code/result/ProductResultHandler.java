/*
 * Handler for a product code result; it also receives the raw result.
 */
package com.code.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public final class ProductResultHandler extends ResultHandler {

	public ProductResultHandler(Activity activity, ParsedResult result, Result rawResult) {
		super(activity, result, rawResult);
	}
}
