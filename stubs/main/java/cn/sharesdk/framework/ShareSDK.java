/*
 * STAND-IN for ShareSDK (cn.sharesdk.framework.ShareSDK), which no registry serves. Only the
 * members the app calls: getPlatform by name, with or without a Context.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static Platform getPlatform(String strName) {
		return new Platform(strName);
	}

	public static Platform getPlatform(Context context, String strName) {
		return new Platform(strName);
	}
}
