/*
 * Holds a user name and password, turning null into empty strings so the getters never return
 * null.
 */
package com.selvenex.monitor.struct;

public class LoginParameter {
	
	private String mstrUser = "";
	private String mstrPassword = "";
	
	public LoginParameter() {

	}

	/**
	 * A password is kept only with a non-empty user; with user null or empty, the password becomes
	 * empty, so (null, "x") gives user "" and password "".
	 */
	public LoginParameter(String strUser, String strPassword) {
		if (strUser != null) {
			mstrUser = strUser;
		}

		if (strUser == null || strUser.length() == 0) {
			mstrPassword = "";
		} else {
			if (strPassword != null) {
				mstrPassword = strPassword;
				
			} else {
				mstrPassword = "";
			}
		}

	}
	
	public void setPassword(String strPassword) {
		if (strPassword == null) {
			mstrPassword = "";
		} else {
			mstrPassword = strPassword;
		}
	}

	public String getPassword() {
		return mstrPassword;
	}
	
	public void setUser(String strUser) {
		if (strUser == null) {
			mstrUser = "";
		} else {
			mstrUser = strUser;
		}
	}

	public String getUser() {
		return mstrUser;
	}

}
