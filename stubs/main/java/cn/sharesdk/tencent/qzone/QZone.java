/*
 * STAND-IN for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone.QZone), which no registry serves: its
 * name and its share parameters.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {

	public static final String NAME = "QZone";

	public static class ShareParams extends Platform.ShareParams {
	}
}
