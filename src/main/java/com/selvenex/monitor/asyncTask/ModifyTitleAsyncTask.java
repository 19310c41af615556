/*
 * Renames a camera in the background. It checks its parameters, asks the component to change the
 * title and, on success, copies the new title into the shared CameraManager. A progress dialog
 * covers the call. onPostExecute dismisses the dialog and sends MODIFY_CAMERA_TITLE_CODE, with the
 * return code in arg1 and the title under "title" in the message data. Cancellation only dismisses
 * the dialog, so the handler gets no message in that case.
 */
package com.selvenex.monitor.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.CameraManager;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.ModifyCameraTitleParams;
import com.selvenex.monitor.struct.RetCode;

public class ModifyTitleAsyncTask extends
        AsyncTask<ModifyCameraTitleParams, Integer, Integer> {

    private Component mJNI = MonitorApp.app().component();
    private Context mContext = null;
    private ProgressDialog mWaitingDlg = null;
    private Handler mEventHandler = null;

    /**
     * Set only once the component accepts the change, so on any failure the "title" sent to the
     * handler is the empty string.
     */
    String mstrNewTitle = "";

    public ModifyTitleAsyncTask(Context context, ProgressDialog dlg,
            Handler handler) {
        mContext = context;
        mWaitingDlg = dlg;
        mEventHandler = handler;
    }

    @Override
    protected Integer doInBackground(ModifyCameraTitleParams... params) {
        int nRetCode = 0;

        // A missing parameter or component yields RET_API_PARAM_ERR without any call to the
        // component.
        if ((params[0] == null) || (mJNI == null)) {
            Log.e("Monitor", "BindAsyncTask()'s parameter is error.");
            nRetCode = RetCode.RET_API_PARAM_ERR;
        } else {
            String strUID = params[0].getUID();
            String strTitle = params[0].getTitle();

            // An empty title is rejected with RET_API_PARAM_ERR in the same way, before any remote
            // call is made.
            if ((strUID == null) || (strTitle.length() == 0)) {
                Log.e("Monitor",
                        "ModifyTitleAsyncTask()'s parameter is error.");
                nRetCode = RetCode.RET_API_PARAM_ERR;
            } else {
                nRetCode = mJNI.modifyCameraTitle(strUID, strTitle);

                // The local camera list is changed only when the component reports success, which
                // keeps it in step with the result that is sent to the handler.
                if ((nRetCode == RetCode.RET_API_NO_ERR)) {
                    mstrNewTitle = strTitle;
                    CameraManager.getCamMgr().modifyCameraTitle(strUID,
                            strTitle);
                }
            }
        }

        return nRetCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The isShowing check avoids showing an already open dialog a second time. The dialog's
        // text is replaced with the camera_bind_tip string.
        if ((mWaitingDlg != null) && (!mWaitingDlg.isShowing())) {
            mWaitingDlg.setMessage(mContext
                    .getString(R.string.camera_bind_tip));
            mWaitingDlg.show();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // The dialog is dismissed before the handler is notified, so the handler runs with the
        // dialog already closed.
        if ((mWaitingDlg != null) && (mWaitingDlg.isShowing())) {
            mWaitingDlg.dismiss();
        }

        if (mEventHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("title", mstrNewTitle);

            Message msg = new Message();
            msg.what = EventCode.MODIFY_CAMERA_TITLE_CODE;
            msg.arg1 = result;
            msg.setData(bundle);
            mEventHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onCancelled() {
        // On cancellation onPostExecute does not run, so the only cleanup is closing the dialog.
        super.onCancelled();

        if ((mWaitingDlg != null) && (mWaitingDlg.isShowing())) {
            mWaitingDlg.dismiss();
        }
    }
}
