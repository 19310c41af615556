/*
 * Wraps one system notification whose RemoteViews layout holds an icon, a title, a progress bar
 * and a text line. It posts under a fixed id, so each notify call replaces the same entry.
 * showCustomizeNotification builds the views and the Notification object. The change methods then
 * edit those stored views and post the stored object again, so they need that call first.
 */
package com.selvenex.monitor.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.selvenex.monitor.R;

/**
 * One notification with a custom view (R.layout.notification): icon, title, progress bar and a
 * text line. Each change is shown again under the same id.
 */
public class MyNotification {
	private Context mContext = null;
	private NotificationManager mNotificationManager = null;
	private PendingIntent mContentIntent = null;
	private int miNotificationId = 0;
	private RemoteViews mContentView = null;
	
	/**
	 * Null until showCustomizeNotification runs; every later notify posts this same object.
	 */
	public Notification notification = null;
	
	/**
	 * Only stores its inputs and looks up the NotificationManager; nothing is shown until
	 * showCustomizeNotification.
	 */
	public MyNotification(Context context, PendingIntent contentIntent, int id) {
		mContext = context;
		mContentIntent = contentIntent;
		miNotificationId = id;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * 显示自定义通知, 进度从0开始
	 */
	public void showCustomizeNotification(int iconId, String tickerText, int layoutId) {
		notification = new Notification(iconId, tickerText, System.currentTimeMillis());
		
		mContentView = new RemoteViews(mContext.getPackageName(), layoutId);
		mContentView.setImageViewResource(R.id.notification_icon, iconId);
		mContentView.setTextViewText(R.id.notification_title, tickerText);
		// Max is 100, so callers pass a percent; false makes the bar determinate.
		mContentView.setProgressBar(R.id.notification_progress, 100, 0, false);
		mContentView.setTextViewText(R.id.notification_text, "0%");
		notification.contentView = mContentView;
		notification.contentIntent = mContentIntent;
		
		mNotificationManager.notify(miNotificationId, notification);
	}
	
	/**
	 * 更新下载进度(百分比)
	 */
	public void changeProgressStatus(int iProgress) {
		// Needs showCustomizeNotification first, because mContentView is set only there.
		mContentView.setProgressBar(R.id.notification_progress, 100, iProgress, false);
		mContentView.setTextViewText(R.id.notification_text, iProgress + "%");
		mNotificationManager.notify(miNotificationId, notification);
	}
	
	public void changeNotificationText(String strText) {
		// Replaces the percent text while leaving the bar where it was.
		mContentView.setTextViewText(R.id.notification_text, strText);
		mNotificationManager.notify(miNotificationId, notification);
	}
	
	/**
	 * 更换点击通知时发出的意图, 下次显示时生效
	 */
	public void changeContentIntent(PendingIntent intent) {
		mContentIntent = intent;
		// Both fields change, so the next show and the next change, which posts this object again,
		// both carry the new intent.
		notification.contentIntent = intent;
	}
}
