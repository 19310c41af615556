/*
 * Fetches the public camera list in the background and posts the component's raw string under the
 * key list of a PUBLIC_CAMERA_LIST_EVENT message. arg1 stays at 0, and any null or empty value is
 * left for the receiver to check. The dialog, if given, is shown before the request and dismissed
 * only after the message has been sent.
 */
package com.selvenex.monitor.asyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.EventCode;

public class GetPublicCameraAsyncTask extends AsyncTask<Void, Integer, String>
{
	private Component mComponent = MonitorApp.app().component();
	private Handler mEventHandler = null;
	private ProgressDialog mWaitingDlg = null;

	public GetPublicCameraAsyncTask(Handler handler, ProgressDialog dlg)
	{
		mEventHandler = handler;
		mWaitingDlg = dlg;
	}

	@Override
	protected void onPreExecute()
	{
		if (mWaitingDlg != null) {
			mWaitingDlg.show();
		}
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		if (mEventHandler != null) {
			Message msg = new Message();
			msg.what = EventCode.PUBLIC_CAMERA_LIST_EVENT;
			Bundle bundle = new Bundle();
			bundle.putString("list", result);
			msg.setData(bundle);
			mEventHandler.sendMessage(msg);
		}
		if (mWaitingDlg != null) {
			mWaitingDlg.dismiss();
		}
	}
	
	@Override
	protected String doInBackground(Void... params) 
	{
		// Takes no arguments, so the task is run with execute() and no params.
		return mComponent.getPublicCameras();
	}
}
