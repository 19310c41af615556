/*
 * Carries a UID, a description and an int publish type that starts at 0.
 */
package com.selvenex.monitor.struct;

public class PublishCameraParams {
	/** 公开还是取消 */
	public int mPublishType = 0;
	public String mstrUID = null;
	public String mstrDesc = null;
}
