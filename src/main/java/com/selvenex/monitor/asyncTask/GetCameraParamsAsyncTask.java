/*
 * Reads a camera's parameter string in the background and posts a GET_CONFIG_CODE message, with no
 * dialog. A null UID skips the component call. That case and a null answer both give RET_API_ERR
 * with no data. Otherwise arg1 is RET_API_NO_ERR and the string is stored under the key params.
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

public class GetCameraParamsAsyncTask extends AsyncTask<String, Integer, String>
{
	private Component mJNI = MonitorApp.app().component();
	private Handler mEventHandler = null;
	
	public GetCameraParamsAsyncTask(Handler handler) 
	{
		mEventHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		String strUID = params[0];
		return (strUID == null ? null : mJNI.getCameraParameters(strUID));
	}
	
	@Override
	protected void onPostExecute(String result) 
	{
		if (mEventHandler != null)
		{
			Message msg = new Message();
			msg.what = EventCode.GET_CONFIG_CODE;
			if (result == null) {
				msg.arg1 = RetCode.RET_API_ERR;
			} else {
				msg.arg1 = RetCode.RET_API_NO_ERR;
				Bundle bundle = new Bundle();
				bundle.putString("params", result);
				msg.setData(bundle);
			}
			
			mEventHandler.sendMessage(msg);
		}
	}
}
