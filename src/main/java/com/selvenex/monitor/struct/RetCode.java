/*
 * Integer result codes: 0 means no error and every other value is negative.
 */
package com.selvenex.monitor.struct;

/**
 * Four constants share -1, so a check against any one of them also matches the other three.
 */
public class RetCode {
	/**		无错误																					*/
	public final static int RET_API_NO_ERR = 0;
	/**		用户名已被注册																			*/
	public final static int RET_API_REG_ACCOUNT_EXIST = -1;
	/**		设备已经被其他用户绑定																	*/
	public final static int RET_API_DEVICE_BOUND = -1;
	/**		设备未绑定																				*/
	public final static int RET_API_DEVICE_UNBOUND = -1;
	/**		账号或密码错误																			*/
	public final static int RET_API_LOGIN_VERIFY_ERR = -1;
	/**		用户已绑定了极限数量的																	*/
	public final static int RET_API_BIND_MAX_SIZE = -3;
	/**		网络错误																				*/
	public static final int RET_API_NETWORK_ERR = -2;
	/**		参数错误																				*/
	public static final int RET_API_PARAM_ERR = -10;
	/**		未知错误																				*/
	public static final int RET_API_ERR = -100;
}
