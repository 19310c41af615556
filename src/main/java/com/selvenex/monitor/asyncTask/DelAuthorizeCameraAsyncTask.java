/*
 * Revokes a contact's access to a camera in the background. It reuses the component's authorize
 * call with an empty title and user and a last argument of 0. The result sent as arg1 of an
 * UNAUTHORIZE_CAMERA_EVENT message is overloaded: it is the caller's list index on success and the
 * component's error code otherwise.
 */
package com.selvenex.monitor.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.DelAuthorizeCameraParams;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RetCode;

public class DelAuthorizeCameraAsyncTask extends AsyncTask<DelAuthorizeCameraParams, Integer, Integer>
{
	private Component mComponent = MonitorApp.app().component();
	private Context mContext = null;
	private Handler mEventHandler = null;
	private ProgressDialog mWaitingDlg = null;

	public DelAuthorizeCameraAsyncTask(Context context, Handler handler, ProgressDialog dialog)
	{
		mContext = context;
		mEventHandler = handler;
		mWaitingDlg = dialog;
	}

	@Override
	protected Integer doInBackground(DelAuthorizeCameraParams... params)
	{
		// A null parameter object reports RET_API_ERR without calling the component.
		if (params[0] == null) {
			return RetCode.RET_API_ERR;
		}
		// The index is never passed to the component. It only rides through to the message, so on
		// success with index 3, arg1 is 3.
		int nIndex = params[0].mIndex;
		String strUID = params[0].mstrUID;
		String strPhone = params[0].mstrPhone;
		int nRetCode = mComponent.authorizeCameraToContact(strUID, "", "", strPhone, 0);
		// on success report the index of the removed entry instead of the return code
		return (nRetCode == RetCode.RET_API_NO_ERR ? nIndex : nRetCode);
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
			msg.what = EventCode.UNAUTHORIZE_CAMERA_EVENT;
			msg.arg1 = result;
			mEventHandler.sendMessage(msg);
		}
	}
}
