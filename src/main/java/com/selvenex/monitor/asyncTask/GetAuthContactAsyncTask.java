/*
 * Fetches the contacts authorised on one camera in the background and posts the component's raw
 * string to a handler in an AUTHORIZE_CONTACT_LIST_EVENT message, under the key list. No return
 * code is set, so arg1 stays 0. The receiver must judge success from the string itself, which may
 * be null.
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

public class GetAuthContactAsyncTask extends AsyncTask<String, Integer, String>
{
	private Component mComponent = MonitorApp.app().component();
	private Handler mEventHandler = null;
	private ProgressDialog mWaitingDlg = null;

	public GetAuthContactAsyncTask(Handler handler, ProgressDialog dialog)
	{
		mEventHandler = handler;
		mWaitingDlg = dialog;
	}

	@Override
	protected String doInBackground(String... params)
	{
		String strUID = params[0];
		return mComponent.getAuthorizeContacts(strUID);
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
		// The dialog is dismissed before the message is built, whatever the result.
		if (mWaitingDlg != null) {
			mWaitingDlg.dismiss();
		}
		if (mEventHandler != null) {
			Bundle bundle = new Bundle();
			bundle.putString("list", result);
			Message msg = new Message();
			msg.what = EventCode.AUTHORIZE_CONTACT_LIST_EVENT;
			msg.setData(bundle);
			mEventHandler.sendMessage(msg);
		}
	}
}
