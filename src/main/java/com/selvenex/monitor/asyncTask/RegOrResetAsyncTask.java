/*
 * Runs one step of a three-step account flow, for either registration or password reset, in the
 * background. The flag in the parameter picks the component methods, and mStepIdx picks the step:
 * 1 gets a verify code, 2 checks it, 3 sets the password. Each step also sets the event code that
 * onPostExecute sends to the handler with the return code in arg1. A progress dialog with the same
 * text for every step covers the call.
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
import com.selvenex.monitor.struct.RegOrResetParams;
import com.selvenex.monitor.struct.RetCode;

public class RegOrResetAsyncTask extends
        AsyncTask<RegOrResetParams, Integer, Integer> {
    private Component mComponent = MonitorApp.app().component();
    private Context mContext = null;
    private ProgressDialog mProgressDialog = null;
    private Handler mEventHandler = null;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible to the UI thread before onPostExecute runs. It stays 0 when mStepIdx is not 1, 2 or
     * 3.
     */
    private int mEventCode = 0;

    public RegOrResetAsyncTask(Context context, ProgressDialog dlg,
            Handler handler) {
        super();
        mContext = context;
        mProgressDialog = dlg;
        mEventHandler = handler;
    }

    @Override
    protected Integer doInBackground(RegOrResetParams... params) {
        // params[0] is used without a null check, so it must be a non-null RegOrResetParams.
        String strContent = params[0].mstrContent;
        // An unknown step index returns RET_API_ERR with event code 0, because neither switch has
        // a default branch.
        int nRetCode = RetCode.RET_API_ERR;

        // Both branches map step 1, 2 and 3 to the same three event codes, so the message does not
        // say whether it came from registration or from reset.
        if (params[0].mRegOper) {
            switch (params[0].mStepIdx) {
            case 1:
                mEventCode = EventCode.REGISTER_CODE;
                nRetCode = mComponent.getRegisterVerifyCode(strContent);
                break;
            case 2:
                mEventCode = EventCode.VERIFY_CHECK_CODE;
                nRetCode = mComponent.checkRegisterVerifyCode(strContent);
                break;
            case 3:
                mEventCode = EventCode.SET_PWD_CODE;
                nRetCode = mComponent.setRegisterPassword(strContent);
                break;
            }
        } else {
            // Reset flow: the same step numbering as registration, but it calls the component's
            // reset methods.
            switch (params[0].mStepIdx) {
            case 1:
                mEventCode = EventCode.REGISTER_CODE;
                nRetCode = mComponent.getResetVerifyCode(strContent);
                break;
            case 2:
                mEventCode = EventCode.VERIFY_CHECK_CODE;
                nRetCode = mComponent.checkResetVerifyCode(strContent);
                break;
            case 3:
                mEventCode = EventCode.SET_PWD_CODE;
                nRetCode = mComponent.setResetPassword(strContent);
                break;
            }
        }

        return nRetCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mProgressDialog != null) {
            // The verify-code tip is shown for every step, including the check and the
            // set-password steps.
            mProgressDialog.setMessage(mContext
                    .getString(R.string.register_get_verify_code_tip));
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
            msg.what = mEventCode;
            // arg1 is the raw code from the component method that ran, or RET_API_ERR for an
            // unknown step.
            msg.arg1 = result;
            mEventHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Cancellation sends no event; it only closes the dialog.
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
        }
    }
}
