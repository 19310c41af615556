/*
 * Account hub: shows the stored user name, or an anonymous label, and dispatches each row tap by
 * view id to its own handler. The rows open other screens, run a network check, compose a feedback
 * email, or log out. The LocaleConfiguration is read once in onCreate and shared by initUI and
 * processLogout. Logout blanks the stored credentials and flags and writes them back. It then
 * clears the camera list, tears down other activities, and returns to HomeActivity.
 */
package com.selvenex.monitor.act;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.CameraManager;
import com.selvenex.monitor.struct.ConfigMgr;
import com.selvenex.monitor.struct.LocaleConfiguration;
import com.selvenex.monitor.tools.Common;

/**
 * 个人中心
 */
public class PersonalActivity extends SherlockActivity implements View.OnClickListener
{
	/**
	 * Used only by processLogout, to call logout().
	 */
	private Component mComponent = MonitorApp.app().component();
	
	/**
	 * Loaded in onCreate; processLogout edits this same object and writes it back.
	 */
	private LocaleConfiguration mConfiguration = null; 
	
	private TextView mAccountTextView = null;
	private RelativeLayout mChangePwdLayout = null;
	private RelativeLayout mConnectLayout	= null;
	private RelativeLayout mHelpLayout = null;
	private RelativeLayout mAboutLayout = null;
	private RelativeLayout mEmailLayout = null;
	private RelativeLayout mLogoutLayout = null;
	private RelativeLayout mNetworkCheckLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setTheme(R.style.Sherlock___Theme_DarkActionBar); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		
		mConfiguration = new LocaleConfiguration();
		// Must run before initUI, which reads mstrUser for the account title.
		ConfigMgr.readConfiguration(this, mConfiguration);
		
