/*
 * Shows one camera chosen by the CameraInfo in the launching intent's "info" extra, and keeps that
 * info in a static field that other classes read through getCameraInfo. connectCamera opens the
 * camera through the application's Component and starts a background thread that polls it for
 * notifications. Each positive code is rebroadcast under CameraEventReceiver.EVENT_RECEIVE, and
 * the receiver registered for it is handed mEventHandler, whose switch sends each event kind to
 * its handler on the main thread. Four radio buttons swap the live, record, alarm and setting
 * fragments. onPrepareOptionsMenu rebuilds the action bar items from flags that those handlers
 * set. closeCamera stops the polling thread, disconnects, and goes back to HomeActivity.
 */
package com.selvenex.monitor.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTransaction;
import android.telephony.SmsManager;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.asyncTask.AuthorizeCameraAsyncTask;
import com.selvenex.monitor.asyncTask.PublishCameraAsyncTask;
import com.selvenex.monitor.fragment.AlarmCalendarFragment;
import com.selvenex.monitor.fragment.AlarmFragment;
import com.selvenex.monitor.fragment.RealFragment;
import com.selvenex.monitor.fragment.RecordFragment;
import com.selvenex.monitor.fragment.SettingFragment;
import com.selvenex.monitor.layout.CollectionLayout;
import com.selvenex.monitor.layout.ShareLayout;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.AuthorizeCameraParams;
import com.selvenex.monitor.struct.CameraConnectCode;
import com.selvenex.monitor.struct.CameraEventReceiver;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.CameraService;
import com.selvenex.monitor.struct.ConfigMgr;
import com.selvenex.monitor.struct.ContactInfo;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.LocaleConfiguration;
import com.selvenex.monitor.struct.Mutex;
import com.selvenex.monitor.struct.PlayParameterManager;
import com.selvenex.monitor.struct.PublishCameraParams;
import com.selvenex.monitor.struct.RetCode;
import com.selvenex.monitor.struct.ScreenListener;
import com.selvenex.monitor.tools.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Serves as the cancel listener of the shared waiting dialog, the checked-change listener of the
 * four command radio buttons, and the receiver of the setting fragment's title and unbind
 * callbacks.
 */
