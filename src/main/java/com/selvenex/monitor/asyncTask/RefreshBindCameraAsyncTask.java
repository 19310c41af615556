/*
 * Reloads the account's bound camera list in the background behind a progress dialog with a fixed
 * message. The component returns the list as a string. If that string is non-empty, it is loaded
 * into the shared CameraManager. The handler is then sent REFRESH_CAMERA_CODE with no result code,
 * and the dialog is dismissed.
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

public class RefreshBindCameraAsyncTask extends
        AsyncTask<Void, Integer, String> {
    private Component mComponent = MonitorApp.app().component();

    private Handler mEventHandler = null;
    private ProgressDialog mWaitingDlg = null;

    public RefreshBindCameraAsyncTask(Handler handler, ProgressDialog dlg) {
        super();

        mEventHandler = handler;
        mWaitingDlg = dlg;
    }

    @Override
    protected void onPreExecute() {
        if (mWaitingDlg != null) {
            // A fixed message is set here, overriding any text the caller gave the dialog.
            mWaitingDlg.setMessage("\u6b63\u5728\u5237\u65b0\u6444\u50cf\u5934\u5217\u8868");
            mWaitingDlg.show();
        }
    }

    @Override
    protected String doInBackground(Void ... params) {
        // The result stays empty when there is no component, which onPostExecute treats as
        // "nothing to load".
        String strBindedCameras = "";

        if (mComponent != null) {
            strBindedCameras = mComponent.getBindCameras();
        }

        return strBindedCameras;
    }

    @Override
    protected void onPostExecute(String result) {
        // The camera manager is re-initialised only for a non-empty reply, so a failed or empty
        // refresh keeps the previous camera list.
        if ((result != null) && (result.length() > 0)) {
            CameraManager.getCamMgr().init(result);
        }

        // The message is sent whether or not anything was loaded, and it has no arg1, so the
        // receiver cannot tell success from failure.
        Message msg = new Message();
        msg.what = EventCode.REFRESH_CAMERA_CODE;

        if (mEventHandler != null) {
            mEventHandler.sendMessage(msg);
        }

        if (mWaitingDlg != null) {
            mWaitingDlg.dismiss();
        }
    }
}
