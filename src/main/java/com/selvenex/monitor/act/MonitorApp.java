package com.selvenex.monitor.act;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

import com.selvenex.monitor.sdk.Component;

/**
 * The application: holds the one Component, initialised with the app's data path, and the open
 * activities, so that logging out or leaving can close them all at once.
 */
public class MonitorApp extends Application {
	
	private static MonitorApp sApp = null;
	private Component mComponent = null;
	private List<Activity> mlstActivity = new LinkedList<Activity>();
	
	public static MonitorApp app(){
		return sApp;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
		mComponent = new Component();
		mComponent.init(getAppDataPath());
	}
	
	public Component component(){
		return mComponent;
	}
	
	public void addActivity(Activity activity){
		mlstActivity.add(activity);
	}
	
	/**
	 * 关闭所有已打开的界面
	 */
	public void destroyActivitys(){
		for(Activity activity : mlstActivity){
			activity.finish();
		}
		mlstActivity.clear();
	}
	
	/**
	 * 应用程序的外部存储目录(下载文件存放处), 以"/"结尾
	 */
	public String getRootPath(){
		return getExternalFilesDir(null).getAbsolutePath() + "/";
	}
	
	/**
	 * 应用程序的私有数据目录, 以"/"结尾
	 */
	public String getAppDataPath(){
		return getFilesDir().getAbsolutePath() + "/";
	}
}
