/*
 * Fetches the list of cameras authorised to this account in the background and posts the
 * component's string, unparsed, under the key list of an AUTHORIZE_CAMERA_LIST_EVENT message. arg1
 * is left unset, so a null or empty list reaches the receiver as it is.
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

public class GetAuthorizeCameraAsyncTask extends AsyncTask<Void, Integer, String>
{
	private Component mComponent = MonitorApp.app().component();
	private Handler mEventHandler = null;
	private ProgressDialog mWaitingDlg = null;

	public GetAuthorizeCameraAsyncTask(Handler handler, ProgressDialog dlg)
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
			msg.what = EventCode.AUTHORIZE_CAMERA_LIST_EVENT;
			Bundle bundle = new Bundle();
			bundle.putString("list", result);
			msg.setData(bundle);
			mEventHandler.sendMessage(msg);
		}
		// The message is sent before the dialog is dismissed, as in BindAsyncTask and
		// GetPublicCameraAsyncTask.
		if (mWaitingDlg != null) {
			mWaitingDlg.dismiss();
		}
	}

	@Override
	protected String doInBackground(Void... params)
	{
		return mComponent.getAuthorizeCameras();
	}
}
