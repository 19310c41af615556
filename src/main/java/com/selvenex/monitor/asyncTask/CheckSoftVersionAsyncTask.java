/*
 * Asks the component about the app version for an integer argument in the background and reports
 * the result in a CHECK_SOFTVERSION_EVENT message, with no dialog. A null answer is sent as
 * RET_API_ERR. Any other string is sent as RET_API_NO_ERR with the string under the key url, the
 * same key CheckFirmwareAsyncTask uses.
 */
package com.selvenex.monitor.asyncTask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RetCode;

public class CheckSoftVersionAsyncTask extends AsyncTask<Integer, Integer, String>
{
	private Component mComponent = MonitorApp.app().component();
	private Handler mEventhHandler = null;

	public CheckSoftVersionAsyncTask(Handler handler)
	{
		mEventhHandler = handler;
	}

	@Override
	protected String doInBackground(Integer... params)
	{
		// Only the first argument is passed on, so execute must be given at least one.
		return mComponent.checkSoftVersion(params[0]);
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		if (mEventhHandler != null) {
			Message msg = new Message();
			msg.what = EventCode.CHECK_SOFTVERSION_EVENT;
			if (result == null) {
				msg.arg1 = RetCode.RET_API_ERR;
			} else {
				msg.arg1 = RetCode.RET_API_NO_ERR;
				Bundle bundle = new Bundle();
				bundle.putString("url", result);
				msg.setData(bundle);
			}
			mEventhHandler.sendMessage(msg);
		}
	}
}
