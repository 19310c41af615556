/*
 * Runs a background thread that asks the native component for notifications about the camera
 * CameraFrameActivity currently reports, sleeping 10 ms between polls. Each positive result is
 * rebroadcast as a CameraEventReceiver intent with event CONNECT_CAMERA_CODE. mIsRun is volatile
 * so the thread sees the stop written in onDestroy. Binding returns null, so the service works
 * only through start commands.
 */
package com.selvenex.monitor.struct;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selvenex.monitor.act.CameraFrameActivity;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;

public class CameraService extends Service
{
	private String mstrUID = null;
	private Component mComponent = MonitorApp.app().component();
	private volatile boolean mIsRun = false;
	private NotificationRecvThread mCameraThread = null;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A start command spawns a thread only when none is polling.
		mIsRun = true;
		if(null == mCameraThread || !mCameraThread.isAlive())
		{
			mCameraThread = new NotificationRecvThread();
			mCameraThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		try{
			mIsRun  = false;
			if(null != mCameraThread)
			{
				// join blocks the calling thread until the loop finishes its current native call
				// and sleep.
				mCameraThread.join();
				mCameraThread = null;
			}
		}catch(InterruptedException ex){
			ex.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	// 轮询当前摄像机的通知并广播出去
	private class NotificationRecvThread extends Thread
	{
		@Override
		public void run()
		{
			while(mIsRun)
			{
				CameraInfo info = CameraFrameActivity.getCameraInfo();
				if(info == null)
				{
					// The thread ends once no current camera is reported; a later start command
					// creates a new one.
					break;
				}
				String strUID = info.mstrUID;
				int nRetCode = mComponent.getCameraNotification(strUID);
				if(nRetCode > 0)
				{
					Intent eventIntent = new Intent();
					eventIntent.setAction(CameraEventReceiver.EVENT_RECEIVE);
					eventIntent.putExtra("event", EventCode.CONNECT_CAMERA_CODE);
					eventIntent.putExtra("code", nRetCode);
					sendBroadcast(eventIntent);
				}
		
				try{
					Thread.sleep(10);
				}catch(InterruptedException ex){
					break;
				}
			}
		}
	}
	
}
