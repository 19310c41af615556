/*
 * Asks the component about firmware for the given argument in the background and turns the answer
 * into a CHECK_FIRMWARE_EVENT message. A null answer becomes RET_API_ERR with no data. Any other
 * string, even an empty one, becomes RET_API_NO_ERR with the string stored under the key url.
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
import com.selvenex.monitor.struct.RetCode;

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
		// Only the first argument is used, so execute must be given at least one.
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
			msg.what = EventCode.CHECK_FIRMWARE_EVENT;
			if (result == null) {
				msg.arg1 = RetCode.RET_API_ERR;
			} else {
				msg.arg1 = RetCode.RET_API_NO_ERR;
				Bundle bundle = new Bundle();
				bundle.putString("url", result);
				msg.setData(bundle);
			}
			mEventHandler.sendMessage(msg);
		}
	}
}
