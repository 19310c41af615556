package com.selvenex.monitor;

import android.content.Context;

import com.selvenex.monitor.struct.ConfigMgr;
import com.selvenex.monitor.struct.LocaleConfiguration;

/** What the app keeps after a login: a later start of the app begins with it. */
public final class SavedLogin {

	public static final String USER = "13800000000";
	public static final String PASSWORD = "123456";

	private SavedLogin() {
	}

	public static void save(Context context, String user, String password, boolean autoLogin) {
		LocaleConfiguration config = new LocaleConfiguration();
		config.mstrUser = user;
		config.mstrPassword = password;
		config.mbAutoLogin = autoLogin;
		config.mbFirstLogin = false;
		ConfigMgr.writeConfiguration(context, config);
	}

	/** The account of cameras.json that owns Front door, Garage and Living room, with auto-login. */
	public static void save(Context context) {
		save(context, USER, PASSWORD, true);
	}
}
