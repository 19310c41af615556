/*
 * Lets the user type a numeric verification code for the phone number in
 * PhoneInputActivity.sstrInputPhone and submit it, or ask for the code again once a 60-second
 * countdown ends. Both actions build a RegOrResetParams from PhoneInputActivity.sbRegisterUser and
 * start a RegOrResetAsyncTask. Each task is given the shared waiting dialog and mEventHandler. The
 * handler turns result messages into toasts, or opens PasswordInputActivity when the check
 * succeeds. Cancelling the waiting dialog cancels the running task, and onDestroy stops the
 * countdown.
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
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.asyncTask.RegOrResetAsyncTask;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RegOrResetParams;
import com.selvenex.monitor.struct.RetCode;

/**
 * Serves as the click listener for both buttons and as the cancel listener of the waiting dialog.
 */
public class VerifyCodeInputActivity extends SherlockActivity implements View.OnClickListener, DialogInterface.OnCancelListener{
	
	private TextView mTipTextView = null;
	private EditText mVerifyCodeEdit = null;
	private Button mResendBtn = null;
	private Button mNextBtn = null;
	
	private Handler mEventHandler = null;
	private ProgressDialog mWaitingDlg = null;
	/**
	 * Holds only the most recently started task, so onCancel can stop it. Each click replaces it.
	 */
	private RegOrResetAsyncTask mRegAsyncTask = null;
	
