/*
 * Unbinds one camera in the background and reports the outcome to a handler. The component's
 * return code becomes arg1 of an UNBIND_CAMERA_EVENT message, and the dialog shown in onPreExecute
 * is dismissed afterwards.
 */
package com.selvenex.monitor.asyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.CameraManager;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RetCode;

public class UnbindAsyncTask extends AsyncTask<String, Integer, Integer> {
	
	private Component mComponent = MonitorApp.app().component();
	private ProgressDialog mWaitingDlg = null;
	private Handler mEventHandler = null;
	
	public UnbindAsyncTask(ProgressDialog dialog, Handler handler) {
		mWaitingDlg = dialog;
		mEventHandler = handler;
	}

	/**
	 * Callers must pass the camera UID as the first argument, because params[0] is read with no
	 * length check.
	 */
	@Override
	protected Integer doInBackground(String... params) {

		//params[0]: UID
		int nRetCode = mComponent.unbindCamera(params[0]);
		// The cached CameraManager entry is removed only after the component reports
		// RET_API_NO_ERR, so a failed unbind leaves the cache unchanged.
		if (nRetCode == RetCode.RET_API_NO_ERR) {
			// Remove from cached camera info.
			CameraManager.getCamMgr().unbindCamera(params[0]);
		}
        return nRetCode;
	}
    
    @Override
    protected void onPreExecute() {
    	if (mWaitingDlg != null) {
			mWaitingDlg.show();
    	}
    }
	
	@Override
    protected void onPostExecute(Integer result) {
		if (mEventHandler != null) {
			Message msg = new Message();
			msg.what = EventCode.UNBIND_CAMERA_EVENT;
			msg.arg1 = result;
			mEventHandler.sendMessage(msg);
		}
		if (mWaitingDlg != null) {
			mWaitingDlg.dismiss();
		}
	}
}
