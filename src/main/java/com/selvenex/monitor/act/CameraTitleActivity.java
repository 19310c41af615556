/*
 * Lets the user rename a camera whose current title and UID arrive as the intent extras "title"
 * and "uid". The edit box is prefilled, and the Save action enables on the first edit. Save runs a
 * ModifyTitleAsyncTask, and its result returns to mEventHandler as MODIFY_CAMERA_TITLE_CODE. On
 * success the activity returns RESULT_OK with the new title in the "title" extra and finishes. On
 * failure it shows a toast and stays open, and Up returns RESULT_CANCELED.
 */
package com.selvenex.monitor.act;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.asyncTask.ModifyTitleAsyncTask;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.ModifyCameraTitleParams;

public class CameraTitleActivity extends SherlockActivity implements
		DialogInterface.OnCancelListener {
	public static final int MODIFY_TITLE = 0;
	
	/**
	 * processModifyTitleresp treats an arg1 equal to RET_OK as success; every other value counts
	 * as a failure.
	 */
	public static final int RET_OK    = 0;
	public static final int RET_CANCLE= -1;
	
	private String mstrTitle = null;
	private String mstrUID   = null;
	
	private MenuItem mSaveItem = null;
	private EditText mTitleEdit= null;
	
	private Handler  mEventHandler = null;
	
	private ProgressDialog   mWaitingDlg = null;
	private ModifyTitleAsyncTask mModifyTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_camera_title);
		MonitorApp.app().addActivity(this);
		
		mstrTitle = getIntent().getStringExtra("title");
		mstrUID   = getIntent().getStringExtra("uid");
		
		initEventHandler();
		initUI();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// item id 2: save
		mSaveItem = menu.add(Menu.NONE, 2, Menu.NONE, this.getString(R.string.common_save));		
		mSaveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		mSaveItem.setEnabled(false);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {	
		case 2:
			clickSaveButton();
			handled = false;
			break;
		case android.R.id.home:
		{
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			
			finish();
			handled = false;
			break;
		}
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	private void initUI() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.camera_rename_title));
		}
		
		if (mTitleEdit == null) {
			mTitleEdit = (EditText) findViewById(R.id.camera_title_edit);
			// The prefill happens before the TextWatcher is attached, so it does not enable Save.
			if (mstrTitle != null) {
				mTitleEdit.setText(mstrTitle);
			}
			
			mTitleEdit.addTextChangedListener(new TextWatcher() {


				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				
				}

				@Override
				public void afterTextChanged(Editable s) {
					// mSaveItem may still be null if text changes before the options menu has been
					// created.
					if(mSaveItem != null && mSaveItem.isEnabled() == false) {
						mSaveItem.setEnabled(true);
					}
				}
				
			});
		}
		
		if (mWaitingDlg == null) {
			mWaitingDlg = new ProgressDialog(this);
			mWaitingDlg.setTitle(null);
			// An empty message leaves the dialog with only its spinner.
			mWaitingDlg.setMessage("");
			mWaitingDlg.setCanceledOnTouchOutside(false);
			mWaitingDlg.setOnCancelListener(this);
		}
	}
	
	private void initEventHandler() {
		if (mEventHandler == null) {
			mEventHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					switch (msg.what) {
						// result of the modify title task
						case EventCode.MODIFY_CAMERA_TITLE_CODE:
						{	
							// The task returns the saved title under "title" and the result code
							// in arg1.
							String strTitle = msg.getData().getString("title");
							CameraTitleActivity.this.processModifyTitleresp(msg.arg1, strTitle);
							break;
						}
						default:
							break;
					}
				}
				
			};
		}
	}
	
	private void processModifyTitleresp(int errCode, final String newTitle) {
		switch (errCode) {
		case RET_OK:
		{
			Intent intent = new Intent();
			// The caller reads the new name from the "title" extra of the result.
			intent.putExtra("title", newTitle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		default:
			Toast.makeText(this, getString(R.string.camera_rename_failure_tip), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	private void clickSaveButton() {
		String strTitle = mTitleEdit.getText().toString();
		// Only a zero-length title is rejected here; a title of only spaces has length above 0 and
		// is sent.
		if (strTitle == null || strTitle.length() == 0) {
			Toast.makeText(this, getString(R.string.camera_rename_empty_tip), Toast.LENGTH_SHORT).show();
		}
		else {
			ModifyCameraTitleParams params = new ModifyCameraTitleParams(mstrUID, strTitle);
			// A fresh task is built per save, and the field keeps it so onCancel can stop the
			// current request when the dialog is cancelled.
			mModifyTask = new ModifyTitleAsyncTask(this, mWaitingDlg, mEventHandler);
			mModifyTask.execute(new ModifyCameraTitleParams[]{params});
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mModifyTask != null && !mModifyTask.isCancelled()) {
			mModifyTask.cancel(true);
		}
	}
}