	/**
	 * Seconds left before resend is enabled. initUI reads it and post-decrements it, and mRunnable
	 * does the same on each tick.
	 */
	private int mMaxTimeSecond = 60;
	private Runnable mRunnable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 显示SherlockActionBar
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_verifycode);
		MonitorApp.app().addActivity(this);
		
		// Must run before initUI, because initUI posts the countdown runnable on mEventHandler. In
		// the reverse order that post would hit a null handler.
		initEventHandler();
		initUI();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				finish();
				return false;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick, so the runnable cannot update the button after the
		// activity is destroyed.
		mEventHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	private void initUI(){
		// 设置标题
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.register_phone_input_title));
		}
		
		if(mTipTextView == null){
			mTipTextView = (TextView) findViewById(R.id.register_verifycode_title);
			String strTip = getString(R.string.register_verify_code_tip1)
								+ PhoneInputActivity.sstrInputPhone
								+ getString(R.string.register_verify_code_tip2);
			mTipTextView.setText(strTip);
		}
		
		if(mVerifyCodeEdit == null){
			mVerifyCodeEdit = (EditText) findViewById(R.id.register_verifycode_edittext);
			// The length filter caps input at six characters and the key listener accepts only
			// digits, so the field holds at most six digits.
			InputFilter[] filters = {new InputFilter.LengthFilter(6)};
			mVerifyCodeEdit.setFilters(filters);
			mVerifyCodeEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		}
		
		if(mResendBtn == null){
			mResendBtn = (Button) findViewById(R.id.register_verifycode_resend_btn);
			String strTip = getString(R.string.register_verify_code_resend_tip);
			// Shows the starting value and then post-decrements it. With 60, the button reads (60)
			// and mMaxTimeSecond is 59 before the first tick.
			strTip = strTip + "(" + mMaxTimeSecond-- + ")";
			mResendBtn.setText(strTip);
			mResendBtn.setOnClickListener(this);
			// Resend stays disabled until the countdown reaches zero.
			mResendBtn.setEnabled(false);
			
			// countdown once per second until resend is allowed
			mRunnable = new Runnable() {
				@Override
				public void run() {
					String strTip = getString(R.string.register_verify_code_resend_tip);
					// Trace from 59: each tick shows the current value, then decrements and
					// reposts. So the ticks at 1 s through 59 s show 59 down to 1. The tick at 60
					// s sees 0, restores the plain text and enables the button without reposting.
					if(0 < mMaxTimeSecond){
						mResendBtn.setText(strTip + "(" + mMaxTimeSecond-- + ")");
						mEventHandler.postDelayed(this, 1000);
					}else{
						mResendBtn.setText(strTip);
						mResendBtn.setEnabled(true);
					}
				}
			};
			// The first tick comes one second after setup; the runnable reposts every later tick
			// itself.
			mEventHandler.postDelayed(mRunnable, 1000);
		}
		
		if(mNextBtn == null){
			mNextBtn = (Button) findViewById(R.id.register_verifycode_next_btn);
			mNextBtn.setOnClickListener(this);
		}
		
		// A single dialog is created here and handed to every task this activity starts.
		if(mWaitingDlg == null){
			mWaitingDlg = new ProgressDialog(this);
			mWaitingDlg.setTitle(null);
			mWaitingDlg.setMessage(getString(R.string.login_logining_text));
			// Touching outside cannot dismiss it, so only a cancel such as the back key ends it
			// early and triggers onCancel.
			mWaitingDlg.setCanceledOnTouchOutside(false);
			mWaitingDlg.setOnCancelListener(this);
		}
		
	}
	
	private void initEventHandler(){
		if(mEventHandler == null){
			// The handler is built during onCreate on the main thread, so handleMessage runs on
			// the UI thread and may show toasts and start activities.
			mEventHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					// 14: verify code check result, 13: verify code request result
					if(msg.what == EventCode.VERIFY_CHECK_CODE){
						// arg1 carries the result code. Codes not listed fall to default and give
						// no feedback.
						switch(msg.arg1){
							case RetCode.RET_API_NO_ERR:
								processCheckVerifyCodeSuccess();
								break;
							case -1:
								processNetworkError();
								break;
							case -2:
								processVerifyCodeError();
								break;
							default:
								break;
						}
					}else if(msg.what == EventCode.REGISTER_CODE){
						// The request result uses the same scheme plus a -3 case, whose message
						// depends on PhoneInputActivity.sbRegisterUser.
						switch(msg.arg1){
							case RetCode.RET_API_NO_ERR:
								processGetVerifyCodeSuccess();
								break;
							case -1:
								processNetworkError();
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
		switch(v.getId()){
			case R.id.register_verifycode_resend_btn:
				clickResendButton();
				break;
			case R.id.register_verifycode_next_btn:
				clickNextButton();
				break;
			default:
				break;
		}
	}

	private void clickNextButton() {
		String strVerifyCode = mVerifyCodeEdit.getText().toString();
		// An empty field only shows a toast and sends nothing. A code shorter than six digits is
		// still submitted.
		if(null == strVerifyCode || 0 == strVerifyCode.length()){
			Toast.makeText(this, getString(R.string.register_verify_code_input_err), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Passes 2 with the typed code, while resend passes 1 with the phone number. Both read the
		// same flag from PhoneInputActivity.
		RegOrResetParams params = new RegOrResetParams(PhoneInputActivity.sbRegisterUser, 2, strVerifyCode);
		// Overwrites any earlier task reference, so onCancel can reach only the newest task.
		mRegAsyncTask = new RegOrResetAsyncTask(this, mWaitingDlg, mEventHandler);
		mRegAsyncTask.execute(params);
	}

	private void clickResendButton() {
		RegOrResetParams params = new RegOrResetParams(PhoneInputActivity.sbRegisterUser, 1, PhoneInputActivity.sstrInputPhone);
		mRegAsyncTask = new RegOrResetAsyncTask(this, mWaitingDlg, mEventHandler);
		mRegAsyncTask.execute(params);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Does nothing if no task has started yet or the task is already cancelled. cancel(true)
		// also asks to interrupt the background work.
		if(null != mRegAsyncTask){
			if(!mRegAsyncTask.isCancelled()){
				mRegAsyncTask.cancel(true);
			}
		}
	}
	
	private void processCheckVerifyCodeSuccess(){
		Intent intent = new Intent();
		intent.setClass(this, PasswordInputActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so pressing back on the password
		// screen does not come back here.
		finish();
	}
	
	private void processNetworkError(){
		Toast.makeText(this, getString(R.string.common_network_error_tip), Toast.LENGTH_SHORT).show();
	}
	
	private void processVerifyCodeError(){
		Toast.makeText(this, getString(R.string.register_verify_code_err_tip), Toast.LENGTH_SHORT).show();
	}
	
	private void processGetVerifyCodeSuccess(){
		Toast.makeText(this, getString(R.string.register_resend_verify_code), Toast.LENGTH_SHORT).show();
	}
	
	private void processPhoneFormateError(){
		Toast.makeText(this, getString(R.string.register_phone_format_err_tip), Toast.LENGTH_SHORT).show();
	}
	
	private void processUserAvailabilityError(){
		String strTip = "";
		// Picks the message from PhoneInputActivity.sbRegisterUser. If true, it shows the
		// user-exists text; if false, the user-not-exists text.
		if(PhoneInputActivity.sbRegisterUser){
			strTip = getString(R.string.register_user_exist_tip);
		}else{
			strTip = getString(R.string.register_user_not_exist_tip);
		}
		Toast.makeText(this, strTip, Toast.LENGTH_SHORT).show();
	}

}
