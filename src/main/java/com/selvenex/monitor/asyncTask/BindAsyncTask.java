/*
 * Binds a camera to the account in the background and, on success, updates the shared
 * CameraManager from the component's bound-camera list. Only the component's return code is
 * reported, as arg1 of a BIND_CAMERA_CODE message. The waiting dialog gets the bind tip text
 * before it is shown. It is dismissed after the message is sent, or when the task is cancelled.
 */
package com.selvenex.monitor.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.CameraManager;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RetCode;

public class BindAsyncTask extends AsyncTask<CameraInfo, Integer, Integer>
{
	private Component mJNI = MonitorApp.app().component();
	private Context mContext = null;
	private ProgressDialog mWaitingDlg = null;  
    private Handler mEventHandler = null;  
    
    public BindAsyncTask(Context context, ProgressDialog dlg, Handler handler)
    {
    	mContext = context;
    	mWaitingDlg = dlg;
    	mEventHandler = handler;
    }

	@Override
	protected Integer doInBackground(CameraInfo... params)
	{
		String strUID = params[0].mstrUID;
		String strTitle = params[0].mstrTitle;
		int nRetCode = mJNI.bindCamera(strUID, strTitle);
		// The shared manager is changed only when the component accepts the bind, so a failed bind
		// leaves its cached list as it was.
		if (nRetCode == RetCode.RET_API_NO_ERR) 
		{
			CameraManager.getCamMgr().bindCamera(params[0]);
			// After the new entry is added, the manager's init is given the component's current
			// list of bound cameras, still on this background thread.
			CameraManager.getCamMgr().init(mJNI.getBindCameras());
		}
		return nRetCode;
	}
	
	@Override
	protected void onPreExecute()
	{
		if (mWaitingDlg != null) 
		{
			mWaitingDlg.setMessage(mContext.getString(R.string.camera_bind_tip));
			mWaitingDlg.show();
		}
	}
	
	@Override
    protected void onPostExecute(Integer result)
	{  
		if (mEventHandler != null) {
			Message msg = new Message();
			msg.what = EventCode.BIND_CAMERA_CODE;
			msg.arg1 = result;
			mEventHandler.sendMessage(msg);
		}
		// The isShowing check leaves alone a dialog that was already closed elsewhere.
		if (mWaitingDlg != null) 
		{
			if (mWaitingDlg.isShowing()) 
			{
				mWaitingDlg.dismiss();
			}
		}
    }  
	
	/**
	 * After cancellation AsyncTask calls this instead of onPostExecute, so no message is sent and
	 * only the dialog is closed.
	 */
	@Override
    protected void onCancelled()  
    {  
		if (mWaitingDlg != null)
		{  
            if (mWaitingDlg.isShowing())
            {  
            	mWaitingDlg.dismiss();
            }  
        }  
    }
}
