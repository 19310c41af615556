package com.selvenex.monitor.asyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;

/**
 * Checks the firmware for the given argument; a non-null result is passed as "url" in message 25.
 */
public class CheckFirmwareAsyncTask extends AsyncTask<String, Integer, String>
{
	private Component mComponent = MonitorApp.app().component();
	private Handler mEventHandler = null;
	private ProgressDialog mWaitDialog = null;

	public CheckFirmwareAsyncTask(Handler handler, ProgressDialog dialog)
	{
		mEventHandler = handler;
		mWaitDialog = dialog;
	}

	@Override
	protected void onPreExecute()
	{
		if (mWaitDialog != null) {
			mWaitDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params)
	{
		return mComponent.checkFirmware(params[0]);
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
		}
		if (mEventHandler != null) {
			Message msg = new Message();
			msg.what = 25;
			// A null result becomes arg1 -100 with no bundle, so the handler must check arg1
			// before reading "url".
			if (result == null) {
				msg.arg1 = -100;
			} else {
				msg.arg1 = 0;
				Bundle bundle = new Bundle();
				bundle.putString("url", result);
				msg.setData(bundle);
			}
			mEventHandler.sendMessage(msg);
		}
	}
}
