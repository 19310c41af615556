/*
 * Plain holder for a camera UID, title, user and phone, each null until set.
 */
package com.selvenex.monitor.struct;

public class AuthorizeCameraParams 
{
	public String mstrUID = null;
	public String mstrTitle = null;
	public String mstrUser = null;
	public String mstrPhone = null;
}
