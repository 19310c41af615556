/*
 * Collects a phone number for either registering a new user or resetting a password, chosen by the
 * "reg" extra, and submits it through a RegOrResetAsyncTask. Tapping Next checks only that the
 * field is non-empty, then hands the task the params, the waiting dialog and the handler. The
 * handler acts only on REGISTER_CODE messages and dispatches on arg1: success opens
 * VerifyCodeInputActivity and finishes this screen, while -1, -2 and -3 show network, format or
 * user-availability toasts. Cancelling the waiting dialog cancels the running task. The mode flag
 * and the entered number are static, so they persist across instances and prefill the field when
 * the screen is created again.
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

public class PhoneInputActivity extends SherlockActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

	/**
	 * True means registering a new user and false means changing a password, as
	 * processUserAvailabilityError shows; onCreate overwrites it on every launch.
	 */
	public static boolean sbRegisterUser = false;
	public static String sstrInputPhone = "";
	private EditText mInputPhoneEdit = null;
	private Button mNextBtn = null;
	private Handler mEventHandler = null;
	private ProgressDialog mWaitingDlg = null;
	private RegOrResetAsyncTask mRegAsyncTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_input_phone);
		MonitorApp.app().addActivity(this);
		
		Intent intent = this.getIntent();
		// A launch without the "reg" extra is treated as registration.
		sbRegisterUser = intent.getBooleanExtra("reg", true);
		
		initUI();
		initEventHandler();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean bRet = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes this screen instead of navigating to a parent activity.
				this.finish();
				bRet = false;
				break;
			default:
				bRet = super.onOptionsItemSelected(item);
				break;
		}
		return bRet;
	}

	private void initUI(){
		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			actionBar.setTitle(this.getString(R.string.register_phone_input_title));
		}
		
		if(mInputPhoneEdit == null){
			mInputPhoneEdit = (EditText)this.findViewById(R.id.register_phone_edittext);
			// Because sstrInputPhone is static, the last number typed, even one that failed,
			// reappears here on the next launch.
			mInputPhoneEdit.setText(sstrInputPhone);
			// Set phone length limit
			InputFilter[] filters = { new InputFilter.LengthFilter(11) };
			mInputPhoneEdit.setFilters(filters);
			// Set phone input digit
			mInputPhoneEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		}
		
		if(mNextBtn == null){
			mNextBtn = (Button)this.findViewById(R.id.register_phone_next_btn);
			mNextBtn.setOnClickListener(this);
		}
		
		if(mWaitingDlg == null){
			mWaitingDlg = new ProgressDialog(this);
			mWaitingDlg.setTitle(null);
			mWaitingDlg.setMessage(this.getString(R.string.login_logining_text));
			// Touching outside cannot dismiss the dialog, but a back-key cancel still reaches
			// onCancel through the listener set next.
			mWaitingDlg.setCanceledOnTouchOutside(false);
			mWaitingDlg.setOnCancelListener(this);
		}
	}

	private void initEventHandler(){
		if(mEventHandler == null){
			mEventHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Messages with another what value, and unknown arg1 codes, are ignored.
					if(msg.what == EventCode.REGISTER_CODE){
						switch (msg.arg1) {
							case -1:
								processNetworkError();
								break;
							case RetCode.RET_API_NO_ERR:
								processGetVerifyCodeSuccess();
								break;
							case -2:
								processPhoneFormateError();
								break;
							case -3:
								processUserAvailabilityError();
								break;
							default:
								break;
						}
					}
				}
			};
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.register_phone_next_btn){
			clickNextButton();
		}
	}
	
	private void clickNextButton(){
		// The static copy is overwritten before validation, so even an empty entry replaces the
		// remembered number.
		sstrInputPhone = mInputPhoneEdit.getText().toString();
		// Only emptiness is checked locally; format problems are reported later through the
		// handler's -2 case.
		if(sstrInputPhone == null || sstrInputPhone.length() == 0){
			Toast.makeText(this, this.getString(R.string.register_phone_error_tip), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Send phone number to server
		RegOrResetParams params = new RegOrResetParams(sbRegisterUser, 1, sstrInputPhone);
		// Each tap builds a new task, and mRegAsyncTask keeps only the latest, which is the one
		// onCancel stops.
		mRegAsyncTask = new RegOrResetAsyncTask(this, mWaitingDlg, mEventHandler);
		mRegAsyncTask.execute(params);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancel the async task which try to get verify code from server  
		if(mRegAsyncTask != null 
		&& mRegAsyncTask.isCancelled() == false){
			mRegAsyncTask.cancel(true);
		}
	}

	private void processGetVerifyCodeSuccess(){
		Intent intent = new Intent();
		intent.setClass(this, VerifyCodeInputActivity.class);
		
		this.startActivity(intent);
		// Finishing here means Back from the verify-code screen does not return to this input
		// screen.
		this.finish();
	}

	private void processNetworkError(){
		Toast.makeText(this, this.getString(R.string.common_network_error_tip), Toast.LENGTH_SHORT).show();
	}

	private void processPhoneFormateError(){
		Toast.makeText(this, this.getString(R.string.register_phone_format_err_tip), Toast.LENGTH_SHORT).show();
	}

	private void processUserAvailabilityError(){
		String strTip = "";
		// The same -3 code means opposite things depending on the mode flag.
		if(sbRegisterUser){
			// Register new user, but the phone number has registered
			strTip = this.getString(R.string.register_user_exist_tip);
		}else{
			// Modify user password, but the phone number has not registered
			strTip = this.getString(R.string.register_user_not_exist_tip);
		}
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

}
