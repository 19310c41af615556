/*
 * STAND-IN for ShareSDK's Platform (cn.sharesdk.framework.Platform), which no registry serves. A
 * share is handed on to the listener as done (onComplete); nothing is sent anywhere.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	/** the action code ShareSDK reports for a share */
	private static final int ACTION_SHARE = 9;

	private String mstrName = null;
	private PlatformActionListener mListener = null;

	Platform(String strName) {
		mstrName = strName;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void share(ShareParams params) {
		if (null != mListener) {
			mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		public String title = null;
		public String titleUrl = null;
		public String text = null;
		public String imagePath = null;
		private String mstrSite = null;
		private int mShareType = 0;

		public void setTitle(String strTitle) {
			title = strTitle;
		}

		public void setTitleUrl(String strTitleUrl) {
			titleUrl = strTitleUrl;
		}

		public void setText(String strText) {
			text = strText;
		}

		public void setImagePath(String strImagePath) {
			imagePath = strImagePath;
		}

		public void setSite(String strSite) {
			mstrSite = strSite;
		}

		public void setShareType(int nShareType) {
			mShareType = nShareType;
		}
	}
}
