/*
 * Integer codes that tag events and requests. The values run from 0x01 to 0x1b, each used exactly
 * once, so any two constants can be told apart by value.
 */
package com.selvenex.monitor.struct;

public class EventCode {
	
	public final static int USER_LOGIN_EVENT = 0x01;

	
	/**
	 * These codes and the rest up to 0x10 follow on from 0x01 without gaps.
	 */
	public final static int SEARCH_CAMERA_CODE = 0x02;
	public final static int BIND_CAMERA_CODE = 0x03;
	public final static int UNBIND_CAMERA_EVENT = 0x04;

	public final static int MODIFY_CAMERA_TITLE_CODE = 0x05;
	public final static int CONNECT_CAMERA_CODE = 0x06;
	public final static int OPEN_ALARM_CODE = 0x07;
	public final static int ALARM_TIMESTAMP_CODE = 0x08;
	public final static int QUERY_RECORD_CODE = 0x09;
	public final static int OPEN_RECORD_CODE = 0x0a;
	public final static int GET_CONFIG_CODE = 0x0b;
	public final static int QUERY_ALARM_CODE = 0x0c;
	
	public final static int REGISTER_CODE = 0x0d;
	public final static int VERIFY_CHECK_CODE = 0x0e;
	public final static int SET_PWD_CODE = 0x0f;
	/**
	 * 0x10 ends the uncommented run; the commented codes after it continue from 0x11 but list 0x14
	 * before 0x13.
	 */
	public final static int REFRESH_CAMERA_CODE = 0x10;
	
	//公开列表更新
	public final static int PUBLIC_CAMERA_LIST_EVENT = 0x11;
	//授权列表更新
	public final static int AUTHORIZE_CAMERA_LIST_EVENT = 0x12;
	//授权结果
	public final static int AUTHORIZE_CAMERA_EVENT = 0x14;
	//返回联系人列表
	public final static int GET_CONTACT_EVENT = 0x13;
	//取消授权列表
	public final static int AUTHORIZE_CONTACT_LIST_EVENT = 0x15;
	//取消授权返回
	public final static int UNAUTHORIZE_CAMERA_EVENT = 0x16;
	//部署设备到云端回条件
	public final static int PUBLISH_CAMERA_EVENT = 0x17;
	//查询软件版本
	public final static int CHECK_SOFTVERSION_EVENT = 0x18;
	//查询固件版本
	public final static int CHECK_FIRMWARE_EVENT = 0x19;
	//信息采集
	public final static int COLLECT_CAMERA_LIST_EVENT = 0x1a;
	
	/**
	 * The highest value in use, so the next free code is 0x1c.
	 */
	public final static int ALARM_IMAGE_CODE = 0x1b;
}
