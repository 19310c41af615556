/*
 * Runs a LAN camera search off the UI thread. onPreExecute shows the supplied dialog with a search
 * tip. doInBackground starts the component's search, waits two seconds and reads the device list.
 * onPostExecute ends the search, dismisses the dialog and posts a SEARCH_CAMERA_CODE message to
 * the handler, with the list text (tabs and newlines removed) under "list". Cancelling the task
 * also ends the search.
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

public class SearchCameraAsyncTask extends AsyncTask<Void, Integer, String> {

	private Component mComponent = MonitorApp.app().component();
	
	private Handler mEventHandler = null;
	private ProgressDialog mWaitingDlg = null;
	private Context mContext = null;
	
	public SearchCameraAsyncTask(Context context, ProgressDialog dlg, Handler handler) {
		mContext = context;
		mWaitingDlg = dlg;
		mEventHandler = handler;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String strLanDevices = null;
		if (mComponent != null) {
			mComponent.startSearchLanDevices();		
			
			try {
				// The list is read after a fixed two-second pause while the search started above
				// runs; an interrupt only cuts the pause short, and the list is still read.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			strLanDevices = mComponent.getDeviceListInLan();
		}
		return strLanDevices;
	}

    @Override 
    protected void onPreExecute() {
    	if (mWaitingDlg != null) {
    		mWaitingDlg.setMessage(mContext.getString(R.string.camera_search_tip));
    		mWaitingDlg.show();    		
    	}
    }
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if (mComponent != null) {
			mComponent.finishSearchLanDevices();
		}

		if (mWaitingDlg != null && mWaitingDlg.isShowing()) {
			mWaitingDlg.dismiss();			
		}

    	// The message is sent even when the result is null or empty, so the receiver must accept a
    	// message whose data holds no "list" entry.
    	Message msg = new Message();
    	msg.what = EventCode.SEARCH_CAMERA_CODE;

		if (result != null && result.length() > 0) {
	    	//去掉所有制表符
	    	String strResult = result.replaceAll("\t", "");
	    	//去一去所有换行符
	    	String strResultFinally = strResult.replaceAll("\n", "");
	    	
	    	Bundle bundle = new Bundle();
	    	bundle.putString("list", strResultFinally);
	    	msg.setData(bundle);
		}
		
		if (mEventHandler != null) {
			mEventHandler.sendMessage(msg);
		}
	}
	
    @Override 
    protected void onCancelled() {
        super.onCancelled();
		if (mComponent != null) {
			mComponent.finishSearchLanDevices();
		}
    }
}
