/*
 * Takes a new password and sends it, with PhoneInputActivity.sbRegisterUser, in a RegOrResetParams
 * through RegOrResetAsyncTask. The reply is handled on a main-thread Handler, which reads only
 * SET_PWD_CODE messages and takes the outcome from arg1. Success opens LoginActivity prefilled
 * with PhoneInputActivity.sstrInputPhone and the new password, then closes this screen. The codes
 * -1 and -2 each show a toast, and cancelling the progress dialog cancels the task.
 */
package com.selvenex.monitor.act;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.asyncTask.RegOrResetAsyncTask;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RegOrResetParams;
import com.selvenex.monitor.struct.RetCode;

public class PasswordInputActivity extends SherlockActivity implements View.OnClickListener, DialogInterface.OnCancelListener
{
	private EditText mInputPasswordEdit = null;
	
	private Button mDoneBtn = null;
	
	/**
	 * Kept in a field so processDoneSuccess can pass the same password to LoginActivity once the
	 * task reports success.
	 */
	private String mstrInputPwd = null;
	
	private Handler mEventHandler = null;
	
	private ProgressDialog mWaitingDlg = null;
	/**
	 * Only the latest task is held, so onCancel can stop it.
	 */
	private RegOrResetAsyncTask mRegAsyncTask = null;
	
	/**************************生命周期相关函数****************************/
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		setTheme(R.style.Sherlock___Theme_DarkActionBar); 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_pwd); 
        
        // 把自己添加到列表中
        MonitorApp.app().addActivity(this);
        
        initEventHandler();
        
        // 初始化UI界面
        initUI();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bHandled = false;
		switch (item.getItemId())
		{
		case android.R.id.home:			
			finish();
			break;
		default:
			bHandled = super.onOptionsItemSelected(item);
			break;
		}
		return bHandled;
	}
	
	/**************************UI初始化相关函数****************************/
	private void initUI()
	{
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.register_verify_password_title));
		}

		if(mInputPasswordEdit == null)
		{
			mInputPasswordEdit = (EditText) findViewById(R.id.register_password_edittext);
			// 设置密码输入属性
			InputFilter[] passwordFilters = {new InputFilter.LengthFilter(16)};
			mInputPasswordEdit.setFilters(passwordFilters);
			mInputPasswordEdit.setKeyListener(DigitsKeyListener.getInstance("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@.!#$%&'*+-/=?^_`{|}~"));
		}
		
		if(mDoneBtn == null)
		{
			mDoneBtn = (Button) findViewById(R.id.register_password_done_btn);
			mDoneBtn.setOnClickListener(this);
		}
		
		if(mWaitingDlg == null)
		{
			mWaitingDlg = new ProgressDialog(this);
			mWaitingDlg.setTitle(null);
			// Touches outside cannot dismiss the dialog; a back press cancels it and triggers
			// onCancel.
			mWaitingDlg.setMessage(getString(R.string.login_logining_text));
			mWaitingDlg.setCanceledOnTouchOutside(false);
			mWaitingDlg.setOnCancelListener(this);
		}
	}
	
	private void initEventHandler()
	{
		if(mEventHandler == null)
		{
			mEventHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					
					// 15: 注册结果消息
					if(msg.what == EventCode.SET_PWD_CODE)
					{
						// -1 means a network error and -2 any other failure. Unlisted codes are
						// ignored without feedback.
						switch(msg.arg1)
						{
						case RetCode.RET_API_NO_ERR:
							processDoneSuccess();
							break;
						case -1:
							processNetworkError();
							break;
						case -2:
							processOtherError();
							break;
						default:
							break;
						}
					}
				}
			};
		}
	}
	
	
	/**************************点击处理相关函数****************************/
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.register_password_done_btn)
		{
			clickDoneButton();
		}
	}

	private void clickDoneButton()
	{
		mstrInputPwd = mInputPasswordEdit.getText().toString();
		// Empty input shows a tip and no request is made.
		if(mstrInputPwd == null || mstrInputPwd.length() == 0)
		{
			Toast.makeText(this, getString(R.string.register_password_input_err), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 调用注册接口
		RegOrResetParams params = new RegOrResetParams(PhoneInputActivity.sbRegisterUser,
				3, mstrInputPwd);
		// A fresh task is made on every click because an AsyncTask instance can execute only once.
		mRegAsyncTask = new RegOrResetAsyncTask(this, mWaitingDlg, mEventHandler);
		mRegAsyncTask.execute(params);
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// The isCancelled check avoids a repeat cancel; cancel(true) may interrupt the running
		// background work.
		if(mRegAsyncTask != null && !mRegAsyncTask.isCancelled())
		{
			// 取消注册任务
			mRegAsyncTask.cancel(true);
		}
	}
	
	
	/**************************消息处理相关函数****************************/
	private void processDoneSuccess()
	{
		// 弹出登录界面
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		// LoginActivity prefers non-empty "user" and "password" extras over the stored
		// configuration, so both fields arrive filled.
		intent.putExtra("user", PhoneInputActivity.sstrInputPhone);
		intent.putExtra("password", mstrInputPwd);
		startActivity(intent);
		
		// Closing this screen means Back from the login screen does not reopen the password form.
		finish();
	}
	
	private void processNetworkError()
	{
		Toast.makeText(this, getString(R.string.common_network_error_tip), Toast.LENGTH_SHORT).show();
	}
	
	private void processOtherError()
	{
		Toast.makeText(this, getString(R.string.register_failure), Toast.LENGTH_SHORT).show();
	}
}
