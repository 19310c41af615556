/*
 * Fetches a page of alarm timestamps for a camera in the background and parses the component's
 * JSON reply into a list that the caller passes in at construction. Parsed values are added to
 * that list directly from the background thread. The caller learns the outcome only from arg1 of
 * an ALARM_TIMESTAMP_CODE message, after which it can read the list. The dialog shows the
 * searching text during the request.
 */
package com.selvenex.monitor.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.GetAlarmTimestampParams;
import com.selvenex.monitor.struct.RetCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAlarmTimestampAsyncTask extends AsyncTask<GetAlarmTimestampParams, Integer, Integer>
{
	private Component mJNI = MonitorApp.app().component();
	private Context mContext = null;
	private ProgressDialog mProgressDialog = null;
	private Handler mEventHandler = null;
	/**
	 * The caller's list that receives parsed timestamps. It is never cleared here, so repeated
	 * runs add to what it already holds.
	 */
	private ArrayList<Integer> mlstTimestamps = null;
	
	public GetAlarmTimestampAsyncTask(Context context, ProgressDialog dialog, Handler handler, ArrayList<Integer> lstTimestamps) 
	{
		mContext = context;
		mProgressDialog = dialog;
		mEventHandler = handler;
		mlstTimestamps = lstTimestamps;
	}
	
	@Override
	protected Integer doInBackground(GetAlarmTimestampParams... params) 
	{
		if (params[0] == null) {
			Log.e("Monitor", "GetAlarmTimestampAsyncTask()'s paramete is error.");
			// A null parameter object is reported as RET_API_PARAM_ERR, which differs from the
			// RET_API_ERR used for an empty reply.
			return RetCode.RET_API_PARAM_ERR;
		}
		
		int nRet = -1;
		String strUID = params[0].getUID();
		int nStartIndex = params[0].getStartIndex();
		int nCount = params[0].getCount();
		String strTimestamp = mJNI.getCameraAlarmTimestamp(strUID, nStartIndex, nCount);
		// A null or empty reply counts as failure and is not parsed.
		if (strTimestamp == null || strTimestamp.length() == 0) 
		{
			nRet = RetCode.RET_API_ERR;
		}
		else
		{
			try 
			{
				JSONObject rootJson = new JSONObject(strTimestamp);
				if (rootJson != null)
				{
					// The reply must carry an integer size. When size is 0 or less, the array is
					// not read and the result is still success, with nothing added.
					int iSize = rootJson.getInt("size");
					if (iSize > 0)
					{
						JSONArray array = rootJson.getJSONArray("array");
						if (array != null)
						{
							// The loop bound is the array's own length, not the size value.
							for (int i = 0; i < array.length(); ++i) 
							{
								JSONObject json = array.getJSONObject(i);
								int iTimestamp = json.getInt("timestamp");
								// Each value is inserted at index 0, so the list ends up in
								// reverse reply order. Replies 100, 200, 300 leave the list
								// starting 300, 200, 100, ahead of any older entries.
								mlstTimestamps.add(0, iTimestamp);
							}
						}
					}
				}
				// Success is set only after the whole array is parsed. A missing key or wrong type
				// throws before this line, but entries already inserted stay in the list.
				nRet = RetCode.RET_API_NO_ERR;
			} 
			catch (JSONException e) 
			{
				// A malformed reply keeps -1, so the caller reports the failure.
				e.printStackTrace();
			}
		}
		return nRet;
	}
	
	@Override
	protected void onPreExecute() 
	{
		if (mProgressDialog != null) 
		{
			mProgressDialog.setMessage(mContext.getString(R.string.alarm_fragment_searching));
			mProgressDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) 
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		if (mEventHandler != null) 
		{
			Message msg = new Message();
			msg.what = EventCode.ALARM_TIMESTAMP_CODE;
			msg.arg1 = result;
			mEventHandler.sendMessage(msg);
		}
	}
}
