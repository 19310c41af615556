/*
 * Pairs an error code with a message; the no-argument form gives code 0, the value of
 * RetCode.RET_API_NO_ERR, and an empty message.
 */
package com.selvenex.monitor.struct;

public class LoginResp {
	
	private int miErrCode;
	private String mstrErrInfo;
	
	public LoginResp() {
		setErrCode(0);
		setErrInfo("");
	}

	/**
	 * strInfo is stored as given, so it may be null.
	 */
	public LoginResp(int iErrCode, String strInfo) {
		setErrCode(iErrCode);
		setErrInfo(strInfo);
	}
	
	public int getErrCode() {
		return miErrCode;
	}

	public void setErrCode(int miErrCode) {
		this.miErrCode = miErrCode;
	}

	public String getErrInfo() {
		return mstrErrInfo;
	}

	public void setErrInfo(String mstrErrInfo) {
		this.mstrErrInfo = mstrErrInfo;
	}

}
