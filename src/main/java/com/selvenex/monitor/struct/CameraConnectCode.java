/*
 * Integer status codes 9 through 16 for camera connection results and the recording size limit,
 * each distinct so a switch can tell them apart.
 */
package com.selvenex.monitor.struct;

public class CameraConnectCode
{
	public static final int CONNECT_SUCCESS		= 9;	//连接成功
	public static final int CAMERA_DISCONNECT	= 10;	//连接断开（摄像机断开）
	public static final int NETWORK_BROKEN		= 11;	//连接断开（网络出现故障）
	public static final int LOGIN_VERIFY_ERROR	= 12;	//摄像机密码验证错误
	public static final int MAX_CONNECT_SIZE	= 13;	//连接超过最大限定
	public static final int UID_ERROR			= 14;	//摄像机UID异常
	public static final int CONNECT_FAILED		= 15;	//连接失败
	public static final int RECORD_MAX_SIZE		= 16;	//录像文件超过最大限定
}
