/*
 * Queries one camera's alarm history for a year, a month and a day count in the background, and
 * returns it as a string. A missing UID, a missing component or an empty reply all become null.
 * onPostExecute sends QUERY_ALARM_CODE to the handler: RET_API_ERR for null, or RET_API_NO_ERR
 * with the text under "record" in the message data.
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

public class QueryAlarmAsyncTask extends AsyncTask<QueryRecordParams, Integer, String> {
    private Component mJNI = MonitorApp.app().component();
    private ProgressDialog mWaitingDlg = null;

    private Handler mEventHandler = null;
    
    public QueryAlarmAsyncTask(ProgressDialog dlg, Handler handler) {
        super();
        mWaitingDlg = dlg;
        mEventHandler = handler;
    }

    @Override
    protected String doInBackground(QueryRecordParams... params) {
        String strAlarmRecord = null;

        // A null parameter leaves the result null, which is reported as RET_API_ERR.
        if (params[0] != null) {
            String strUID = params[0].getUID();
            int nYear = params[0].getYear();
            int nMonth = params[0].getMonth();
            int nDayCount = params[0].getDayCount();

            // The call is skipped when the component is missing or the UID is null or empty.
            if ((mJNI != null) && (strUID != null) && (strUID.length() > 0)) {
                strAlarmRecord = mJNI.queryCameraAlarmHistroy(strUID, nYear, nMonth, nDayCount);
                // An empty reply is made null, so an empty history is reported to the handler the
                // same way as a failed query.
                if ((strAlarmRecord == null) || (strAlarmRecord.length() == 0)) {
                    strAlarmRecord = null;
                }
            }
        }

        return strAlarmRecord;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (mEventHandler != null) {
            Message msg = new Message();
            msg.what = EventCode.QUERY_ALARM_CODE;

            if (result == null) {
                msg.arg1 = RetCode.RET_API_ERR;
            } else {
                // On success the history string is sent in the message data under the key
                // "record", the same key the record query tasks use.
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
        super.onCancelled();
    }
}
