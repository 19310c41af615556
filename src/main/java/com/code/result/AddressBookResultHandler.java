/*
 * Handler for an address book (contact card) result.
 */
package com.code.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class AddressBookResultHandler extends ResultHandler {

	public AddressBookResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
