/*
 * Builds the app's save directory by appending a fixed subfolder to the root file path.
 */
package com.selvenex.monitor.image.util;

public class FileManager {
	

	public static String getSaveFilePath() {
		
		if (CommonUtil.hasSDCard()) {

			return CommonUtil.getRootFilePath() + "com.exampledev/files/";
		}else{

			return CommonUtil.getRootFilePath() + "com.exampledev/files/";
		}
	}

}
