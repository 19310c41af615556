/*
 * Queries one camera's recording history for a year, a month and a day count, behind a progress
 * dialog. The background call returns the history text, or null when the input is missing or the
 * reply is empty. onPostExecute closes the dialog and sends QUERY_RECORD_CODE to the handler:
 * RET_API_ERR for null, or RET_API_NO_ERR with the text under "record" in the message data.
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
import com.selvenex.monitor.struct.QueryRecordParams;
import com.selvenex.monitor.struct.RetCode;

public class QueryRecordAsyncTask extends
        AsyncTask<QueryRecordParams, Integer, String> {

    private Component mJNI = MonitorApp.app().component();
    private ProgressDialog mWaitingDlg = null;
    private Handler mEventHandler = null;

    public QueryRecordAsyncTask(ProgressDialog dlg, Handler handler) {
        super();
        mWaitingDlg = dlg;
        mEventHandler = handler;
    }

    @Override
    protected String doInBackground(QueryRecordParams... params) {
        String strRecordHistory = null;

        // A null parameter leaves the result null, which is reported as RET_API_ERR.
        if (params[0] != null) {
            String strUID = params[0].getUID();
            int nYear = params[0].getYear();
            int nMonth = params[0].getMonth();
            int nDayCount = params[0].getDayCount();

            // No call is made when the component is missing or the UID is null or empty, so the
            // result stays null.
            if ((mJNI != null) && (strUID != null) && (strUID.length() > 0)) {
                strRecordHistory = mJNI.queryCameraRecordHistroy(strUID, nYear,
                        nMonth, nDayCount);
                // An empty reply is normalised to null, so an empty history and a failed query
                // look the same to the handler.
                if ((strRecordHistory == null)
                        || (strRecordHistory.length() == 0)) {
                    strRecordHistory = null;
                }
            }
        }

        return strRecordHistory;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mWaitingDlg != null) {
            mWaitingDlg.show();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The dialog is closed only if it is still showing, then the handler is notified.
        if ((mWaitingDlg != null) && (mWaitingDlg.isShowing())) {
            mWaitingDlg.dismiss();
        }

        if (mEventHandler != null) {
            Message msg = new Message();
            msg.what = EventCode.QUERY_RECORD_CODE;

            if (result == null) {
                msg.arg1 = RetCode.RET_API_ERR;
            } else {
                msg.arg1 = RetCode.RET_API_NO_ERR;

                // The history text is attached only on success, under the key "record".
                Bundle bundle = new Bundle();
                bundle.putString("record", result);
                msg.setData(bundle);
            }

            mEventHandler.sendMessage(msg);
        }
    }
}
