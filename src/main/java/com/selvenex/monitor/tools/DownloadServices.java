/*
 * Downloads a file from the intent's "url" extra into update.apk under the app's root path on a
 * background thread, showing progress in a custom notification. The worker reports back through
 * updateHandler: what values -1 and -2 mean failure and completion, and any other value is passed
 * on as progress. On completion the notification gets an install intent for the downloaded file,
 * and after either outcome the service stops itself. Destroying the service interrupts the worker.
 */
package com.selvenex.monitor.tools;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.MonitorApp;

import java.io.File;

public class DownloadServices extends Service {
	MyNotification myNotification = null;
	DownFileThread downFileThread;
	private static final int DOWNLOAD_FAIL = -1;
	private static final int DOWNLOAD_COMPLETE = -2;

	private PendingIntent updatePendingIntent = null;// 更新请求发送意图

	@Override
	public void onDestroy() {
		if (downFileThread != null)
			downFileThread.interuptThread();
		this.stopSelf();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		String strUrl = intent.getStringExtra("url");
		myNotification = new MyNotification(this,null,1);
		myNotification.showCustomizeNotification(R.drawable.ic_launcher,
				getString(R.string.app_name), R.layout.notification);
		filePathString = MonitorApp.app().getRootPath() + "update.apk";
		File f = new File(filePathString);
		// Deletes any earlier file at the path before the thread writes a new one there.
		if (f.exists())
			f.delete();

		downFileThread = new DownFileThread(updateHandler,strUrl,
				filePathString);
		new Thread(downFileThread).start();
		// Restarted after its process is killed, the service gets this intent again, never a null one.
		return START_REDELIVER_INTENT;
	}

	String filePathString = null;
	/**
	 * Created with no looper argument while the service is constructed on the main thread, so
	 * handleMessage runs there and can update the notification.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_FAIL:
				// 下载失败
				myNotification.changeNotificationText("文件下载失败！");
				DownloadServices.this.stopSelf();
				break;
			case DOWNLOAD_COMPLETE:
				// 点击安装PendingIntent
				Uri uri = Uri.fromFile(downFileThread.getApkFile());
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(
						DownloadServices.this, 0, installIntent, 0);

				myNotification.changeContentIntent(updatePendingIntent);
				myNotification.notification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				myNotification.changeNotificationText("下载完成，请点击安装！");
				DownloadServices.this.stopSelf();
				break;
			default:
				// Any code other than the two outcome codes is forwarded unchanged as the progress
				// value.
				myNotification.changeProgressStatus(msg.what);
				break;
			}
		}
	};
}
