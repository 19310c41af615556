/*
 * Logs a user in off the UI thread. The dialog, if one is given, is shown first, and the
 * component's login call then runs in the background. On success the credentials are saved to the
 * configuration and the shared CameraManager is loaded with the account's bound cameras. The
 * handler then gets USER_LOGIN_EVENT with the login return code in arg1, and the dialog is
 * dismissed afterwards.
 */
package com.selvenex.monitor.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.CameraManager;
import com.selvenex.monitor.struct.ConfigMgr;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.LocaleConfiguration;
import com.selvenex.monitor.struct.LoginParameter;
import com.selvenex.monitor.struct.RetCode;

public class LoginAsyncTask extends AsyncTask<LoginParameter, Integer, Integer> {
    /**
     * The component is taken from the application once, when the task object is constructed.
     */
    private Component mComponent = MonitorApp.app().component();
    private Context mContext = null;
    private Handler mEventHandler = null;
    private ProgressDialog mWaitingDlg = null;

    public LoginAsyncTask(Context context, Handler handler) {
        super();
        mContext = context;
        mEventHandler = handler;
    }

    public LoginAsyncTask(Context context, Handler handler,
            ProgressDialog dlg) {
        super();
        mContext = context;
        mEventHandler = handler;
        mWaitingDlg = dlg;
    }

    @Override
    protected void onPreExecute() {
        if (mWaitingDlg != null) {
            mWaitingDlg.show();
        }
    }

    @Override
    protected Integer doInBackground(LoginParameter ... params) {
        // Only the first parameter is read, so execute must be given at least one LoginParameter;
        // any extra ones are ignored.
        String strUser = params[0].getUser();
        String strPassword = params[0].getPassword();
        int nRetCode = mComponent.login(strUser, strPassword);

        // Saving and camera loading happen only on success, so a failed login leaves the stored
        // configuration and the camera list as they were.
        if (nRetCode == RetCode.RET_API_NO_ERR) {
            LocaleConfiguration configuration = new LocaleConfiguration();
            configuration.mstrUser = strUser;
            configuration.mstrPassword = strPassword;
            configuration.mbAutoLogin = true;
            configuration.mbFirstLogin = false;
            ConfigMgr.writeConfiguration(mContext, configuration);
            // getBindCameras runs here on the background thread, so the camera manager is filled
            // before onPostExecute notifies the handler.
            CameraManager.getCamMgr().init(mComponent.getBindCameras());
        }

        return nRetCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mEventHandler != null) {
            Message msg = new Message();
            msg.what = EventCode.USER_LOGIN_EVENT;
            // arg1 carries the raw code from login, which is RET_API_NO_ERR on success.
            msg.arg1 = result;
            mEventHandler.sendMessage(msg);
        }

        if (mWaitingDlg != null) {
            mWaitingDlg.dismiss();
        }
    }
}
