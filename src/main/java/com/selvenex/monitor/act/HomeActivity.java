/*
 * Hosts the main screen: a radio-button tab bar swaps one fragment per tab into that tab's own
 * container, and the action-bar menu is rebuilt from two flags that follow the selected tab. On
 * creation it reads the stored configuration. Unless the launching intent says login is already
 * done, it checks the network and starts a version check and a background login. Both background
 * tasks report back through one Handler on the UI thread. A 2.5 s delayed runnable shows a
 * progress dialog if login is still pending, and the login result removes that runnable and leads
 * to a dialog or a refreshed camera list. Back must be pressed twice within two seconds to end the
 * process.
 */
package com.selvenex.monitor.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.asyncTask.CheckSoftVersionAsyncTask;
import com.selvenex.monitor.asyncTask.LoginAsyncTask;
import com.selvenex.monitor.fragment.AuthorizeCameraFragment;
import com.selvenex.monitor.fragment.CollectCameraFragment;
import com.selvenex.monitor.fragment.MallFragment;
import com.selvenex.monitor.fragment.MyCameraFragment;
import com.selvenex.monitor.fragment.PublicCameraFragment;
import com.selvenex.monitor.struct.CameraManager;
import com.selvenex.monitor.struct.ConfigMgr;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.LocaleConfiguration;
import com.selvenex.monitor.struct.LoginParameter;
import com.selvenex.monitor.struct.RetCode;
import com.selvenex.monitor.tools.Common;
import com.selvenex.monitor.tools.DownloadServices;