		// 初始化UI界面
		initUI();
	}
	
	// 点击ActionBar的Home键处理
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

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		// 修改登陆密码布局
		case R.id.presonal_account_pwd_layout:
			clickChangePasswordLayout();
			break;
		// 点击弹出连接模式
		case R.id.presonal_account_connect_layout:
			cliceConnectMode();
			break;
		// 点击弹出帮助界面
		case R.id.presonal_account_help_layout:
			clickHelpLayout();
			break;
		// 点击弹出关于界面
		case R.id.presonal_account_about_layout:
			clickAboutLayout();
			break;
		case R.id.presonal_account_logout_layout:
			clickLogoutLayout();
			break;
		case R.id.presonal_account_email_layout:
			clickEmailLayout();
			break;
		case R.id.presonal_account_network_check_layout:
			clickNetworkCheckLayout();
			break;
		default:
			break;
		}
	}
	
	// 初始化UI
	private void initUI() 
	{	
		// ActionBar设置
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) 
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.personal_title));
		}
		
		String strUser = mConfiguration.mstrUser;
		// A null or empty stored user shows the anonymous label instead.
		if(strUser == null || strUser.length() == 0)
		{
			strUser = getString(R.string.personal_anonymous);
		}
		
		// 账户
	    mAccountTextView = (TextView) findViewById(R.id.presonal_account_title);
	    mAccountTextView.setText(strUser);
	    
		// 修改密码布局
	    mChangePwdLayout = (RelativeLayout) findViewById(R.id.presonal_account_pwd_layout);
	    mChangePwdLayout.setOnClickListener(this);
	    
		// 连接模式布局
	    mConnectLayout = (RelativeLayout) findViewById(R.id.presonal_account_connect_layout);
	    mConnectLayout.setOnClickListener(this);
	    
	    // 邮件反馈
	    mEmailLayout = (RelativeLayout) findViewById(R.id.presonal_account_email_layout);
	    mEmailLayout.setOnClickListener(this);
	    
	    // 帮助布局
	    mHelpLayout = (RelativeLayout) findViewById(R.id.presonal_account_help_layout);
	    mHelpLayout.setOnClickListener(this);
	    
	    // 关于布局
	    mAboutLayout = (RelativeLayout) findViewById(R.id.presonal_account_about_layout);
	    mAboutLayout.setOnClickListener(this);
		
	    // 注销布局
	    mLogoutLayout = (RelativeLayout) findViewById(R.id.presonal_account_logout_layout);
	    mLogoutLayout.setOnClickListener(this);
	    
	    // 网络检测
	    mNetworkCheckLayout = (RelativeLayout) findViewById(R.id.presonal_account_network_check_layout);
	    mNetworkCheckLayout.setOnClickListener(this);
	}
	
	// 点击注销
	private void clickLogoutLayout()
	{
		// The dialog cannot be dismissed by Back; OK runs processLogout, and Cancel just closes
		// the dialog.
		new AlertDialog.Builder(this).setTitle(null)
			.setMessage(getString(R.string.personal_logout_tip)).setCancelable(false)
			.setPositiveButton(R.string.common_ok, 
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// 退出登录
							processLogout();
						}
					}).setNegativeButton(R.string.common_cancel, null)
						.show();
	}
	
	private void clickNetworkCheckLayout()
	{
		// 检测
		if(!Common.isNetworkAvailable(this))
		{
			new AlertDialog.Builder(this).setTitle(null)
			.setMessage(getString(R.string.common_network_unavailable)).setCancelable(false)
			.setPositiveButton(R.string.common_ok, null)
					.show();
		}
		else
		{
			// 跳转到ping
			Intent intent = new Intent();
			intent.setClass(this, PingActivity.class);
			startActivity(intent);
		}
	}
	
	// 点击退出登陆
	void processLogout()
	{
		// 调用注销接口
		mComponent.logout();
		
    	// Blanking user and password also stops LoginActivity from prefilling them from the
    	// configuration later.
    	mConfiguration.mbAutoLogin = false;
    	mConfiguration.mstrUser = "";
    	mConfiguration.mstrPassword = "";
    	mConfiguration.mbFirstLogin = false;
    	// 写入配置
		ConfigMgr.writeConfiguration(this, mConfiguration);
		
		// 清空当前摄像头列表信息
		CameraManager.getCamMgr().cleanup();
		// 销毁其他Activity
		MonitorApp.app().destroyActivitys();
		// 释放摄像头画面Activity
		CameraFrameActivity.destroySelf();
		
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		// 清除任务栈中位于Home页面之上的Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		// 销毁自身
		finish();
	}
	
	// 点击修改登陆密码
	private void clickChangePasswordLayout() 
	{
		Intent intent = new Intent();
		intent.setClass(this, ChangeUserPasswordActivity.class);
		startActivity(intent);
	}
	
	// 点击帮助
	private void clickHelpLayout()
	{
		Intent intent = new Intent();
		intent.setClass(this, HelpActivity.class);
		startActivity(intent);
	}
	
	// 点击关于
	private void clickAboutLayout() 
	{
		Intent intent = new Intent();
		intent.setClass(this, AboutActivity.class);
		startActivity(intent);
	}
	
	// 点击连接模式
	private void cliceConnectMode() 
	{
		Intent intent = new Intent();
		intent.setClass(this, ConnectModeActivity.class);
		startActivity(intent);
	}
	
	// 点击邮件反馈
	private void clickEmailLayout()
	{
		// The version code is read from the package manager for the email body.
		int nversionCode = 0;
		try
		{
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);  
			nversionCode = pi.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// 异常直接返回
			e.printStackTrace();
			// If the package lookup fails, no email is composed and the user gets no message.
			return;
		}
		
		// The body has four lines: a software label with the version code, the device model, the
		// Android release, and a description label, each ending in a newline.
		String strContent = getString(R.string.personal_email_software) + nversionCode + "\n";
		strContent += getString(R.string.personal_email_device) + Build.MODEL + "\n";
		strContent += getString(R.string.personal_email_os) + "Android " + Build.VERSION.RELEASE + "\n";
		strContent += getString(R.string.personal_email_desc) + "\n";
		
		// ACTION_SENDTO with a mailto address limits the choice to email apps; with none installed
		// the user is told so.
		Intent data = new Intent(Intent.ACTION_SENDTO);
		data.setData(Uri.parse("mailto:feedback@vendor.example"));
		data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.personal_email_subject));
		data.putExtra(Intent.EXTRA_TEXT, strContent);
		try {
			startActivity(data);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.personal_email_no_app), Toast.LENGTH_SHORT).show();
		}
	}
}
