/*
 * Holds one connection request: a UID fixed at construction, plus width, height and an
 * auto-reconnect value that can be changed later.
 */
package com.selvenex.monitor.struct;

public class ConnectParameters {
	
	private String mstrUID = null;
	private int miWidth = 0;
	private int miHeight = 0;
	private int miAutoReconnect = 0;

	/**
	 * All four values are stored as given, with no range or null checks.
	 */
	public ConnectParameters(String strUID, int width, int height, int autoReconnect) {
		mstrUID = strUID;
		miWidth = width;
		miHeight = height;
		miAutoReconnect = autoReconnect;
	}
	
	public String getUID() {
		return mstrUID;
	}
	
	public int getWidth() {
		return miWidth;
	}
	
	public void setWidth(int width) {
		miWidth = width;
	}
	
	public int getHeight() {
		return miHeight;
	}
	
	public void setHeight(int height) {
		miHeight = height;
	}
	
	public int getAutoReconnect() {
		return miAutoReconnect;
	}
	
	public void setAutoReconnect(int autoReconnect) {
		miAutoReconnect = autoReconnect;
	}

}
