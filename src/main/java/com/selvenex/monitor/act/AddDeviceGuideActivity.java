/*
 * Walks the user through adding a device in two steps, chosen by the scanType extra: 0 PC, 1
 * mobile, 2 network camera, anything else NVR. Step one shows a guide image and a next button;
 * step two swaps the image and shows a scan button. That button either scans a code through
 * CaptureActivity or, for type 3, opens the device search screen. A scanned code becomes a UID;
 * after the user edits a title, BindAsyncTask binds it and reports the outcome to mEventHandler as
 * message 3.
 */
package com.selvenex.monitor.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.code.CaptureActivity;
import com.selvenex.monitor.R;
import com.selvenex.monitor.asyncTask.BindAsyncTask;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RetCode;
import com.selvenex.monitor.tools.Common;

/**
 * 添加设备向导
 */
public class AddDeviceGuideActivity extends SherlockActivity implements View.OnClickListener, DialogInterface.OnCancelListener{

	//扫描图片
	private static final int Request_Code_For_CaptureActivity = 1;
	//设备类型，0-PC客户端；1-手机客户端；2-网络摄像机；3-nvr
	private int miScanType = -1;
	private ImageView mGuideImage = null;
	private Button mNextButton = null;
	private Button mScanButton = null;
	/**
	 * 0 while the first guide image is shown, 1 after next was pressed; back decrements it before
	 * leaving.
	 */
	private int miClickStep = 0;
	
