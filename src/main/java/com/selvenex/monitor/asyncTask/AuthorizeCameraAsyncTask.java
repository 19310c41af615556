/*
 * Grants a contact access to a camera off the UI thread and reports the outcome to a handler. The
 * waiting dialog, if given, is shown before the background call and dismissed after it. The
 * component's return code then goes to the handler as arg1 of an AUTHORIZE_CAMERA_EVENT message.
 */
package com.selvenex.monitor.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.AuthorizeCameraParams;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RetCode;

public class AuthorizeCameraAsyncTask extends AsyncTask<AuthorizeCameraParams, Integer, Integer>
{
	private Component mComponent = MonitorApp.app().component();
	private Context mContext = null;
	private Handler mEventHandler = null;
	private ProgressDialog mWaitingDlg = null;

	public AuthorizeCameraAsyncTask(Context context, Handler handler, ProgressDialog dialog)
	{
		mContext = context;
		mEventHandler = handler;
		mWaitingDlg = dialog;
	}

	@Override
	protected Integer doInBackground(AuthorizeCameraParams... params)
	{
		// A null parameter object skips the component call and reports RET_API_ERR.
		if (params[0] == null) {
			return RetCode.RET_API_ERR;
		}
		String strUID = params[0].mstrUID;
		String strTitle = params[0].mstrTitle;
		String strPhone = params[0].mstrPhone;
		String strUser = params[0].mstrUser;
		// The last argument is 1 here, while DelAuthorizeCameraAsyncTask calls the same method
		// with 0 and an empty title and user. User is passed before phone, although the fields are
		// read phone first.
		return mComponent.authorizeCameraToContact(strUID, strTitle, strUser, strPhone, 1);
	}
	
	@Override
	protected void onPreExecute()
	{
		if (mWaitingDlg != null) {
			mWaitingDlg.show();
		}
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if (mWaitingDlg != null) {
			mWaitingDlg.dismiss();
		}
		if (mEventHandler != null) {
			Message msg = new Message();
			msg.what = EventCode.AUTHORIZE_CAMERA_EVENT;
			msg.arg1 = result;
			mEventHandler.sendMessage(msg);
		}
	}
}
