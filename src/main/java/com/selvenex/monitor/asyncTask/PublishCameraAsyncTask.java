/*
 * Publishes a camera with a description and a publish type, in the background. The parameter's
 * fields go straight to the component's publishCamera. The dialog is shown before the call and
 * dismissed after it, and the handler then gets PUBLISH_CAMERA_EVENT with the return code in arg1.
 */
package com.selvenex.monitor.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.PublishCameraParams;
import com.selvenex.monitor.struct.RetCode;

public class PublishCameraAsyncTask extends
        AsyncTask<PublishCameraParams, Integer, Integer> {

    private Component mComponent = MonitorApp.app().component();
    private Context mContext = null;
    private Handler mEventHandler = null;
    private ProgressDialog mWaitingDlg = null;

    public PublishCameraAsyncTask(Context context, Handler handler,
            ProgressDialog dlg) {
        super();
        mContext = context;
        mEventHandler = handler;
        mWaitingDlg = dlg;
    }

    @Override
    protected Integer doInBackground(PublishCameraParams... params) {
        // This default is what is returned when the parameter is null, since no call is made then.
        int nRetCode = RetCode.RET_API_ERR;

        if (params[0] != null) {
            int nType = params[0].mPublishType;
            String strUID = params[0].mstrUID;
            String strDesc = params[0].mstrDesc;
            // The UID, description and type are passed without checks; any validation is left to
            // the component.
            nRetCode = mComponent.publishCamera(strUID, strDesc, nType);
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
        // The dialog is dismissed first, then the handler is notified.
        if (mWaitingDlg != null) {
            mWaitingDlg.dismiss();
        }

        if (mEventHandler != null) {
            Message msg = new Message();
            msg.what = EventCode.PUBLISH_CAMERA_EVENT;
            msg.arg1 = result;
            mEventHandler.sendMessage(msg);
        }
    }
}