public class CameraFrameActivity extends SherlockFragmentActivity 
	                             implements DialogInterface.OnCancelListener,
	                             			CompoundButton.OnCheckedChangeListener,
	                             			SettingFragment.onSettingChangeListener
{	
	/**
	 * Request code for the contact picker started in clickAuthorizeSubMenu and matched again in
	 * onActivityResult.
	 */
	private final static int PICK_CONTACT = 1;	
	/**
	 * Points at the most recently created instance, so that the static destroySelf can finish it.
	 */
	private static CameraFrameActivity sActivity = null;
	/**
	 * Shared with other classes through getCameraInfo. onCreate and onNewIntent replace it, and
	 * closeCamera sets it to null. Most methods here read it directly, so they rely on it being
	 * set.
	 */
	private static CameraInfo sCameraInfo = null;
	
	private Component mComponent = MonitorApp.app().component();	
	private Handler mEventHandler = null;
	/**
	 * In the code shown, only closeCamera locks this mutex, around the stop-and-disconnect
	 * sequence.
	 */
	private Mutex mReceiverMutex = new Mutex();
	private CameraEventReceiver mReceiver = null;
	/**
	 * Read by the polling thread on every pass. Setting it to false, in closeCamera or onDestroy,
	 * is how that loop is told to end.
	 */
	private volatile boolean mIsRun = false;
	/**
	 * Each polling thread compares itself with this field, so storing a newer thread here ends the
	 * older one.
	 */
	private volatile NotificationRecvThread mNtfRecvThread = null;
	private ShareLayout mShareLayout = null;
	private PublishCameraAsyncTask mPublishCameraAsyncTask = null;
	private View.OnClickListener mPopMenuOnClickListener = null;
	private CollectionLayout mCollectionLayout = null;
	private ProgressDialog mWaitingDlg = null;
	private RadioGroup mCmdGroup = null;
	private RadioButton mRealRButton = null;
	private RadioButton mRecordRButton = null;
	private RadioButton mAlarmRButton = null;
	private RadioButton mSettingRButton = null;
	private RealFragment mRealFragment = null;
	private AlarmFragment mAlarmFragment = null;
	private AlarmCalendarFragment mAlarmCalerdanFragment = null;
	private RecordFragment mRecordFragment = null;
	private SettingFragment mSettingFragment = null;
	/**
	 * Refreshed by isAnonymous each time the menu is prepared. When it is true, the share and
	 * collection items are never added.
	 */
	private boolean mbAnonymous = false;
	/**
	 * Set from outside through updateShareMenu. It is one of the conditions for showing the share
	 * item.
	 */
	private boolean mbShowShareMenu = true;
	/**
	 * The calendar and today flags decide whether menu items 2 and 3 are present. They are changed
	 * whenever the alarm list and the alarm calendar swap places.
	 */
	private boolean mbShowCalendarMenu = false;
	private boolean mbShowTodayMenu = false;
	private EditText mPasswordEdit = null;
	/**
	 * Counts LOGIN_VERIFY_ERROR events. The first two open the relogin dialog with different
	 * wording, and the third ends the activity.
	 */
	private int miTryLoginCount = 0;
	private AlertDialog mReloginDlg = null;

	//for Screen Lock event
    ScreenListener mScreenListener = null;
	
	/**
	 * Each of these listeners sees every touch event before the normal dispatch. The 4 is only the
	 * initial capacity of the list.
	 */
	private ArrayList<CameraOnTouchListener> onTouchListeners = new ArrayList<CameraOnTouchListener>(4);
	
	/**
	 * Holds the state of the contact authorization flow: the picked name, the number chosen in the
	 * dialog, and all the usable numbers found for that contact.
	 */
	private String mstrContactName = null;
	private String mstrContactPhone = null;
	private ArrayList<String> mlstContactPhone = new ArrayList<String>();
	private AuthorizeCameraAsyncTask mAuthorizeTask = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // inflated layout and to the action bar.
        setTheme(R.style.Sherlock___Theme_DarkActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_frame);
        sActivity = this;                
        
        // The "info" extra is required, because the lines below dereference sCameraInfo straight
        // away.
        sCameraInfo = (CameraInfo) getIntent().getSerializableExtra("info");
        
        initScreenListener();
        // The handler has to exist before initEventReceiver runs, because the receiver is built
        // with mEventHandler.
        initEventHandler();
        initEventReceiver();        
        startService(new Intent(this, CameraService.class));
        
        PlayParameterManager.getPlayMgr().reset();
        // Passes true unless the camera reports mSupportHD equal to 1.
        PlayParameterManager.getPlayMgr().setPlayQuality(1 != sCameraInfo.mSupportHD);
              
        connectCamera();
        // initUI must run before the visibility checks below, because it is what looks up
        // mSettingRButton and mCmdGroup.
        initUI();
        
        // Cameras shared to this user get no setting tab.
        if (1 == sCameraInfo.mSetShared) {
        	mSettingRButton.setVisibility(View.GONE);
        }

        // For a public camera that is not bound, the whole command bar is hidden and only the live
        // view remains. The same condition makes setCollectionMenu offer the collection item.
        if (0 == sCameraInfo.mBound && 1 == sCameraInfo.mSetPublic) {
        	mCmdGroup.setVisibility(View.GONE);
        }
        
        // Clears the record and alarm data that the fragments hold in static state, so a new
        // camera does not show the previous camera's data.
        RecordFragment.cleanupRecordInfo();
        AlarmCalendarFragment.cleanupAlarmInfo();
    }
    
    @Override
    protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        
        // The activity is reused for another camera, so the views already built are kept and only
        // the camera-dependent state is redone.
        sCameraInfo = (CameraInfo) intent.getSerializableExtra("info");
        
        // initScreenListener unregisters the previous listener before making a new one, so only
        // one listener stays active.
        initScreenListener();
        PlayParameterManager.getPlayMgr().reset();
        PlayParameterManager.getPlayMgr().setPlayQuality(1 != sCameraInfo.mSupportHD);

        ActionBar actionBar = getSupportActionBar();
        if (sCameraInfo.mstrTitle != null && sCameraInfo.mstrTitle.length() != 0) {
        	actionBar.setTitle(sCameraInfo.mstrTitle);
        }
        else {
        	actionBar.setTitle(sCameraInfo.mstrUID);
        }

        //always reset to real cmd
        mCmdGroup.check(R.id.real_fragment_cmd_real);

        // Both visibility branches are set here because the reused views may still carry the
        // previous camera's state.
        if (1 == sCameraInfo.mSetShared) {
        	mSettingRButton.setVisibility(View.GONE);
        }
        else {
        	mSettingRButton.setVisibility(View.VISIBLE);
        }

        if (0 == sCameraInfo.mBound && 1 == sCameraInfo.mSetPublic) {
        	mCmdGroup.setVisibility(View.GONE);
        }
        else {
        	mCmdGroup.setVisibility(View.VISIBLE);
        }
        
        // Starts a new polling thread. The old one leaves its loop because mNtfRecvThread no
        // longer refers to it.
        connectCamera();        

        RecordFragment.cleanupRecordInfo();
        AlarmCalendarFragment.cleanupAlarmInfo();
        
        // Rebuilds the action bar items for the new camera's bound, shared and public flags.
        invalidateOptionsMenu();
    }
    
    @Override
    protected void onDestroy() 
    {
    	if (mReceiver != null) {
    		unregisterReceiver(mReceiver);
    	}
    	
    	if (mScreenListener != null) {
    		mScreenListener.unregisterListener();
    	}
    	stopService(new Intent(this, CameraService.class));
    	// Finished without closeCamera (unbound, relogin failed, bad id): the polling stops and
    	// the camera is let go here.
    	if (mIsRun) {
    		// The flag is cleared first so that any polling thread still running leaves its loop
    		// on its next check.
    		mIsRun = false;
    		mComponent.cameraDisconnect(sCameraInfo.mstrUID);
    	}
    	
    	super.onDestroy();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Ids 2 to 5 are the items added by setCalendarMenu, setShareMenu and setCollectionMenu.
		// Each handled item returns false instead of true.
		switch (item.getItemId()) {
		case android.R.id.home:
			closeCamera();
			break;
		case 2:
			clickAlarmCalendarMenu();
			break;
		case 3:
			clickAlarmTodayMenu();
			break;
		case 4:
			clickShareMenu();
			break;
		case 5:
			clickCollectionMenu();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return false;
	}
	    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Releasing the back key closes the camera. super is not called, so the base onKeyUp,
		// where back normally leads to onBackPressed, never runs, and leaving goes only through
		// closeCamera.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeCamera();
		}	
		
		return false;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// Both tasks use the same waiting dialog, so a cancel goes to the publish task while it is
		// still running. Otherwise it goes to the authorize task. For example, with the publish
		// task FINISHED and an authorize task running, the else branch cancels the authorize task.
		if (mPublishCameraAsyncTask != null && !mPublishCameraAsyncTask.isCancelled()
				&& mPublishCameraAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			mPublishCameraAsyncTask.cancel(true);
		}
		else if (mAuthorizeTask != null && !mAuthorizeTask.isCancelled()) {
			mAuthorizeTask.cancel(true);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{				
		// Must run before the item builders, because setShareMenu and setCollectionMenu read
		// mbAnonymous.
		isAnonymous();
		setCalendarMenu(menu);
		setShareMenu(menu);
		setCollectionMenu(menu);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	private void setCalendarMenu(Menu menu)
	{		
		if (mbShowCalendarMenu) {
			// The item is removed before it is added, so preparing the menu again never duplicates
			// item 2. Item 3 follows the same pattern below.
			menu.removeItem(2);
			MenuItem menuCalendar = menu.add(Menu.NONE, 2, Menu.NONE, "");
			menuCalendar.setIcon(R.drawable.alarm_calendar_icon);
			menuCalendar.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		else {
			menu.removeItem(2);
		}
		
		if (mbShowTodayMenu) {
			menu.removeItem(3);
			MenuItem menuToday = menu.add(Menu.NONE, 3, Menu.NONE, "");
			menuToday.setIcon(R.drawable.alarm_recent_icon);
			menuToday.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		else {
			menu.removeItem(3);
		}		
	}
	
	private void setShareMenu(Menu menu)
	{
		// Removing the item first means every early return leaves no share item. It is shown only
		// for a signed-in user, with the flag on, on a bound camera.
		menu.removeItem(4);
		if (mbAnonymous) {
			return;
		}
		if (!mbShowShareMenu) {
			return;
		}
		if (sCameraInfo == null) {
			return;
		}
		
		if (1 == sCameraInfo.mBound) {
			if (menu.findItem(4) == null) {
				menu.add(Menu.NONE, 4, Menu.NONE, getString(R.string.alarm_detail_share_menu)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
	}
	
	public void updateShareMenu(boolean bFlag)
	{
		// Lets other classes hide or show the share item. invalidateOptionsMenu makes
		// onPrepareOptionsMenu apply the new flag.
		mbShowShareMenu = bFlag;
		invalidateOptionsMenu();
	}

	private void setCollectionMenu(Menu menu)
	{
		// The collection item appears only for a signed-in user viewing an unbound public camera.
		menu.removeItem(5);
		if (mbAnonymous) {
			return;
		}
		if (sCameraInfo == null) {
			return;
		}
		
		if (0 == sCameraInfo.mBound && 1 == sCameraInfo.mSetPublic) {
			menu.add(Menu.NONE, 5, Menu.NONE, getString(R.string.home_collect_menu)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}
	
	public static CameraInfo getCameraInfo()
	{
		// Returns null after closeCamera has run, until a new intent sets the field again.
		return sCameraInfo;
	}
	
	public static void destroySelf()
	{
		// Finishes only the last instance that ran onCreate. If none has been created, nothing
		// happens.
		if (sActivity != null) {
			sActivity.finish();
		}
	}
	    
	private void initUI()
	{
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	actionBar.setDisplayHomeAsUpEnabled(true);
        	
            // Falls back to the UID when the title is null or empty, the same rule onNewIntent
            // uses.
            if (sCameraInfo.mstrTitle != null && sCameraInfo.mstrTitle.length() != 0) {
            	actionBar.setTitle(sCameraInfo.mstrTitle);
            }
            else {
            	actionBar.setTitle(sCameraInfo.mstrUID);
            }
        }
        
        // One listener serves both the share popup and the collection popup, and tells their rows
        // apart by view id.
        mPopMenuOnClickListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) 
			{
				switch (v.getId()) {
				case R.id.share_pop_public_layout:
					clickSetPublicSubMenu();
					break;
				case R.id.share_pop_authorize_layout:
					clickAuthorizeSubMenu();
					break;
				case R.id.collection_pop_collection_layout:
					clickCollectionSubMenu();
					break;
				case R.id.collection_pop_show_layout:
					clickShowMenu();
					// The show row closes the collection popup here, because clickShowMenu only
					// opens a dialog.
					mCollectionLayout.dismiss();
					mCollectionLayout = null;
					break;
				default:
					break;
				}
			}
		};
		
		// The password field is created once and placed in the relogin dialog.
		// processLoginVerifyFailureEvent clears it before each showing.
		if (mPasswordEdit == null) {
			mPasswordEdit = new EditText(this);
			mPasswordEdit.setHint(getString(R.string.camera_frame_relogin_edit_hint));
			mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());       
			mPasswordEdit.setSingleLine(true);
		}
		
		if (mReloginDlg == null) {
			// The relogin dialog is built once and reused. OK retries the login with the entered
			// password and finishes the activity if the call does not return RET_API_NO_ERR.
			// Cancel always finishes.
			mReloginDlg = new AlertDialog.Builder(this)
			                             .setView(mPasswordEdit)
			                             .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			                            	 public void onClick(DialogInterface dialog, int which) 
			                            	 {
			                            		 String strPassword = mPasswordEdit.getText().toString();
			                            		 // Substitutes an empty password if the text comes
			                            		 // back null.
			                            		 if (strPassword == null) {
			                            			 strPassword = "";
			                            		 }
			                            		 if (mComponent.cameraRelogin(sCameraInfo.mstrUID, strPassword) != RetCode.RET_API_NO_ERR) {
			                            			 finish();
			                            		 }
			                            		 else {
			                            			 mReloginDlg.dismiss();
			                            		 }
			                            	 }
			                             })
			                             .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			                            	 public void onClick(DialogInterface dialog, int which) 
			                            	 {
			                            		 finish();
			                            	 }
			                             })
			                             .create();
		}
		
		mCmdGroup = (RadioGroup)findViewById(R.id.real_fragment_cmd_layout);
		
		// The live fragment is added directly here because the radio listeners are attached only
		// below, so no checked-change event adds it.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		mRealFragment = new RealFragment();
		transaction.add(R.id.camera_frame_real_fragment, mRealFragment);		
		transaction.commit();
		
		// Each button is looked up and wired only once. onNewIntent relies on these same
		// references.
		if (mRealRButton == null) {
			mRealRButton = (RadioButton)findViewById(R.id.real_fragment_cmd_real);
			mRealRButton.setOnCheckedChangeListener(this);
		}
		
		if (mRecordRButton == null) {
			mRecordRButton = (RadioButton)findViewById(R.id.real_fragment_cmd_record);
			mRecordRButton.setOnCheckedChangeListener(this);
		}
		
		if (mAlarmRButton == null) {
			mAlarmRButton = (RadioButton)findViewById(R.id.real_fragment_cmd_alarm);
			mAlarmRButton.setOnCheckedChangeListener(this);
		}
		
		if (mSettingRButton == null) {
			mSettingRButton = (RadioButton)findViewById(R.id.real_fragment_cmd_setting);
			mSettingRButton.setOnCheckedChangeListener(this);
		}
	
		// A single progress dialog is shared by the publish task and the authorize task. Each
		// caller sets its own message, and a user cancel reaches onCancel.
		mWaitingDlg = new ProgressDialog(this);
		mWaitingDlg.setTitle(null);
		mWaitingDlg.setMessage("");
		mWaitingDlg.setCanceledOnTouchOutside(false);
		mWaitingDlg.setOnCancelListener(this);
	}
	
	private void isAnonymous()
	{
		LocaleConfiguration configuration = new LocaleConfiguration();
		ConfigMgr.readConfiguration(this, configuration);
		String strUser = configuration.mstrUser;
		
		// The user counts as anonymous when no user name is stored, whether it is null or empty.
		if (strUser == null || strUser.length() == 0) {
			mbAnonymous = true;
		}
		else {
			mbAnonymous = false;
		}
	}
	    
	private void connectCamera()
	{
		String strUID = sCameraInfo.mstrUID;
		int nScreenHeight;
		// The height depends on the camera's wide-screen flag, and the width is always
		// DEFAULT_WIDTH.
		if (1 == sCameraInfo.mWideScreent) {
			nScreenHeight = CameraInfo.WIDE_HEIGHT;
		}
		else {
			nScreenHeight = CameraInfo.DEFAULT_HEIGHT;
		}
		// There are three connect paths. A bound camera uses cameraConnect with 1 as its last
		// argument. A shared, non-public camera uses cameraConnectV2 with 1, and a public,
		// non-shared camera uses cameraConnectV2 with 0. Any other flag combination makes no
		// connect call, but the polling thread still starts.
		if (1 == sCameraInfo.mBound) {
			mComponent.cameraConnect(strUID, CameraInfo.DEFAULT_WIDTH, nScreenHeight, 1);	
		}
		else if (1 == sCameraInfo.mSetShared && 0 == sCameraInfo.mSetPublic) {
			mComponent.cameraConnectV2(strUID, 1, CameraInfo.DEFAULT_WIDTH, nScreenHeight);
		}
		else if (0 == sCameraInfo.mSetShared && 1 == sCameraInfo.mSetPublic) {
			mComponent.cameraConnectV2(strUID, 0, CameraInfo.DEFAULT_WIDTH, nScreenHeight);
		}
		// The flag is set before the thread starts, so the thread's first loop check passes.
		mIsRun = true;
		mNtfRecvThread = new NotificationRecvThread();
		mNtfRecvThread.start();
	}
	
	/**
	 * Polls the camera for notifications and turns each positive code into a broadcast, so that
	 * handling happens on the main thread through mEventHandler.
	 */
	private class NotificationRecvThread extends Thread 
	{		
		@Override
		public void run() 
		{			
			// The UID is read once, so closeCamera setting sCameraInfo to null later does not
			// affect a loop that is already running.
			String strUID = sCameraInfo.mstrUID;
			
        	// A thread ends once connectCamera has started a newer one for another camera.
        	while (mIsRun && mNtfRecvThread == this) {
        		int nRetCode = mComponent.getCameraNotification(strUID);
        		
        		// Zero and negative results are treated as no event and are not broadcast.
        		if (nRetCode > 0) {
        			Intent eventIntent = new Intent();
        			
        			eventIntent.setAction(CameraEventReceiver.EVENT_RECEIVE);
        			eventIntent.putExtra("event", EventCode.CONNECT_CAMERA_CODE);        			
        			eventIntent.putExtra("code", nRetCode);
        			sendBroadcast(eventIntent);
        		}
            	
            	try {
					// A 1 ms pause between polls. An interrupt ends the loop.
					Thread.sleep(1);
				} 
            	catch (InterruptedException e) {                 	
					break;
				}	
        	} //end of while
		}
	}
	
	private void initEventHandler()
	{
		// Created from onCreate on the main thread, so the Handler binds to that thread's looper
		// and handleMessage runs on the UI thread.
		if (mEventHandler == null) {
			mEventHandler = new Handler() {				

				@Override
				public void handleMessage(Message msg) 
				{
					super.handleMessage(msg);
					
					switch (msg.what) {
					// Month alarm queries deliver a Bundle. The other event kinds carry their
					// result code in arg1.
					case EventCode.QUERY_ALARM_CODE:
						processQueryMonthAlarmMsg(msg.getData());
						break;
					case EventCode.CONNECT_CAMERA_CODE: 
						processCameraEvent(msg.arg1);
						break;
					case EventCode.PUBLISH_CAMERA_EVENT:
						processPublishCameraMsg(msg.arg1);
						break;
					case EventCode.AUTHORIZE_CAMERA_EVENT:
						processAuthorizeCameraToContactMsg(msg.arg1);
						break;
					default:
						break;
					}
				}
			};
		}
	}
	
	public Handler getEventHandler()
	{
		// Lets other classes post messages to the same dispatcher.
		return mEventHandler;
	}
	
	private void initEventReceiver()
	{
		IntentFilter filter = new IntentFilter(CameraEventReceiver.EVENT_RECEIVE);
		
		// The receiver is created once and given mEventHandler. onDestroy unregisters it.
		if (mReceiver == null) {			
			mReceiver = new CameraEventReceiver(mEventHandler);
		}
		
		registerReceiver(mReceiver, filter);
	}
	
	// Freeze the camera stream while the screen is off and resume it when the screen turns on
	private void initScreenListener()
	{
		// Unregistering the previous listener keeps a second call, from onNewIntent, from leaving
		// two listeners running.
		if (mScreenListener != null) {
			mScreenListener.unregisterListener();
		}
		mScreenListener = new ScreenListener(this);
		
		mScreenListener.begin(new ScreenListener.ScreenStateListener() {
			@Override
			public void onUserPresent() 
			{
			}
			
			@Override
			public void onScreenOn() 
			{
				// Both values are checked because closeCamera sets sCameraInfo to null while the
				// listener stays registered until onDestroy.
				if (mComponent != null && sCameraInfo != null) {
					mComponent.cameraFreeze(sCameraInfo.mstrUID, 0);
				}
			}
			
			@Override
			public void onScreenOff() 
			{
				if (mComponent != null && sCameraInfo != null) {
					mComponent.cameraFreeze(sCameraInfo.mstrUID, 1);
				}
			}
		});
	}
	
	private void processCameraEvent(int errCode)
	{
		// Only these three codes get handling. Any other positive code is ignored.
		switch (errCode) {
		case CameraConnectCode.LOGIN_VERIFY_ERROR:
			processLoginVerifyFailureEvent();
			break;
	    case CameraConnectCode.MAX_CONNECT_SIZE:
	    	processUserMaxSizeEvent();
	    	break;
	    case CameraConnectCode.UID_ERROR:
	    	Toast.makeText(CameraFrameActivity.this, getString(R.string.login_login_uid_error_tip), Toast.LENGTH_SHORT).show();
	    	finish();
	    	break;
		}
	}
	
	private void processLoginVerifyFailureEvent()
	{
		String strTitle;
		String strMessage;
		
		// Traced: the first failure sets the count to 1 and shows the first wording, the second
		// failure shows the "again" wording, and the third failure shows a toast and finishes.
		++miTryLoginCount;
		if (1 == miTryLoginCount) {
			strTitle = getString(R.string.camera_frame_relogin_subject_title);
			strMessage = getString(R.string.camera_frame_relogin_title);
		}
		else if (2 == miTryLoginCount) {
			strTitle = getString(R.string.camera_frame_relogin_again_subject_title);
			strMessage = getString(R.string.camera_frame_relogin_again_title);
		}
		else {
			Toast.makeText(CameraFrameActivity.this, getString(R.string.camera_frame_relogin_failure), Toast.LENGTH_SHORT).show();
    		finish();
    		return;
		}
		
		// Clears the previous attempt's text before the dialog is shown again.
		mPasswordEdit.setText("");
		
		mReloginDlg.setTitle(strTitle);
		mReloginDlg.setMessage(strMessage);
		mReloginDlg.show();
	}
	
	private void processUserMaxSizeEvent()
	{
		// Offers to take over the connection. OK calls cameraForceLogin and finishes if that
		// fails. Cancel finishes.
		new AlertDialog.Builder(this)
		               .setTitle(null)
		               .setMessage(getString(R.string.camera_frame_user_max_title))
		               .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				                     	 public void onClick(DialogInterface dialog, int which) 
				                     	 {
				                     		 if (mComponent.cameraForceLogin(sCameraInfo.mstrUID) != RetCode.RET_API_NO_ERR) {
					                     		 finish();
				                     		 }
				                     	 }
				                      })
				                      .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				                     	 public void onClick(DialogInterface dialog, int which) 
				                     	 {
				                     		 finish();
				                     	 }				                    	  
				                      })
				                      .show();
	}

	@Override
	public void onCameraTitleChanged(String strTitle)
	{
		// A null title leaves the action bar as it is.
		if (strTitle != null) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(strTitle);
			}
		}
	}

	@Override
	public void onCameraUnbind()
	{
		// Finishing goes through onDestroy, which disconnects the camera while mIsRun is still
		// true.
		finish();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Registered listeners only observe the event. Their return values are ignored, so they
		// cannot consume it, and normal dispatch always follows.
		Iterator<CameraOnTouchListener> it = onTouchListeners.iterator();
		
		while (it.hasNext()) {
			CameraOnTouchListener listener = it.next();
			listener.onTouch(ev);
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	public void registerOnTouchListener(CameraOnTouchListener myOnTouchListener)
	{
		// Registering the same listener twice makes it receive every event twice. Each unregister
		// removes one occurrence.
		onTouchListeners.add(myOnTouchListener);
	}

	public void unregisterOnTouchListener(CameraOnTouchListener myOnTouchListener)
	{
		onTouchListeners.remove(myOnTouchListener);
	}
		
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Each call builds one transaction, which is committed at the end whether the button was
		// checked or unchecked.
		int nID = buttonView.getId();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();;
		
		if (isChecked) {
			// If the alarm calendar is showing when any button becomes checked, the calendar is
			// removed and the flags switch to calendar-available and no today item.
			if (mAlarmCalerdanFragment != null && mAlarmCalerdanFragment.isVisible()) {
				mbShowCalendarMenu = true;
				mbShowTodayMenu = false;
				transaction.remove(mAlarmCalerdanFragment);
			}
			// Each newly checked tab gets a fresh fragment in its own container. Any id not
			// matched here is treated as the setting tab.
			if (R.id.real_fragment_cmd_real == nID) {				
				mRealFragment = new RealFragment();
				transaction.add(R.id.camera_frame_real_fragment, mRealFragment);
			}
			else if (R.id.real_fragment_cmd_record == nID){
				mRecordFragment = new RecordFragment();
				transaction.add(R.id.camera_frame_histroy_fragment, mRecordFragment);
			}			
			else if (R.id.real_fragment_cmd_alarm == nID){
				switchToAlarmFragment(transaction);
			}
			else {
				mSettingFragment = new SettingFragment();
				transaction.add(R.id.camera_frame_setting_fragment, mSettingFragment);
			}
		}
		else {
			// Unchecking removes the fragment most recently created for that tab. Leaving the
			// alarm tab also hides the calendar item.
			if (R.id.real_fragment_cmd_real == nID) {
				transaction.remove(mRealFragment);
			}
			else if (R.id.real_fragment_cmd_record == nID){
				transaction.remove(mRecordFragment);
			}
			else if (R.id.real_fragment_cmd_alarm == nID){
				transaction.remove(mAlarmFragment);
				mbShowCalendarMenu = false;
			}
			else {
				transaction.remove(mSettingFragment);
			}
		}
		
		// commitAllowingStateLoss does not throw after the state has been saved. This matters
		// because onNewIntent can check the live button while the activity is not in the
		// foreground.
		transaction.commitAllowingStateLoss();
		invalidateOptionsMenu();
	}
	
	private void switchToAlarmFragment(FragmentTransaction transaction)
	{
		// Builds a one-year range, from 00:00:00 on the same day last year to 23:59:59 today, and
		// converts both ends to seconds since the epoch in local time.
		Calendar calendar = Calendar.getInstance();
		int nYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1. For month index 2, day 5, the end string is
		// "<year>-3-5 23:59:59". The "MM" and "dd" patterns still parse single digits.
		int nMonth = calendar.get(Calendar.MONTH);
		int nDay = calendar.get(Calendar.DAY_OF_MONTH);
		long iStartTimestamp;
		long iEndTimestamp;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strEndTimestamp = (new StringBuilder()).append(nYear)
													  .append("-")
													  .append(nMonth+1)
													  .append("-")
													  .append(nDay)
													  .append(" 23:59:59")
													  .toString();
		String strStartTimestamp = (new StringBuilder()).append(nYear-1)
														.append("-")
														.append(nMonth+1)
														.append("-")
														.append(nDay)
														.append(" 00:00:00")
														.toString();
		try {
			Date dateEnd = format.parse(strEndTimestamp);
			// Dividing by 1000 turns the milliseconds from getTime into seconds.
			iEndTimestamp = dateEnd.getTime()/1000;
			Date dateStart = format.parse(strStartTimestamp);
			iStartTimestamp = dateStart.getTime()/1000;
		} 
		catch (ParseException e) {		
			// On a parse failure no alarm fragment is added. The caller still commits its
			// transaction with whatever it already holds.
			return;
		}					
		Bundle bundle = new Bundle();
		bundle.putLong("startTimestamp", iStartTimestamp);
		bundle.putLong("endTimestamp", iEndTimestamp);
		mAlarmFragment = new AlarmFragment();
		mAlarmFragment.setArguments(bundle);
		// Turns on the calendar item once the alarm list is showing.
		mbShowCalendarMenu = true;
		transaction.add(R.id.camera_frame_alarm_fragment, mAlarmFragment);
	}
	
	private void clickAlarmCalendarMenu()
	{
		// Replaces the alarm list with the calendar, then swaps the menu so that only the today
		// item shows.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();				
		mAlarmCalerdanFragment = new AlarmCalendarFragment();
		transaction.remove(mAlarmFragment);
		transaction.add(R.id.camera_frame_alarmcalendar_fragment, mAlarmCalerdanFragment);
		transaction.commit();
		mbShowCalendarMenu = false;
		mbShowTodayMenu = true;
		invalidateOptionsMenu();
	}
	
	private void clickAlarmTodayMenu()
	{
		// Computes the same one-year range as switchToAlarmFragment, then puts a fresh alarm list
		// in place of the calendar.
		Calendar calendar = Calendar.getInstance();
		int nYear = calendar.get(Calendar.YEAR);
		int nMonth = calendar.get(Calendar.MONTH);
		int nDay = calendar.get(Calendar.DAY_OF_MONTH);
		long iStartTimestamp;
		long iEndTimestamp;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strEndTimestamp = (new StringBuilder()).append(nYear)
													  .append("-")
													  .append(nMonth+1)
													  .append("-")
													  .append(nDay)
													  .append(" 23:59:59")
													  .toString();
		String strStartTimestamp = (new StringBuilder()).append(nYear-1)
														.append("-")
														.append(nMonth+1)
														.append("-")
														.append(nDay)
														.append(" 00:00:00")
														.toString();
		try {
			Date dateEnd = format.parse(strEndTimestamp);
			iEndTimestamp = dateEnd.getTime()/1000;
			Date dateStart = format.parse(strStartTimestamp);
			iStartTimestamp = dateStart.getTime()/1000;
		} 
		catch (ParseException e) {		
			return;
		}					
		Bundle bundle = new Bundle();
		bundle.putLong("startTimestamp", iStartTimestamp);
		bundle.putLong("endTimestamp", iEndTimestamp);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();		
		mAlarmFragment = new AlarmFragment();
		mAlarmFragment.setArguments(bundle);
		transaction.remove(mAlarmCalerdanFragment);
		transaction.add(R.id.camera_frame_alarm_fragment, mAlarmFragment);
		transaction.commit();
		mbShowCalendarMenu = true;
		mbShowTodayMenu = false;
		invalidateOptionsMenu();
	}
		
	private void clickShareMenu()
	{
        // The popup size is 180 by 100 dp, converted to pixels for this screen.
        mShareLayout = new ShareLayout(CameraFrameActivity.this, 
        							   mPopMenuOnClickListener, 
        							   Common.dip2px(this, 180),
        							   Common.dip2px(this, 100));
        // Losing focus closes the popup and clears the field. processPublishCameraMsg dismisses
        // the popup through that same field.
        mShareLayout.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (!hasFocus) {
					mShareLayout.dismiss();
					mShareLayout = null;
				}
			}
		});
    
        // The row's label offers the opposite of the camera's current public state.
        if (1 == sCameraInfo.mSetPublic) {
        	mShareLayout.setPublishTextView(getString(R.string.share_pop_unset_public));
        }
        else {
        	mShareLayout.setPublishTextView(getString(R.string.share_pop_set_public));
        }
    
        mShareLayout.setFocusable(true);
        // The popup is anchored to the view found under id 4, the share item's id.
        mShareLayout.showAsDropDown(findViewById(4), 0, 0);
        mShareLayout.update();
	}
	
	private void clickCollectionMenu()
	{	
		boolean bHasCollectioned;
		// A positive result means the camera is already collected.
		if (mComponent.HasCollectionCamera(sCameraInfo.mstrUID) > 0) {
			bHasCollectioned = true;
		}
		else {
			bHasCollectioned = false;
		}
		
		// The popup is 50 dp tall when the collect row is hidden and 100 dp tall when it is shown.
		mCollectionLayout = new CollectionLayout(CameraFrameActivity.this, 
												 mPopMenuOnClickListener, 
												 Common.dip2px(this, 150),
												 bHasCollectioned ? Common.dip2px(this, 50) : Common.dip2px(this, 100));
		mCollectionLayout.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (!hasFocus) {
					mCollectionLayout.dismiss();
					mCollectionLayout = null;
				}
			}
		});
		
		if (bHasCollectioned) {			
			mCollectionLayout.hideCollectSubMenu(true);			
		}
		else {
			mCollectionLayout.hideCollectSubMenu(false);	
		}
		
		mCollectionLayout.setFocusable(true);
		mCollectionLayout.showAsDropDown(findViewById(5), 0, 0);;
		mCollectionLayout.update();
	}
	
	private void clickCollectionSubMenu()
	{		
		// The UID, the title and the literal 2 are passed as they are. Either result shows a toast
		// and closes the popup.
		if (RetCode.RET_API_NO_ERR == mComponent.CollectionCamera(sCameraInfo.mstrUID, 
 									         sCameraInfo.mstrTitle,
									         2)) {			
			Toast.makeText(this, getString(R.string.home_collect_menu_success), Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(this, getString(R.string.home_collect_menu_failure), Toast.LENGTH_SHORT).show();
		}
		
		mCollectionLayout.dismiss();
		mCollectionLayout = null;
	}
	
	private void clickShowMenu()
	{
		new AlertDialog.Builder(this)
					   .setTitle(getString(R.string.show_tip))
					   .setCancelable(false)
					   .setItems(new String[]{getString(R.string.show_to_qq), getString(R.string.show_to_wx)}, new DialogInterface.OnClickListener() {		
									public void onClick(DialogInterface dialog, int which) 
									{						
										// A snapshot is taken first and named by the current time,
										// for example "yyyyMMddHHmmss" gives 14 digits. Its path
										// becomes the shared image.
										SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
										String date = sDateFormat.format(new java.util.Date());
										String strSnapshot = mComponent.cameraCapture(sCameraInfo.mstrUID, date);
										
										// Item 0 shares through the QZone platform and any other
										// item uses the second platform. Each first checks that
										// the target app is installed.
										if (which == 0) {						
											if (!Common.findInstalledApp(CameraFrameActivity.this, "com.tencent.mobileqq")) {
												Toast.makeText(CameraFrameActivity.this, getString(R.string.share_not_install_qq), Toast.LENGTH_SHORT).show();
											}
											else {						
								                QZone.ShareParams qqsp = new QZone.ShareParams();
								                qqsp.title = getString(R.string.show_to_qq);
								                qqsp.text = getString(R.string.show_content);
								                qqsp.titleUrl = getString(R.string.download_url);
								                qqsp.setShareType(1); 
								                qqsp.setShareType(2); 
								                qqsp.setImagePath(strSnapshot);
								                Platform qqs = ShareSDK.getPlatform(QZone.NAME);								            
								                qqs.share(qqsp); 						
											}
										}
										else {
											if (! Common.findInstalledApp(CameraFrameActivity.this, "com.tencent.mm")) {
												Toast.makeText(CameraFrameActivity.this, getString(R.string.share_not_install_wx), Toast.LENGTH_SHORT).show();
											}
											else {							
												Platform plat = ShareSDK.getPlatform("WechatMoments");
												Platform.ShareParams sp = new Platform.ShareParams();												
												sp.setTitle(getString(R.string.show_to_wx));
												sp.setText(getString(R.string.show_content));												
												sp.setShareType(1); 
												sp.setShareType(2); 
												sp.setImagePath(strSnapshot);
												plat.share(sp);
											}
										}
									}
								})
					   .setNegativeButton(getString(R.string.common_cancel), null)
					   .show();
	}

	private void processQueryMonthAlarmMsg(Bundle bundle)
	{
		// A null bundle is ignored. Otherwise the bundle becomes the new alarm list's arguments,
		// replacing the calendar.
		if (bundle != null) {		
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();		
			
			mAlarmFragment = new AlarmFragment();
			mAlarmFragment.setArguments(bundle);
			
			transaction.remove(mAlarmCalerdanFragment);
			transaction.add(R.id.camera_frame_alarm_fragment, mAlarmFragment);
			transaction.commit();
			mbShowCalendarMenu = true;
			mbShowTodayMenu = false;
			invalidateOptionsMenu();
		}
	}
	
	private void clickSetPublicSubMenu()
	{
		PublishCameraParams params = new PublishCameraParams();
		
		// The request toggles the state: a public camera gets publish type 0 and any other gets 1.
		// The waiting message matches the direction.
		if (1 == sCameraInfo.mSetPublic) {
			params.mPublishType = 0;
			mWaitingDlg.setMessage(getString(R.string.share_pop_unset_publicing));
		}
		else {
			params.mPublishType = 1;	
			mWaitingDlg.setMessage(getString(R.string.share_pop_set_publicing));
		}
		params.mstrUID = sCameraInfo.mstrUID;
		params.mstrDesc = sCameraInfo.mstrTitle;
		
		// The task is given mEventHandler, and its result comes back as PUBLISH_CAMERA_EVENT to
		// processPublishCameraMsg.
		mPublishCameraAsyncTask = new PublishCameraAsyncTask(this, mEventHandler, mWaitingDlg);
		mPublishCameraAsyncTask.execute(params);
	}
	
	private void processPublishCameraMsg(int nRetCode)
	{
		// The local mSetPublic value changes only on success. It is still the old value at this
		// point, which is how the direction of the request is known.
		if (1 == sCameraInfo.mSetPublic) {
			if (nRetCode == RetCode.RET_API_NO_ERR) {
				sCameraInfo.mSetPublic = 0;
				mShareLayout.setPublishTextView(getString(R.string.share_pop_set_public));
				Toast.makeText(this, getString(R.string.share_pop_unset_public_success), Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(this, getString(R.string.share_pop_set_public_failure), Toast.LENGTH_SHORT).show();
			}
		}
		else {
			if (nRetCode == RetCode.RET_API_NO_ERR) {
				sCameraInfo.mSetPublic = 1;
				mShareLayout.setPublishTextView(getString(R.string.share_pop_unset_public));
				// After a successful publish, the show dialog opens so the user can share the
				// camera at once.
				clickShowMenu();
				Toast.makeText(this, getString(R.string.share_pop_set_public_success), Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(this, getString(R.string.share_pop_set_public_failure), Toast.LENGTH_SHORT).show();
			}
		}
		
		// The share popup is closed whatever the result.
		mShareLayout.dismiss();
		mShareLayout = null;
	}

	private void clickAuthorizeSubMenu()
	{	
		// Clears any earlier selection before the picker opens, so old values are not reused.
		mstrContactName = "";
		mstrContactPhone = "";
		mlstContactPhone.clear();
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, PICK_CONTACT);
		
		if (mShareLayout != null) {
			mShareLayout.dismiss();
		}		
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) 
	{
		super.onActivityResult(reqCode, resultCode, data);
		
		switch (reqCode) {
		case PICK_CONTACT:			
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
			
				// Only the first row of the picked contact is read. An empty cursor leads to the
				// read-failure toast.
				Cursor cursor = managedQuery(contactData, null, null, null, null);
			
				if (cursor.moveToFirst()) {
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
										
					mstrContactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					
					String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					// HAS_PHONE_NUMBER comes back as "1" when the contact has a number. This maps
					// it to "true" or "false" for parseBoolean.
					if (hasPhone.equalsIgnoreCase("1")) {
						hasPhone = "true";
					}
					else {
						hasPhone = "false";
					}
					
					if (Boolean.parseBoolean(hasPhone)) {
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
																   null, 
																   ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = ?",
																   new String[]{contactId},
																   null);
						// keep only numbers long enough to be mobile numbers, without spaces and the +86 prefix
						while (phones.moveToNext()) {
							String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							phoneNumber = phoneNumber.trim().replace(" ", "").replace("+86", "");
							// For example, a 7-digit landline number is dropped, and the contact
							// ends up with no usable number.
							if (phoneNumber.length() >= 11) {
								mlstContactPhone.add(phoneNumber);
							}
						}
						
						phones.close();
					}
					
					// break leaves the switch, so no dialog opens when no number passed the
					// filter.
					if (mlstContactPhone.isEmpty()) {
						Toast.makeText(this, getString(R.string.read_contact_no_mobile), Toast.LENGTH_SHORT).show();
						break;
					}
					
					String strTip = getString(R.string.read_contact_authorize_tip);
					strTip = String.format(strTip, mstrContactName);
					
					String[] array = mlstContactPhone.toArray(new String[mlstContactPhone.size()]);
					// Preselects the first number, matching the checked index 0 given to the
					// dialog.
					mstrContactPhone = mlstContactPhone.get(0);
					
					new AlertDialog.Builder(this)
					               .setTitle(strTip)				               
					               .setSingleChoiceItems(array, 0, new DialogInterface.OnClickListener() {								
									public void onClick(DialogInterface dialog, int which) 
									{
										// Selecting another row changes the number that OK will
										// authorize.
										mstrContactPhone = mlstContactPhone.get(which);
									}
								})
								.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {				
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{								
										ContactInfo contact = new ContactInfo();
										
										contact.mstrContact = mstrContactName;
										contact.mstrPhoneNumber = mstrContactPhone;
										
										processAuthorizeCameraToFriend(contact);							
									}
								})				
								.setNegativeButton(R.string.common_cancel, null)
								.show();
				}
				else {
					Toast.makeText(this, getString(R.string.common_read_contact_failure), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
		
	private void processAuthorizeCameraToFriend(ContactInfo contact)
	{
		// Builds the request from the current camera and the chosen contact. The result comes back
		// as AUTHORIZE_CAMERA_EVENT.
		mWaitingDlg.setMessage(getString(R.string.read_contact_tip));
			
		AuthorizeCameraParams params = new AuthorizeCameraParams();
		
		params.mstrUID = getCameraInfo().mstrUID;
		params.mstrTitle = getCameraInfo().mstrTitle;
		params.mstrPhone = contact.mstrPhoneNumber;
		params.mstrUser = contact.mstrContact;
		
		mAuthorizeTask = new AuthorizeCameraAsyncTask(this, 
				    		  				          mEventHandler,
				    		  				          mWaitingDlg);
		mAuthorizeTask.execute(params);
	}
	
	private void processAuthorizeCameraToContactMsg(int nCode)
	{
		// On success, the user can send an SMS to the chosen number with the camera title in the
		// text. The codes -1, -2 and -3 each have their own toast, and any other code gets the
		// generic failure toast.
		switch (nCode) {
		case RetCode.RET_API_NO_ERR:			
			new AlertDialog.Builder(this)
			               .setTitle(null)
			               .setMessage(getString(R.string.authorize_camera_send_sms))
			               .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {			
			            	   @Override
			            	   public void onClick(DialogInterface dialog, int which) 
			            	   {
			            		   String strSMSContent = getString(R.string.read_contact_authorize_sms);
			            		   strSMSContent = String.format(strSMSContent, CameraFrameActivity.sCameraInfo.mstrTitle);	               
			            		   SmsManager.getDefault().sendTextMessage(mstrContactPhone, null, strSMSContent, null, null);			            	   
			            	   }
			               })
			               .setNegativeButton(R.string.common_cancel, null)
			               .show();
			break;
		case -1:
			Toast.makeText(this, getString(R.string.common_network_error_tip), Toast.LENGTH_SHORT).show();
			break;
		case -2:
			Toast.makeText(this, getString(R.string.authorize_camera_completed), Toast.LENGTH_SHORT).show();
			break;
		case -3:
			Toast.makeText(this, getString(R.string.authorize_camera_max), Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, getString(R.string.authorize_camera_failure), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	private void closeCamera()
	{		
		// The stop sequence below runs only once. After it, sCameraInfo is null, so a later call
		// skips straight to returning home.
		mReceiverMutex.lock();		
		if (sCameraInfo != null) {	
			// Playback is stopped only while the live fragment is visible.
			if (mRealFragment != null) {
				if (mRealFragment.isVisible()) {
					mRealFragment.stopPlay();
				}
			}
			
        	if (mIsRun && mNtfRecvThread != null) {
        		try {
        			// Clearing the flag before join makes the loop exit, so join returns once the
        			// current poll ends. If the wait is interrupted, the thread reference is left
        			// set.
        			mIsRun = false;
        			mNtfRecvThread.join();
        			mNtfRecvThread = null;
				} 
        		catch (InterruptedException e) {
				}
        	}

			// Disconnects only after polling has stopped. mIsRun is now false, so onDestroy will
			// not disconnect a second time.
			mComponent.cameraDisconnect(sCameraInfo.mstrUID);
			sCameraInfo = null;
		}
		mReceiverMutex.unlock();
		
    	// Closes the application's activities, then starts HomeActivity with "NotNeedLogin" set to
    	// true.
    	MonitorApp.app().destroyActivitys();
    	
    	System.gc();
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		intent.putExtra("NotNeedLogin", true);
		startActivity(intent);
	}

	public interface CameraOnTouchListener
	{
		/**
		 * dispatchTouchEvent ignores the returned value.
		 */
		public boolean onTouch(MotionEvent ev);
	}
}
