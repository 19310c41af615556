/*
 * Collects a phone number and password, runs the login in a LoginAsyncTask, and reacts to the
 * result code that reaches a main-thread Handler. The fields are prefilled from the "user" and
 * "password" launch extras when those are non-empty. Otherwise they come from the stored
 * LocaleConfiguration, so a screen opened right after setting a password shows those values. The
 * progress dialog is handed to the task, and cancelling the dialog cancels the task. A success
 * code opens HomeActivity and closes this screen, and the two known failure codes show a toast.
 */
package com.selvenex.monitor.act;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.asyncTask.LoginAsyncTask;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.ConfigMgr;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.LocaleConfiguration;
import com.selvenex.monitor.struct.LoginParameter;
import com.selvenex.monitor.struct.RetCode;

/**
 * 登陆页面
 */
public class LoginActivity extends SherlockActivity implements View.OnClickListener, DialogInterface.OnCancelListener
{
	private Component mComponent = MonitorApp.app().component();
	
	/**
	 * Launch extras read in onCreate before initUI, because initUI uses them to choose which
	 * values to prefill.
	 */
	private String mstrDefaultUser = null;
	private String mstrDefaultPwd = null;
	
	private EditText mUserEdit = null;
	private EditText mPasswordEdit = null;
	
	private Button mLoginBtn = null;
	
	private TextView mForgetPwd = null;
	private TextView mNewUser = null;
	
	/**
	 * Created once in initEventHandler and given to every LoginAsyncTask. Its handleMessage routes
	 * USER_LOGIN_EVENT messages to processLoginEvent.
	 */
	private Handler mEventHandler = null;
	private ProgressDialog mWaitingDlg = null;
	
	/**
	 * Only the most recent task is kept, so onCancel can reach it; each login click replaces it.
	 */
	private LoginAsyncTask mLoginTask = null;
	