import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends SherlockFragmentActivity implements DialogInterface.OnCancelListener, CompoundButton.OnCheckedChangeListener {
	
	// 菜单项ID
	private static final int MENU_SEARCH_ITEM_FLAG      = 2;
	private static final int MENU_USER_SWITCH_ITEM_FLAG = 3;
	private static final int MENU_HOME_PAGE_ITEM_FLAG   = 4;
	
	/**
	 * Static, so the version check is started at most once per process however often this activity
	 * is recreated; only the System.exit in exitBy2Click resets it.
	 */
	private static boolean sVersionChecked = false;
	/**
	 * Static so a recreated activity reopens the last selected tab; it holds a radio button view
	 * id, which initUI and onCheckedChanged both switch on.
	 */
	private static int     sCurrentTabIndex = R.id.home_cmd_my_camera_radio;
	/**
	 * Written both on the UI thread and on the Timer thread in exitBy2Click; true means a first
	 * back press happened less than 2000 ms ago.
	 */
	private static Boolean isExit = false;
	
	private LocaleConfiguration  mConfiguration   = null;
	
	/**
	 * Set only after a successful login or when the launching intent skips login; it decides
	 * whether the search item is offered and whether the delayed login dialog still appears.
	 */
	private boolean            mbHasLogin       = false;
	/**
	 * mbShowBarMenu is true only on the my-camera tab and mbShowHomeMenu only on the mall tab;
	 * onPrepareOptionsMenu reads them after each invalidateOptionsMenu.
	 */
	private boolean            mbShowBarMenu    = true;
	private boolean            mbShowHomeMenu   = false;
	
	// 事件处理Handler
	private Handler      mEventHandler = null;
	
	private RadioGroup           mCmdGroup           = null;
	private RadioButton		     mMyCameraRadio      = null;
	private RadioButton			 mPublicCameraRadio  = null;
	private RadioButton          mShareCameraRadio   = null;
	private RadioButton          mCollectCameraRadio = null;
	private RadioButton          mMallRadio          = null;
	
	private MyCameraFragment         mMyCameraFragment         = null;
	private PublicCameraFragment     mPublicCameraFragment     = null;
	private AuthorizeCameraFragment  mAuthorizeCameraFragment  = null;
	private CollectCameraFragment    mCollectCameraFragment    = null;
	private MallFragment             mMallFragment             = null;
	
	private LoginAsyncTask       mLoginTask           = null;
	private Runnable             mLoginRunnable       = null;
	private ProgressDialog       mLoginTipDialog      = null;
	private CheckSoftVersionAsyncTask mCheckSoftVersionAsyncTask	= null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme has to be set before super.onCreate and setContentView so the action bar and
		// inflated views use it.
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		MonitorApp.app().addActivity(this);
		
		// 读取配置参数参数
		mConfiguration = new LocaleConfiguration(); 
		// Configuration must be loaded before autoLogin, which takes the auto-login flag, user and
		// password from it.
		ConfigMgr.readConfiguration(this, mConfiguration);
		
		// 初始化Handler
		initEventHandler();
		// 初始化UI
		initUI();
		
		// 登录
		boolean bJumpFromLogin = getIntent().getBooleanExtra("NotNeedLogin", false);
		// The handler and login dialog built above must exist first, because loginInBackground
		// posts to mEventHandler and its delayed runnable shows mLoginTipDialog. When the
		// NotNeedLogin extra is true only the version check runs and the login flag is set
		// directly.
		if(!bJumpFromLogin){
			if(Common.isNetworkAvailable(this)){
				checkSoftVersion();
				autoLogin();
			}
			else{
				// With no network neither task starts; the retry dialog repeats until a network is
				// found and then only logs in.
				popupNetworkDisconnectDlg();
			}
		}
		else{
			checkSoftVersion();
			mbHasLogin = true;
		}
	}
	
	/**
	 * 当前界面不可见时,取消检查APK
	 */
	@Override
    protected void onPause() {
		// Because sVersionChecked is already true, a check cancelled here is not started again
		// while the process lives.
		if(mCheckSoftVersionAsyncTask != null && !mCheckSoftVersionAsyncTask.isCancelled())
			mCheckSoftVersionAsyncTask.cancel(true);
	    super.onPause();
    }

	/**
	 * A login still running is cancelled with its delayed dialog, so neither lands on a closed screen.
	 */
	@Override
	protected void onDestroy() {
		exitProgram();
		super.onDestroy();
	}

	/**
	 * 当前界面可见时,更新摄像机列表
	 */
	@Override
    protected void onResume() {
		// Refreshes the list on every return to this screen, but only while the my-camera tab is
		// showing.
		if(mMyCameraFragment != null && mMyCameraFragment.isVisible())
			mMyCameraFragment.updateCameraListView();
	    super.onResume();
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Items are removed before being added because this runs again after every
		// invalidateOptionsMenu; removing an absent id does nothing, so the menu never holds
		// duplicates.
		menu.removeItem(MENU_SEARCH_ITEM_FLAG);
		menu.removeItem(MENU_USER_SWITCH_ITEM_FLAG);
		menu.removeItem(MENU_HOME_PAGE_ITEM_FLAG);
		
		// Example: the my-camera tab gives only the user item while logged out and search plus
		// user after login; the mall tab gives only the home item; the other three tabs get no
		// items.
		if(mbShowBarMenu){
			if(mbHasLogin){
				MenuItem searchItme = menu.add(Menu.NONE, MENU_SEARCH_ITEM_FLAG, Menu.NONE, getString(R.string.home_menu_search_title));
				searchItme.setIcon(R.drawable.actionbar_menu_search);
				searchItme.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			
			MenuItem myItem = menu.add(Menu.NONE, MENU_USER_SWITCH_ITEM_FLAG, Menu.NONE, getString(R.string.home_menu_user_title));
			myItem.setIcon(R.drawable.actionbar_menu_personl);
			myItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		else if(mbShowHomeMenu){
			menu.add(Menu.NONE, MENU_HOME_PAGE_ITEM_FLAG, Menu.NONE, getString(R.string.home_menu_web_title))
			                                               .setShowAsAction(
			           MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iItemID = item.getItemId();
		
		switch(iItemID){
			// 设备搜索
			case MENU_SEARCH_ITEM_FLAG:
				clickSearchItem();
				break;
				
			// 用户切换
			case MENU_USER_SWITCH_ITEM_FLAG:
				clickUserSwitchItem();
				break;
				
			// 首页
			case MENU_HOME_PAGE_ITEM_FLAG:
				clickHomePageMenu();
				break;
				
			default:
				break;
		}

		return false;
	}
	
	/**
	 * 响应取消登陆请求
	 */
	@Override
    public void onCancel(DialogInterface dialog) {
		// Runs when the login progress dialog is cancelled with Back, since touching outside it is
		// disabled in initUI.
		if(mLoginTask != null && !mLoginTask.isCancelled())
			mLoginTask.cancel(true);
		// 清除回调
		mEventHandler.removeCallbacks(mLoginRunnable);
		// 直接将用户带回登录页面
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);  
		startActivity(intent);
		finish();
	}
	
	/**
	 * 初始化应用界面
	 */
	private void initUI(){
		
		mCmdGroup = (RadioGroup)findViewById(R.id.home_cmd_radio_group);
		// The tab is checked before any listener is attached, so onCheckedChanged does not fire
		// for it; the matching fragment is created by the switch below instead.
		mCmdGroup.check(sCurrentTabIndex);
		
		// 初始化我的摄像机按钮
		mMyCameraRadio = (RadioButton)findViewById(R.id.home_cmd_my_camera_radio);
		mMyCameraRadio.setOnCheckedChangeListener(this);
		// 初始化免费摄像机按钮
		mPublicCameraRadio = (RadioButton)findViewById(R.id.home_cmd_public_camera_radio);
		mPublicCameraRadio.setOnCheckedChangeListener(this);
		// 初始化共享摄像机按钮
		mShareCameraRadio = (RadioButton)findViewById(R.id.home_cmd_share_camera_radio);
		mShareCameraRadio.setOnCheckedChangeListener(this);
		// 我的收藏按钮
		mCollectCameraRadio = (RadioButton)findViewById(R.id.home_cmd_collect_camera_radio);
		mCollectCameraRadio.setOnCheckedChangeListener(this);
		// 初始化商城按钮
		mMallRadio = (RadioButton)findViewById(R.id.home_cmd_mall_radio);
		mMallRadio.setOnCheckedChangeListener(this);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The menu flags follow the remembered tab, as onCheckedChanged sets them.
		mbShowBarMenu  = (sCurrentTabIndex == R.id.home_cmd_my_camera_radio);
		mbShowHomeMenu = (sCurrentTabIndex == R.id.home_cmd_mall_radio);
		
		// 按照指定的索引创建对应Fragment; replace drops a fragment restored from saved state
		switch(sCurrentTabIndex){
			case R.id.home_cmd_my_camera_radio:
				mMyCameraFragment = new MyCameraFragment();
				transaction.replace(R.id.home_my_camera_fragment, mMyCameraFragment);
				break;
			case R.id.home_cmd_public_camera_radio:
				mPublicCameraFragment = new PublicCameraFragment();
				transaction.replace(R.id.home_public_camera_fragment, mPublicCameraFragment);
				break;
			case R.id.home_cmd_share_camera_radio:
				mAuthorizeCameraFragment = new AuthorizeCameraFragment();
				transaction.replace(R.id.home_authorize_camera_fragment, mAuthorizeCameraFragment);
				break;
			case R.id.home_cmd_collect_camera_radio:
				mCollectCameraFragment = new CollectCameraFragment();
				transaction.replace(R.id.home_collect_camera_fragment, mCollectCameraFragment);
				break;
			case R.id.home_cmd_mall_radio:
				mMallFragment = new MallFragment();
				transaction.replace(R.id.home_mall_fragment, mMallFragment);
				break;
			default:break;
		}
		// One commit covers whichever single fragment was chosen; an unrecognised id commits an
		// empty transaction.
		transaction.commit();
		
		// 初始化登陆弹出框
		mLoginTipDialog = new ProgressDialog(this);
		mLoginTipDialog.setTitle(null);
		mLoginTipDialog.setMessage(getString(R.string.login_logining_text));
		mLoginTipDialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog routes to onCancel, which aborts the login and opens
		// LoginActivity.
		mLoginTipDialog.setOnCancelListener(this);
	}
	
	/**
	 * 用户点击搜索按钮,则跳转到搜索界面
	 */
	private void clickSearchItem(){
		// 网络不可用
		if(!Common.isNetworkAvailable(this)){
			Toast.makeText(this, getString(R.string.common_network_unavailable), Toast.LENGTH_SHORT).show();
		}
		// 网络可用
		else{
			Intent intent = new Intent();
			intent.setClass(this, SearchMainActivity.class);  
			startActivity(intent);	
		}	
	}
	
	/**
	 * 用户点击用户设置按钮,则跳转到用户设置界面
	 */
	private void clickUserSwitchItem(){
		// When not logged in, the pending dialog runnable is removed so it cannot appear over the
		// login screen; the login task itself is left running.
		Intent intent = new Intent();
		// 如果用户尚未登录
		if(!mbHasLogin){
			// 清除回调
			mEventHandler.removeCallbacks(mLoginRunnable);
			intent.setClass(this, LoginActivity.class);  
			startActivity(intent);
		}
		else{
			// 用户名不为空,则跳转到用户设置页面
			String strUser = mConfiguration.mstrUser;
			// Logged in but the configuration holds no user name: camera state is cleared and the
			// login screen opens instead of the personal page.
			if(strUser == null || strUser.length() == 0){
				// 清除当前用户
				CameraManager.getCamMgr().cleanup();
				// 跳转到登陆页面
				intent.setClass(this, LoginActivity.class);  
				startActivity(intent);
			}
			else{
				intent.setClass(this, PersonalActivity.class);  	
				// If a PersonalActivity is already in the task, CLEAR_TOP closes the activities
				// above it instead of stacking another copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent); 
			}
		}
	}
	
	/**
	 * 点击 返回首页 按钮
	 */
	private void clickHomePageMenu(){
		// Acts only while the mall fragment is shown, the only tab on which this menu item is
		// added.
		if(mMallFragment != null && mMallFragment.isVisible()){
			mMallFragment.returnHomePage();
		}
	}
	
	/**
	 * 处理选项卡切换
	 */
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A tab switch calls this twice, once with isChecked false for the button losing the check
		// and once with true for the new one, and each call commits its own transaction. Since
		// every tab has its own container, the new fragment is added to one container and the old
		// one removed from another.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		if (isChecked) {
			// Stored statically so initUI can rebuild this tab after the activity is recreated.
			sCurrentTabIndex = buttonView.getId();
			
			switch(sCurrentTabIndex){
				// A fresh fragment is built on every selection; the previous one for this tab was
				// removed when the tab lost its check.
				case R.id.home_cmd_my_camera_radio:
					mbShowBarMenu  = true;
					mbShowHomeMenu = false;
					mMyCameraFragment = new MyCameraFragment();
					transaction.add(R.id.home_my_camera_fragment, mMyCameraFragment);
					break;
				case R.id.home_cmd_public_camera_radio:
					mbShowBarMenu  = false;
					mbShowHomeMenu = false;
					mPublicCameraFragment = new PublicCameraFragment();
					transaction.add(R.id.home_public_camera_fragment, mPublicCameraFragment);
					break;
				case R.id.home_cmd_share_camera_radio:
					mbShowBarMenu  = false;
					mbShowHomeMenu = false;
					mAuthorizeCameraFragment = new AuthorizeCameraFragment();
					transaction.add(R.id.home_authorize_camera_fragment, mAuthorizeCameraFragment);
					break;
				case R.id.home_cmd_collect_camera_radio:
					mbShowBarMenu  = false;
					mbShowHomeMenu = false;
					mCollectCameraFragment = new CollectCameraFragment();
					transaction.add(R.id.home_collect_camera_fragment, mCollectCameraFragment);
					break;
				case R.id.home_cmd_mall_radio:
					mbShowBarMenu  = false;
					mbShowHomeMenu = true;
					mMallFragment = new MallFragment();
					transaction.add(R.id.home_mall_fragment, mMallFragment);
					break;
				default:
					// An unrecognised id drops the bar items but leaves mbShowHomeMenu as it was.
					mbShowBarMenu  = false;
					break;
			}
			
			// 更新Menu项
			invalidateOptionsMenu();
		}
		else {
			// 根据索引移除不可见Fragment
			switch(buttonView.getId()){
				// The button losing its check was checked before, so its field was set either by
				// initUI or by the branch above.
				case R.id.home_cmd_my_camera_radio:
					transaction.remove(mMyCameraFragment);
					break;
				case R.id.home_cmd_public_camera_radio:
					transaction.remove(mPublicCameraFragment);
					break;
				case R.id.home_cmd_share_camera_radio:
					transaction.remove(mAuthorizeCameraFragment);
					break;
				case R.id.home_cmd_collect_camera_radio:
					transaction.remove(mCollectCameraFragment);
					break;
				case R.id.home_cmd_mall_radio:
					transaction.remove(mMallFragment);
					break;
				default:
					break;
			}
		}
		
		transaction.commit();
    }
	
	@Override    
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		exitBy2Click();
    		// Back is consumed, so only the second press within two seconds leaves the app.
    		return true;
    	}
    	// Other keys return false without calling super.
    	return false;
    }

	/**
     * 自动登录
     */
    private void autoLogin(){
    	// 如果需要自动登陆
    	String strUser = "";
    	String strPwd  = "";
    	// Without auto-login the login still runs, with empty user and password.
    	if(mConfiguration.mbAutoLogin){
    		strUser = mConfiguration.mstrUser;
    		strPwd  = mConfiguration.mstrPassword;
    	}
    	
    	loginInBackground(strUser, strPwd);
    }
    
    /**
     * 开启异步登陆任务
     * @param   strUser - 用户名
     * @param   strPwd  - 密码
     */
    private void loginInBackground(String strUser, String strPwd){
		// 重置用户信息
		if(strUser == null || strUser.length() == 0){
			// A missing user name also blanks the password, so the pair is either both given or
			// both empty.
			strUser = "";
			strPwd  = "";
		}
		
		// 开启异步登录任务
		LoginParameter param = new LoginParameter(strUser, strPwd);
		// The task reports to mEventHandler as USER_LOGIN_EVENT with the result code in arg1.
		mLoginTask = new LoginAsyncTask(this, mEventHandler);
		mLoginTask.execute(param); 
		
		// 2.5s后仍未登录成功,则弹出登录提示框
		mLoginRunnable = new Runnable(){
			@Override
			public void run(){
				// mbHasLogin is read when the runnable fires, 2500 ms later, not when it is
				// posted.
				if(!mbHasLogin)
					mLoginTipDialog.show();
			}
		};
        
		// Example: a login answered after 1 s removes this runnable in processLoginEvent before it
		// runs; one answered after 4 s shows the dialog at 2.5 s and dismisses it when the answer
		// arrives.
		mEventHandler.postDelayed(mLoginRunnable, 2500L);
    }
    
    /**
     * 初始化Handler
     */
    private void initEventHandler(){
    	// 如果Handler为空,则初始化Handler
		if(mEventHandler == null){
			// Created from onCreate on the UI thread, so this no-argument Handler is bound to the
			// main looper and results from both tasks are handled where views may be touched.
			mEventHandler = new Handler() {  
		        @Override  
		        public void handleMessage(Message msg) {  
		            switch(msg.what){
		            	// 登录回调消息
		            	case EventCode.USER_LOGIN_EVENT:
		            		processLoginEvent(msg.arg1);
		            		break;
		            	// 版本检测消息	
		            	case EventCode.CHECK_SOFTVERSION_EVENT:
		            		String strUrl = null;
		            		int nRetCode = msg.arg1;
		            		if(nRetCode == RetCode.RET_API_NO_ERR){
		            			// The download url is read from the message bundle only on
		            			// success; any other code passes null.
		            			strUrl = msg.getData().getString("url");
		            		}
		            		processCheckSoftVersionMsg(nRetCode, strUrl);
		            		break;
	            		default: break;
		            }
		        }  
		    };  
		}
    }
    
    /**
     * 处理登陆返回事件
     * @param errCode
     */
    private void processLoginEvent(int errCode) { 
    	// 移除定时器
    	mEventHandler.removeCallbacks(mLoginRunnable);
    	
    	// 关闭进度条对话框
    	if(mLoginTipDialog.isShowing())
    		mLoginTipDialog.dismiss();
    	
    	// 根据错误码做出提示
    	switch(errCode){
    		// 用户名密码验证失败
    		case RetCode.RET_API_LOGIN_VERIFY_ERR:
    			// Only a verification failure has its own message; every code other than success
    			// falls to the generic failure dialog.
    			popupVerifyFailedDlg();
    			break;
    		// 登录成功
    		case RetCode.RET_API_NO_ERR:
    			processLoginSuccess();
    			break;
    		// 其他原因导致失败
    		default :
    			popupLoginFailedDlg();
    			break;
    	}
    }
    
    /**
     * 登陆成功后,处理相关操作
     */
    private void processLoginSuccess(){
    	// Set before invalidateOptionsMenu so the rebuilt menu includes the search item on the
    	// my-camera tab.
    	mbHasLogin = true;
    	
    	// 加载摄像机列表		
    	if(mMyCameraFragment != null && mMyCameraFragment.isVisible())
    		mMyCameraFragment.updateCameraListView();
    	
    	// 更新Menu项
		invalidateOptionsMenu();
    }
    
    /**
     * 弹出网络丢失提示框
     */
    private void popupNetworkDisconnectDlg(){
		// Not cancelable, so Retry is the only way on; each failed retry opens a fresh dialog, and
		// a found network runs only autoLogin, not checkSoftVersion.
		new AlertDialog.Builder(this)
		.setTitle(null)
		.setMessage(getString(R.string.common_network_unavailable))
		.setCancelable(false)
		.setPositiveButton(R.string.common_retry,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 重新判断是否检测到网络
				if(!Common.isNetworkAvailable(getApplicationContext())){
					popupNetworkDisconnectDlg();
				}
				else
					autoLogin();
			}
		})
		.show();
    }
    
    /**
     * 弹出登录失败提示框
     */
    private void popupLoginFailedDlg(){
		new AlertDialog.Builder(this)
		.setTitle(null)
		.setMessage(getString(R.string.login_login_failure_tip))
		.setCancelable(false)
		.setPositiveButton(R.string.common_ok,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 直接跳转到登陆界面
				Intent intent = new Intent();
				// LoginActivity opens on top; this activity is not finished and stays beneath it.
				intent.setClass(HomeActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		})
		.show();
    }
    
    /**
     * 弹出验证失败提示框
     */
    private void popupVerifyFailedDlg(){
		new AlertDialog.Builder(this)
		.setTitle(null)
		.setMessage(getString(R.string.login_login_failure_verify_tip))
		.setCancelable(false)
		.setPositiveButton(R.string.common_ok,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 直接跳转到登陆界面
				Intent intent = new Intent();
				// As in the generic failure case, LoginActivity is started above this screen
				// without finishing it.
				intent.setClass(HomeActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		})
		.show();
    }
    
    /**
     * 检测是否存在新的APK版本,存在,询问用户是否下载
     */
    private void checkSoftVersion(){
    	int nCurrentVersion = Common.getVersionCode(this);
    	// A version code of 0 or below skips the check without setting the flag, so a later call
    	// can still try.
    	if(!sVersionChecked && nCurrentVersion > 0){
    		mCheckSoftVersionAsyncTask = 
    				new CheckSoftVersionAsyncTask(mEventHandler);
        	// The result arrives as CHECK_SOFTVERSION_EVENT on mEventHandler.
        	mCheckSoftVersionAsyncTask.execute(nCurrentVersion);
    		sVersionChecked = true;
    	}
    }
    
    /**
     * 处理版本检测消息
     * @param nRetCode
     * @param strUrl
     */
    private void processCheckSoftVersionMsg(int nRetCode, String strUrl){
    	// 成功且存在高版本,询问用户是否下载
    	if(nRetCode == RetCode.RET_API_NO_ERR && 
    			strUrl != null && !strUrl.isEmpty()){
			// Reached only with a non-empty url, which the download button passes to
			// DownloadServices under the url extra; Cancel just closes the dialog.
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.check_softversion_title))
			.setMessage(getString(R.string.check_softversion_content))
			.setCancelable(false)
			.setPositiveButton(R.string.download_update_btn,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = 
						new Intent(HomeActivity.this,DownloadServices.class); 
					intent.putExtra("url", strUrl);  
					startService(intent);  
				}
			})
			.setNegativeButton(R.string.common_cancel, null)
			.show();	
    	}
    }
    
    /**
	 * 退出登录,清除登录回调
	 */
	private void exitProgram(){ 
		// 取消登录任务
		if (mLoginTask != null && !mLoginTask.isCancelled())
			mLoginTask.cancel(true);
		
		// 清除回调
		mEventHandler.removeCallbacks(mLoginRunnable);
	}
	
	/**
	 * 点击两次退出
	 */
	private void exitBy2Click() {
		// The Timer thread clears isExit after 2000 ms. A new Timer is created for each first
		// press and ends its thread once the task has run.
		if (isExit == false) {
			isExit = true; 
			Toast.makeText(this, getString(R.string.common_exit_tip), Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; 
					tExit.cancel();
				}
			}, 2000);
		} else {
			// Second press inside the window: pending login work is stopped, the registered
			// activities are torn down and System.exit ends the process, which also resets the
			// static fields above.
			exitProgram();
			// 摧毁所有页面
			MonitorApp.app().destroyActivitys();
			// 判断是否销毁变量
			CameraFrameActivity.destroySelf();
			// 释放所有资源
			System.exit(0);
		}
	}
}
