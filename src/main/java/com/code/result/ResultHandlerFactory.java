/*
 * Turns a raw barcode Result into a ResultHandler for the given activity. The ZXing ResultParser
 * parses the raw result, and the parsed type picks which handler class is built. The class cannot
 * be instantiated; its only entry point is the static factory.
 */
package com.code.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {

	private ResultHandlerFactory() {
	}

	public static ResultHandler makeResultHandler(Activity activity,
			Result rawResult) {
		ParsedResult result = parseResult(rawResult);
		ResultHandler handler;
		switch (result.getType()) {
		case ADDRESSBOOK:
			handler = new AddressBookResultHandler(activity, result);
			break;
		case EMAIL_ADDRESS:
			handler = new EmailAddressResultHandler(activity, result);
			break;
		// Product, text and ISBN handlers also receive the raw Result besides the parsed one.
		case PRODUCT:
			handler = new ProductResultHandler(activity, result, rawResult);
			break;
		case URI:
			handler = new URIResultHandler(activity, result);
			break;
		case TEXT:
			handler = new TextResultHandler(activity, result, rawResult);
			break;
		case GEO:
			handler = new GeoResultHandler(activity, result);
			break;
		case TEL:
			handler = new TelResultHandler(activity, result);
			break;
		case SMS:
			handler = new SMSResultHandler(activity, result);
			break;
		case CALENDAR:
			handler = new CalendarResultHandler(activity, result);
			break;
		case ISBN:
			handler = new ISBNResultHandler(activity, result, rawResult);
			break;
		// Any parsed type without its own case is shown as plain text.
		default:
			handler = new TextResultHandler(activity, result, rawResult);
		}
		return handler;
	}

	private static ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}
}