	/**************************生命周期相关函数****************************/
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		// The theme must be set before super.onCreate and setContentView so the inflated views and
		// action bar use it.
		setTheme(R.style.Sherlock___Theme_DarkActionBar); 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login); 
        
        // 把自己添加到列表中
        MonitorApp.app().addActivity(this);
        // 获取启动传递的参数
        mstrDefaultUser = getIntent().getStringExtra("user");
        mstrDefaultPwd = getIntent().getStringExtra("password");
        // 初始化UI界面
        initUI();
        // 初始化消息处理对象
        initEventHandler();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bHandled = false;
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			bHandled = true;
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
			actionBar.setTitle(getString(R.string.login_title));
		}
		
		String strPhone = null;
		String strPassword = null;
		
		// 优先获取传递进来的，否则用旧的配置文件信息
		LocaleConfiguration config = new LocaleConfiguration();
		ConfigMgr.readConfiguration(this, config);
		// An extra wins only when it is non-null and non-empty; for example, an empty "user" extra
		// falls back to config.mstrUser.
		if(mstrDefaultUser != null && mstrDefaultUser.length() != 0)
		{
			strPhone = mstrDefaultUser;
		}
		else
		{
			strPhone = config.mstrUser;
		}

		if(mstrDefaultPwd != null && mstrDefaultPwd.length() != 0)
		{
			strPassword = mstrDefaultPwd;
		}
		else
		{
			strPassword = config.mstrPassword;
		}
		
		// Each view is looked up and configured only while its field is still null, so a second
		// initUI call does not re-fill the fields or add listeners again.
		if(mUserEdit == null)
		{
			mUserEdit = (EditText) findViewById(R.id.login_user_edit);
			// 设置用户名
			mUserEdit.setText(strPhone);
			// 获取焦点
			mUserEdit.requestFocus();
			// 设置用户名输入属性
			InputFilter[] filters = {new InputFilter.LengthFilter(11)};
			mUserEdit.setFilters(filters);
			mUserEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		}
		
		if(mPasswordEdit == null)
		{
			mPasswordEdit = (EditText) findViewById(R.id.login_password_edit);
			// 设置密码
			mPasswordEdit.setText(strPassword);
			// 设置密码输入属性
			InputFilter[] passwordFilters = {new InputFilter.LengthFilter(16)};
			mPasswordEdit.setFilters(passwordFilters);
			mPasswordEdit.setKeyListener(DigitsKeyListener.getInstance("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@.!#$%&'*+-/=?^_`{|}~"));
		}
		
		if(mForgetPwd == null)
		{
			mForgetPwd = (TextView) findViewById(R.id.login_forget_password);
			// setFlags replaces every paint flag, which clears anti-aliasing, so the next line
			// turns it back on.
			mForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mForgetPwd.getPaint().setAntiAlias(true);
			mForgetPwd.setOnClickListener(this);
		}
		
		if(mNewUser == null)
		{
			mNewUser = (TextView) findViewById(R.id.login_register_new_user);
			mNewUser.setOnClickListener(this);
		}
		
		if(mLoginBtn == null)
		{
			mLoginBtn = (Button) findViewById(R.id.login_login_btn);
			mLoginBtn.setOnClickListener(this);
		}
		
		if(mWaitingDlg == null)
		{
			mWaitingDlg = new ProgressDialog(this);
			mWaitingDlg.setTitle(null);
			mWaitingDlg.setMessage(getString(R.string.login_logining_text));
			// Outside touches do not dismiss the dialog, but a back press still cancels it, which
			// runs onCancel and stops the login task.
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
					// 1: 登录结果消息
					if(EventCode.USER_LOGIN_EVENT == msg.what)
					{
						processLoginEvent(msg.arg1);
					}
				}
			};
		}
	}
	
	/**************************点击处理相关函数****************************/
	private void clickLoginBtn()
	{
		String strUser = mUserEdit.getText().toString();
		// An empty field shows a tip and returns before any task is created.
		if(strUser == null || strUser.length() == 0)
		{
			Toast.makeText(this, getString(R.string.login_user_error_tip), Toast.LENGTH_SHORT).show();
			return;
		}
		String strPassword = mPasswordEdit.getText().toString();
		if(strPassword == null || strPassword.length() == 0)
		{
			Toast.makeText(this, getString(R.string.login_password_error_tip), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 执行登录任务
		LoginParameter param = new LoginParameter(strUser, strPassword);
		// A new task object is made on every click because an AsyncTask instance can be executed
		// only once.
		mLoginTask = new LoginAsyncTask(this, mEventHandler, mWaitingDlg);
		mLoginTask.execute(param);
	}
	
	private void clickForgetPasswordBtn()
	{
		// 弹出输入手机号界面
		Intent intent = new Intent();
		// This opens the same screen as registration; only the "reg" extra, false here and true in
		// clickRegisterNewUserBtn, tells the two flows apart.
		intent.putExtra("reg", false);
		intent.setClass(this, PhoneInputActivity.class);
		startActivity(intent);
	}

	private void clickRegisterNewUserBtn()
	{
		// 弹出注册新用户界面
		Intent intent = new Intent();
		intent.putExtra("reg", true);
		intent.setClass(this, PhoneInputActivity.class);
		startActivity(intent);
	}
	
	
	@Override
	public void onClick(View v)
	{
		int iViewID = v.getId();
		switch (iViewID)
		{
		case R.id.login_login_btn:
			clickLoginBtn();
			break;
		case R.id.login_forget_password:
			clickForgetPasswordBtn();
			break;
		case R.id.login_register_new_user:
			clickRegisterNewUserBtn();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// The isCancelled check avoids a second cancel; cancel(true) also interrupts the
		// background thread if it is already running.
		if(mLoginTask != null && !mLoginTask.isCancelled())
		{
			// 取消登录任务
			mLoginTask.cancel(true);
		}
	}

	
	/**************************消息处理相关函数****************************/
	private void processLoginEvent(int errCode)
	{
		// Codes other than these three are dropped, leaving the user on this screen with no
		// message.
		switch (errCode)
		{
		case RetCode.RET_API_NO_ERR:
			loginSuccess();
			break;
		case RetCode.RET_API_LOGIN_VERIFY_ERR:
			Toast.makeText(this, getString(R.string.login_login_failure_verify_tip), Toast.LENGTH_SHORT).show();
			break;
		case RetCode.RET_API_NETWORK_ERR:
			Toast.makeText(this, getString(R.string.common_network_error_tip), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	private void loginSuccess()
	{
		// 登录成功，进入Home页面
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		// finish() after startActivity removes the login screen, so Back from HomeActivity does
		// not return here.
		intent.putExtra("NotNeedLogin", true);
		startActivity(intent);
		
		finish();
	}
}
