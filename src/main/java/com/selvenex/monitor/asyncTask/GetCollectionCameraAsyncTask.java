/*
 * Fetches the collected-camera list in the background and posts a COLLECT_CAMERA_LIST_EVENT
 * message after dismissing the dialog. Unlike GetPublicCameraAsyncTask and
 * GetAuthorizeCameraAsyncTask, it checks the reply. Null or empty gives RET_API_ERR with no
 * bundle, and any other string gives RET_API_NO_ERR with the string under the key list.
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

public class GetCollectionCameraAsyncTask extends AsyncTask<Void, Integer, String>
{
	private Component mComponent = MonitorApp.app().component();
	private Handler mEventHandler = null;
	private ProgressDialog mWaitingDlg = null;

	public GetCollectionCameraAsyncTask(Handler handler, ProgressDialog dialog)
	{
		mEventHandler = handler;
		mWaitingDlg = dialog;
	}

	@Override 
    protected String doInBackground(Void...params) { 

		return mComponent.GetCollectionCamera();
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
		if (mWaitingDlg != null) {
			mWaitingDlg.dismiss();
		}
		if (mEventHandler != null) {
			Message msg = new Message();
			msg.what = EventCode.COLLECT_CAMERA_LIST_EVENT;
			// An empty string counts as failure here, while CheckFirmwareAsyncTask and
			// GetCameraParamsAsyncTask treat it as success.
			if (result == null || result.isEmpty()) {
				msg.arg1 = RetCode.RET_API_ERR;
			} else {
				msg.arg1 = RetCode.RET_API_NO_ERR;
				Bundle bundle = new Bundle();
				bundle.putString("list", result);
				msg.setData(bundle);
			}
			mEventHandler.sendMessage(msg);
		}
	}
}
