/*
 * STAND-IN for ShareSDK's SinaWeibo platform (cn.sharesdk.sina.weibo.SinaWeibo), which no registry serves: its
 * name and its share parameters.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