	//绑定任务
	private BindAsyncTask mBindTask = null;
	//等待框
	private ProgressDialog mWaitingDlg = null;
	//事件处理
	private Handler mEventHandler = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_guide);
		
		// Gets -1 when the extra is absent, which every branch below treats like the NVR case,
		// except that the scan button keeps its scan label (only 3 gets the search label).
		miScanType = getIntent().getIntExtra("scanType", -1);
		
		MonitorApp.app().addActivity(this);
		
		initUI();
		initEventHandler();
	}
	
	/**
	 * The action bar up arrow behaves like the back key, stepping back through the guide.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		//Handle item clicks
		switch (item.getItemId()) {
		case android.R.id.home:
			clickReturn();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Releasing the back key steps back in the guide instead of closing right away; false is
		// returned for every key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			clickReturn();
		}
		
		return false;
	}
	
	/**
	 * 初始化UI控件
	 */
	private void initUI(){
		
    	//是否需要返回
    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			if (0 == miScanType) {
				actionBar.setTitle(getString(R.string.add_pc_camera_guide_title));
			}
			else if (1 == miScanType) {
				actionBar.setTitle(getString(R.string.add_mobile_camera_guide_title));
			}
			else if (2 == miScanType) {
				actionBar.setTitle(getString(R.string.add_camera_guide_title));
			}
			else {
				actionBar.setTitle(getString(R.string.add_nvr_guide_title));
			}
		}
    	
    	//设置图片
    	mGuideImage = (ImageView) findViewById(R.id.add_device_guide_image);
    	if (0 == miScanType) {
    		mGuideImage.setImageResource(R.drawable.add_pc_camera_step_1);
		}
    	else if (1 == miScanType) {
    		mGuideImage.setImageResource(R.drawable.add_mobile_camera_step_1);
    	}
    	else if (2 == miScanType) {
			mGuideImage.setImageResource(R.drawable.add_network_camera_step_1);
		}
    	else {
    		mGuideImage.setImageResource(R.drawable.add_nvr_step_1);
    	}
    	
    	//下一步按钮
    	mNextButton = (Button) findViewById(R.id.add_device_guide_next_btn);
    	mNextButton.setOnClickListener(this);
    	
    	//扫描按钮
    	mScanButton = (Button) findViewById(R.id.add_device_guide_scan_btn);
    	if (3 == miScanType) {
    		mScanButton.setText(getString(R.string.add_device_guide_search_text));
		}
    	else {
    		mScanButton.setText(getString(R.string.add_device_guide_scan_text));
    	}
    	
    	mScanButton.setOnClickListener(this);
    	
    	//等待框
    	mWaitingDlg = new ProgressDialog(this);
    	mWaitingDlg.setTitle(null);
    	mWaitingDlg.setMessage("");
    	mWaitingDlg.setCanceledOnTouchOutside(false);
    	mWaitingDlg.setOnCancelListener(this);
	}
	
	/**
	 * 初始化事件处理函数
	 */
	private void initEventHandler(){
		// Creates the handler once; message 3 carries the bind error code in arg1.
		if (mEventHandler == null) {
			mEventHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					//绑定结果
					if (EventCode.BIND_CAMERA_CODE == msg.what) {

						processBindResp(msg.arg1);
					}
				}
				
			};
		}
	}
	
	/**
	 * 处理绑定结果
	 * @param errCode
	 */
	private void processBindResp(int errCode){
		
		// 0 means bound; -1 and -3 show a modal alert with their own message; any other code shows
		// a failure toast.
		switch (errCode) {
		case RetCode.RET_API_NO_ERR:
			Toast.makeText(this, getString(R.string.camera_bind_success_tip), Toast.LENGTH_SHORT).show();
			break;
		case RetCode.RET_API_DEVICE_BOUND:
			new AlertDialog.Builder(this).setTitle(null).setMessage(getString(R.string.camera_bind_bound_tip)).setCancelable(false).setPositiveButton(R.string.common_ok, null).show();
			break;
		case RetCode.RET_API_BIND_MAX_SIZE:
			new AlertDialog.Builder(this).setTitle(null).setMessage(getString(R.string.camera_bind_size_max)).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens LoginActivity after the user acknowledges the -3 message.
					Intent intent = new Intent();
					intent.setClass(AddDeviceGuideActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}).show();
			break;
		default:
			Toast.makeText(this, getString(R.string.camera_bind_failure_tip), Toast.LENGTH_SHORT).show();
			break;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.add_device_guide_next_btn:
			clickNextButton();
			break;
		case R.id.add_device_guide_scan_btn:
			clickScanButton();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Stops a running bind task when a dialog reporting cancels to this activity is cancelled;
		// cancel(true) also requests interruption.
		if (mBindTask != null && !mBindTask.isCancelled()) {
			mBindTask.cancel(true);
		}
	}
	
	/**
	 * 点击下一步按钮
	 */
	private void clickNextButton(){
		// Moves to step two: the matching step-2 image replaces the first, next is hidden and scan
		// is shown.
		miClickStep++;
		if (0 == miScanType) {
    		mGuideImage.setImageResource(R.drawable.add_pc_camera_step_2);
		}
    	else if (1 == miScanType) {
    		mGuideImage.setImageResource(R.drawable.add_mobile_camera_step_2);
    	}
    	else if (2 == miScanType) {
			mGuideImage.setImageResource(R.drawable.add_network_camera_step_2);
		}
    	else {
    		mGuideImage.setImageResource(R.drawable.add_nvr_step_2);
    	}
		
		if (mNextButton != null) {
			mNextButton.setVisibility(View.GONE);
		}
		
		if (mScanButton != null) {
			mScanButton.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * 点击扫描按钮
	 */
	private void clickScanButton(){
		// Type 3 opens the search screen only when Common.getConnectedType returns 1; any other
		// value shows an alert instead.
		if (3 == miScanType) {
			//搜索设备需要WIFI连接
			if (1 != Common.getConnectedType(this)) {
				new AlertDialog.Builder(this).setTitle(null).setMessage(getString(R.string.search_main_network_type_error)).setCancelable(false).setPositiveButton(R.string.common_ok, null).show();
			}
			else {
				Intent intent = new Intent();
				intent.setClass(this, CameraSearchActivity.class);
				startActivity(intent);
			}
		}
		else {
			// Other types scan a code; the result arrives in onActivityResult under request code
			// 1.
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, Request_Code_For_CaptureActivity);
		}
	}
	
	/**
	 * 点击返回
	 */
	private void clickReturn(){
		// On step one back finishes the activity; on step two it restores the step-1 image and the
		// next button, hiding scan.
		if (miClickStep == 0) {
			finish();
		}
		else {
			miClickStep--;
			if (0 == miScanType) {
	    		mGuideImage.setImageResource(R.drawable.add_pc_camera_step_1);
			}
	    	else if (1 == miScanType) {
	    		mGuideImage.setImageResource(R.drawable.add_mobile_camera_step_1);
	    	}
	    	else if (2 == miScanType) {
				mGuideImage.setImageResource(R.drawable.add_network_camera_step_1);
			}
	    	else {
	    		mGuideImage.setImageResource(R.drawable.add_nvr_step_1);
	    	}
			mScanButton.setVisibility(View.GONE);
			mNextButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not consulted, and a cancelled scan (no data) or an empty or absent content
		// extra ends here without binding.
		if (requestCode == Request_Code_For_CaptureActivity) {
            final String strUID = (data == null) ? null : data.getStringExtra("content");
            if (strUID == null || strUID.length() == 0) {
                return;
            }
            
            // Keeps only the text after the last slash, so a code like "a/b/ABC123" yields
            // "ABC123"; a code with no slash is used whole.
            int nIndex = strUID.lastIndexOf("/");
            String strNewUID = strUID;
            if (-1 != nIndex) {
            	strNewUID = strUID.substring(nIndex + 1, strUID.length());
            }
            
            // The extracted UID also serves as the default camera title offered in the edit box.
            final CameraInfo camera = new CameraInfo();
            camera.mstrUID = strNewUID;
            camera.mstrTitle = strNewUID;
            
            final EditText editor = new EditText(this);
            editor.setText(camera.mstrTitle);
            
            new AlertDialog.Builder(AddDeviceGuideActivity.this).setTitle(null).setMessage(getString(R.string.camera_bind_title_edit_hint)).setView(editor).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					String strInputTitle = editor.getText().toString();
					// Clearing the edit box keeps the UID as the title.
					if (strInputTitle == null || strInputTitle.length() == 0) {
		        		strInputTitle = camera.mstrTitle;
		        	}
		            
					camera.mstrTitle = strInputTitle;
					
	            	// The bind runs only after OK; cancel drops the scan. The task receives the
	            	// handler so its result reaches processBindResp.
	            	mBindTask = new BindAsyncTask(AddDeviceGuideActivity.this, mWaitingDlg, mEventHandler);
	            	mBindTask.execute(camera);
				}
			}).setNegativeButton(R.string.common_cancel, null).show();
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
}
