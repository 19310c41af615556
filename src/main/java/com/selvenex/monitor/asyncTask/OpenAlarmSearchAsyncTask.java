/*
 * Opens an alarm search on one camera over a start and end time. The component call runs in the
 * background behind a progress dialog whose text is set to the searching string. When the call
 * finishes, the dialog is dismissed and the handler gets OPEN_ALARM_CODE with the component's
 * return code in arg1.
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
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.OpenAlarmSearchParams;
import com.selvenex.monitor.struct.RetCode;

public class OpenAlarmSearchAsyncTask extends
        AsyncTask<OpenAlarmSearchParams, Integer, Integer> {
    private Component mJNI = MonitorApp.app().component();
    private Context mContext = null;
    private ProgressDialog mProgressDialog = null;
    private Handler mEventHandler = null;

    public OpenAlarmSearchAsyncTask(Context context, ProgressDialog dlg,
            Handler handler) {
        super();
        mContext = context;
        mProgressDialog = dlg;
        mEventHandler = handler;
    }

    @Override
    protected Integer doInBackground(OpenAlarmSearchParams... params) {
        int ret = 0;

        // A null parameter gives RET_API_PARAM_ERR. Otherwise the UID and both times are passed on
        // unchecked, and the component's code is returned as it is.
        if (params[0] == null) {
            ret = RetCode.RET_API_PARAM_ERR;
        } else {
            String strUID = params[0].getUID();
            long iStartTime = params[0].getStartTime();
            long iEndTime = params[0].getEndTime();
            ret = mJNI.openCameraAlarm(strUID, iStartTime, iEndTime);
        }

        return ret;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mProgressDialog != null) {
            // The dialog text is overwritten here, so any message the caller set before execute is
            // lost.
            mProgressDialog.setMessage(mContext
                    .getString(R.string.alarm_fragment_searching));
            mProgressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
        }

        if (mEventHandler != null) {
            Message msg = new Message();
            msg.what = EventCode.OPEN_ALARM_CODE;
            // arg1 holds either RET_API_PARAM_ERR or the raw code from openCameraAlarm.
            msg.arg1 = result;
            mEventHandler.sendMessage(msg);
        }
    }

}
