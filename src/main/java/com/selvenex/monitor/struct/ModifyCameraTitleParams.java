/*
 * Holds a UID and a new title for a rename request.
 */
package com.selvenex.monitor.struct;

public class ModifyCameraTitleParams {
	private String mstrUID = null;
	private String mstrTitle = null;
	
	/**
	 * The constructor maps null to an empty string, but the setters store null as given.
	 */
	public ModifyCameraTitleParams(String strUID, String strTitle) {
		if (strUID == null) {
			setUID("");
		} else {
			setUID(strUID);
		}

		if (strTitle == null) {
			setTitle("");
		} else {
			setTitle(strTitle);
		}
	}

	public String getUID() {
		return mstrUID;
	}
	
	public void setUID(String strUID) {
		mstrUID = strUID;
	}
	
	public String getTitle() {
		return mstrTitle;
	}
	
	public void setTitle(String strTitle) {
		mstrTitle = strTitle;
	}
}
