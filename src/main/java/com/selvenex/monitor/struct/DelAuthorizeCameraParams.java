/*
 * Carries a UID, a phone string and an index that starts at -1.
 */
package com.selvenex.monitor.struct;

public class DelAuthorizeCameraParams {
	public String mstrUID = null;
	public String mstrPhone = null;
	public int mIndex = -1;
}
