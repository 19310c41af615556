/*
 * Holds the saved login settings.
 */
package com.selvenex.monitor.struct;

public class LocaleConfiguration {

	public String mstrUser;
	public String mstrPassword;
	
	public boolean mbAutoLogin;
	
	public boolean mbFirstLogin;
	
	/**
	 * These values remain if ConfigMgr finds no saved file.
	 */
	public LocaleConfiguration() {
		mstrUser = "";
		mstrPassword = "";
		mbAutoLogin = false;
		mbFirstLogin = true;
	}
	
}
