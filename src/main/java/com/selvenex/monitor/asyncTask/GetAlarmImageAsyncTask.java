/*
 * Fetches one alarm image for a camera in the background and hands its bytes to a handler in an
 * ALARM_IMAGE_CODE message. An empty array from the component is turned into null. So arg1 is 1
 * when image bytes arrived and 0 otherwise, and the bundle's image key holds either the bytes or
 * null. The dialog shows the image-loading text while the request runs.
 */
package com.selvenex.monitor.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.GetAlarmImageParams;

public class GetAlarmImageAsyncTask extends AsyncTask<GetAlarmImageParams, Integer, byte[]>
{
	private Component mJNI = MonitorApp.app().component();
	private Context mContext = null;
	private ProgressDialog mProgressDialog = null;
	private Handler mEventHandler = null;
	
	public GetAlarmImageAsyncTask(Context context, ProgressDialog dialog, Handler handler) 
	{
		mContext = context;
		mProgressDialog = dialog;
		mEventHandler = handler;
	}
	
	@Override
	protected byte[] doInBackground(GetAlarmImageParams... params) 
	{
		String strUID = params[0].mstrUID;
		int nStartIndex = params[0].mnIndex;
		// The params index is passed as the start position, with 0 as the third argument.
		byte[] thumbData = mJNI.getCameraAlarmImage(strUID, nStartIndex, 0);
		// The result is read without a null check, so the component must return an array, possibly
		// empty. A zero-length array is reported as no image.
		if (thumbData.length == 0) 
		{
			thumbData = null;
		}
		return thumbData;
	}
	
	@Override
	protected void onPreExecute() 
	{
		if (mProgressDialog != null) 
		{
			mProgressDialog.setMessage(mContext.getString(R.string.alarm_fragment_get_image));
			mProgressDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(byte[] result) 
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		if (mEventHandler != null) 
		{
			Message msg = new Message();
			msg.what = EventCode.ALARM_IMAGE_CODE;
			// arg1 here is a flag, not a RetCode: 1 for image bytes and 0 for none.
			msg.arg1 = result == null ? 0 : 1;
			Bundle bundle = new Bundle();
			bundle.putByteArray("image", result);
			msg.setData(bundle);
			mEventHandler.sendMessage(msg);
		}
	}
}
