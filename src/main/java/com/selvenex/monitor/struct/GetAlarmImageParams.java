/*
 * Names one alarm image by UID and index, the index starting at 0.
 */
package com.selvenex.monitor.struct;

public class GetAlarmImageParams {
	public String mstrUID = null;
	public int mnIndex = 0;
}
