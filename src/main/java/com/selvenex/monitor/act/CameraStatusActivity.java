/*
 * Shows a read-only status page for the camera returned by CameraFrameActivity.getCameraInfo() and
 * offers a firmware check. The page formats that camera's rates, delay, connection type, model,
 * protocol and version into text views. A click on the check button starts a
 * CheckFirmwareAsyncTask with the camera UID, the event handler and the waiting dialog. The task's
 * result comes back as a CHECK_FIRMWARE_EVENT message, and processCheckFirmwareMsg turns it into a
 * toast or an update prompt. Cancelling the waiting dialog cancels the running task.
 */
package com.selvenex.monitor.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.asyncTask.CheckFirmwareAsyncTask;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.CameraTypeDefine;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RetCode;

public class CameraStatusActivity extends SherlockActivity implements
		DialogInterface.OnCancelListener, View.OnClickListener {
	
	/**
	 * Fetched from the application object when the activity is constructed; here it is used only
	 * to send the firmware update request.
	 */
	private Component  mComponent  = MonitorApp.app().component();
	
	private CameraInfo mCameraInfo = null;
	private TextView   mtvRate72   = null;
	private TextView   mtvRate24   = null;
	private TextView   mtvRate1    = null;
	private TextView   mtvDelayTime= null;
	private TextView   mtvConnectMode = null;
	private TextView   mtvModel    = null;
	private TextView   mtvProtocol = null;
	private TextView   mtvSoftware = null;
	private Button     mCheckFirmwareBtn = null;
	
	private Handler    mEventHandler     = null;
	
	private ProgressDialog          mWaitingDlg= null;
	private CheckFirmwareAsyncTask  mCheckFirmwareTask = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_status);
		MonitorApp.app().addActivity(this);	
		
		// Must run before initUI, which reads mCameraInfo fields without a null check.
		mCameraInfo = CameraFrameActivity.getCameraInfo();
		
		initUI();	
		initEventHandler();
	}
		
	private void initUI() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.camera_setting_status_title));
		}
		
		// Each view is looked up and filled only once, guarded by its null field. Rates are stored
		// in hundredths of a percent, so a stored 9950 becomes 9950*1.0/100 = 99.5 and is shown as
		// "99.5%".
		if(mtvRate72 == null){
			mtvRate72 = (TextView) findViewById(R.id.camera_setting_rate72_content);
			mtvRate72.setText(String.valueOf(mCameraInfo.mRate72*1.0/100)+"%");
		}
		if(mtvRate24 == null){
			mtvRate24 = (TextView) findViewById(R.id.camera_setting_rate24_content);
			mtvRate24.setText(String.valueOf(mCameraInfo.mRate24*1.0/100)+"%");
		}
		if(mtvRate1 == null){
			mtvRate1 = (TextView) findViewById(R.id.camera_setting_rate1_content);
			mtvRate1.setText(String.valueOf(mCameraInfo.mRate1*1.0/100)+"%");
		}
		if(mtvDelayTime == null){
			mtvDelayTime = (TextView) findViewById(R.id.camera_setting_delay_content);
			// The delay is shown as the raw number followed by the common_million unit string.
			mtvDelayTime.setText(String.valueOf(mCameraInfo.mDelayTime)+getString(R.string.common_million));
		}
		if(mtvConnectMode == null){
			mtvConnectMode = (TextView) findViewById(R.id.camera_setting_connect_mode);
			String strConnectMode;
			// NAT types 1 and 2 have their own labels; every other value, including 0 and
			// negatives, falls to the third label.
			switch (mCameraInfo.miNatType) {
			case 1:
				strConnectMode = getString(R.string.camera_setting_connect_mode1);
				break;
			case 2:
				strConnectMode = getString(R.string.camera_setting_connect_mode2);
				break;
			default:
				strConnectMode = getString(R.string.camera_setting_connect_mode3);
				break;
			}
			
			mtvConnectMode.setText(strConnectMode);
		}
		if(mtvModel == null){
			mtvModel = (TextView) findViewById(R.id.camera_setting_model_content);
			mtvModel.setText(mCameraInfo.mModel);
		}
		if(mtvProtocol == null){
			mtvProtocol = (TextView) findViewById(R.id.camera_setting_protocol_content);
			mtvProtocol.setText(String.valueOf(mCameraInfo.mProtocol));
		}
		if(mtvSoftware == null){
			mtvSoftware = (TextView) findViewById(R.id.camera_setting_software_content);
			mtvSoftware.setText(String.valueOf(mCameraInfo.mVersion));
		}
		
		mCheckFirmwareBtn = (Button) findViewById(R.id.camera_setting_check_btn);
		// Only when the model string exactly equals RAY_PCCAM is the button hidden; no listener is
		// attached, so onClick never starts a check for that model.
		if (0 == mCameraInfo.mModel.compareTo(CameraTypeDefine.RAY_PCCAM)) {
			mCheckFirmwareBtn.setVisibility(View.GONE);
		}
		else {
			mCheckFirmwareBtn.setOnClickListener(this);
		}
		
		// This dialog is handed to each CheckFirmwareAsyncTask, and registering this activity as
		// its cancel listener routes a back-press cancel to onCancel.
		mWaitingDlg = new ProgressDialog(this);
		mWaitingDlg.setTitle(null);
		mWaitingDlg.setMessage(getString(R.string.check_firmware_tip));
		mWaitingDlg.setCanceledOnTouchOutside(false);
		mWaitingDlg.setOnCancelListener(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = false;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	private void initEventHandler() {
		mEventHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// result of the firmware check task
				if (msg.what == EventCode.CHECK_FIRMWARE_EVENT) {
					int nRetCode = msg.arg1;
					String url = null;
					// Only a non-negative code reads the "url" entry from the message bundle; a
					// negative code passes a null URL on.
					if (nRetCode >= 0) {
						url = msg.getData().getString("url");
					}
					CameraStatusActivity.this.processCheckFirmwareMsg(nRetCode, url);
				}
			}
			
		};
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// cancel(true) allows the task's worker thread to be interrupted; the isCancelled check
		// skips tasks already cancelled.
		if (mCheckFirmwareTask != null && !mCheckFirmwareTask.isCancelled()) {
			mCheckFirmwareTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.camera_setting_check_btn) {
			String strUID = mCameraInfo.mstrUID;
			
			// A new task is created per click because an AsyncTask instance can be executed only
			// once. The field keeps the latest task so onCancel cancels that one.
			mCheckFirmwareTask = new CheckFirmwareAsyncTask(mEventHandler, mWaitingDlg);
			mCheckFirmwareTask.execute(new String[]{strUID});
		}
	}
	
	/**
	 * RET_API_ERR shows a failure toast. A non-null empty URL means no update is needed. Any other
	 * case, including a null URL with another code, opens the update prompt.
	 */
	private void processCheckFirmwareMsg(int nRetCode, final String strUrl) {
		// -100: the firmware check failed
		if (RetCode.RET_API_ERR == nRetCode) {
			Toast.makeText(this, getString(R.string.check_firmware_failure), Toast.LENGTH_SHORT).show();
		}
		else if (strUrl != null && strUrl.isEmpty()) {
			Toast.makeText(this, getString(R.string.check_firmware_no_need), Toast.LENGTH_SHORT).show();
		}
		else {
			// The dialog cannot be dismissed without a button. Download sends the camera UID and
			// URL to the component and shows an updating toast. Cancel only closes the dialog.
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.check_firmware_title))
				.setMessage(getString(R.string.check_firmware_content))
				.setCancelable(false)
				.setPositiveButton(R.string.download_update_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						mComponent.updateFirmware(CameraStatusActivity.this.mCameraInfo.mstrUID, strUrl);
						Toast.makeText(CameraStatusActivity.this, getString(R.string.check_firmware_updating_tip), Toast.LENGTH_SHORT).show();
					}
					
				})
				.setNegativeButton(R.string.common_cancel, null)
				.show();
		}
	}
}
