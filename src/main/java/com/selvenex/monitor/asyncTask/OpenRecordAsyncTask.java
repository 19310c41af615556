/*
 * Fetches the recordings of one camera for a single day and hands them to a handler as a string.
 * The background call returns the record text, or null when the input is missing or the reply is
 * empty. onPostExecute turns that into OPEN_RECORD_CODE: RET_API_ERR for null, or RET_API_NO_ERR
 * with the text under "record" in the message data. A progress dialog is shown before the call and
 * closed on finish or on cancel.
 */
package com.selvenex.monitor.asyncTask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.OpenRecordParams;
import com.selvenex.monitor.struct.RetCode;

public class OpenRecordAsyncTask extends
        AsyncTask<OpenRecordParams, Integer, String> {
    private Component mJNI = MonitorApp.app().component();
    private ProgressDialog mWaitingDlg = null;
    private Handler mEventHandler = null;

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000. The call below passes it right
     * after a 0, so that pair spans a full day.
     */
    private static final int MSECOND_IN_DAY = 86400000;

    public OpenRecordAsyncTask(ProgressDialog dlg, Handler handler) {
        super();
        mWaitingDlg = dlg;
        mEventHandler = handler;
    }

    @Override
    protected String doInBackground(OpenRecordParams... params) {
        // Stays null, which means failure, when the parameter, the component or the UID is
        // missing.
        String strRecord = null;

        if (params[0] != null) {
            String strUID = params[0].getUID();
            int nYear = params[0].getYear();
            int nMonth = params[0].getMonth();
            int nDay = params[0].getDay();

            if ((mJNI != null) && (strUID != null) && (strUID.length() > 0)) {
                strRecord = mJNI.openCameraRecord(strUID, nYear, nMonth, nDay,
                        0, MSECOND_IN_DAY, 0, 0);
                // An empty reply is turned into null, so "no records" and a failed call both reach
                // the handler as RET_API_ERR.
                if ((strRecord == null) || (strRecord.length() == 0)) {
                    strRecord = null;
                }
            }
        }

        return strRecord;
    }

    @Override
    protected void onPreExecute() {
        if (mWaitingDlg != null) {
            mWaitingDlg.show();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if ((mWaitingDlg != null) && (mWaitingDlg.isShowing())) {
            mWaitingDlg.dismiss();
        }

        if (mEventHandler != null) {
            Message msg = new Message();
            msg.what = EventCode.OPEN_RECORD_CODE;

            // The message data is attached only on success, so the handler finds no "record" entry
            // when arg1 is RET_API_ERR.
            if (result == null) {
                msg.arg1 = RetCode.RET_API_ERR;
            } else {
                msg.arg1 = RetCode.RET_API_NO_ERR;

                Bundle bundle = new Bundle();
                bundle.putString("record", result);
                msg.setData(bundle);
            }

            mEventHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation sends no message; it only closes the dialog.
        if ((mWaitingDlg != null) && (mWaitingDlg.isShowing())) {
            mWaitingDlg.dismiss();
        }
    }
}
