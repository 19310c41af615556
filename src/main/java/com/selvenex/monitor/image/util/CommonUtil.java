/*
 * Chooses where files go by whether external storage is mounted, and gives a root path for callers
 * to append names to.
 */
package com.selvenex.monitor.image.util;

import android.os.Environment;

public class CommonUtil {
	
	public static boolean hasSDCard() {
		// Only MEDIA_MOUNTED counts; storage mounted read-only is treated as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * 存储根目录, 以"/"结尾: 有SD卡时为SD卡, 否则为数据目录
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
