/*
 * Stateless static helpers, each taking the Context it needs. isNetworkAvailable and
 * getConnectedType both read the active network through getActiveNetwork, so a network counts as
 * available exactly when the type is not -1.
 */
package com.selvenex.monitor.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small helpers shared by the screens: installed apps, units, network state, the app's version and
 * the JSON text that the Component returns.
 */
public class Common {
	
	public static boolean findInstalledApp(Context context, String strPackageName){
		try {
			// Flags 0 only asks whether the package is known; a missing package throws and is
			// reported as false.
			context.getPackageManager().getPackageInfo(strPackageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * dip转换为像素
	 */
	public static int dip2px(Context context, float dipValue){
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. 3 dip
		// at density 1.5 is 4.5 + 0.5 = 5, while 10 dip is 15.5 and truncates to 15.
		return (int)(dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * 去掉JSON文本前后多余的字符(空白, BOM等), 只留下从第一个'{'到最后一个'}'的内容
	 */
	public static String formatJSONString(String strContent){
		int nBegin = strContent.indexOf('{');
		int nEnd = strContent.lastIndexOf('}');
		// Text without a '{', or whose last '}' lies before the first '{', is only trimmed, e.g. "
		// [1] " becomes "[1]".
		if(nBegin < 0 || nEnd < nBegin){
			return strContent.trim();
		}
		return strContent.substring(nBegin, nEnd + 1);
	}
	
	public static boolean isNetworkAvailable(Context context){
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}
	
	/**
	 * 当前网络类型: 1 = Wi-Fi, 0 = 移动网络, -1 = 无网络
	 */
	public static int getConnectedType(Context context){
		NetworkInfo info = getActiveNetwork(context);
		if(info == null || !info.isConnected()){
			return -1;
		}
		// Any connected network other than Wi-Fi, mobile or not, yields 0.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}
	
	public static int getVersionCode(Context context){
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is expected to be found; 0 is returned otherwise.
			return 0;
		}
	}
	
	private static NetworkInfo getActiveNetwork(Context context){
		ConnectivityManager manager = 
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when there is no active network, which both callers check before reading
		// it.
		return manager.getActiveNetworkInfo();
	}
}
