/*
 * Changes a camera's password. The new password is typed twice, and both fields must be non-empty
 * and equal. cameraChangePassword is then called directly for the UID passed in the "uid" extra. A
 * result of 0 shows a success toast and closes the screen; any other result keeps the screen open
 * so the user can try again.
 */
package com.selvenex.monitor.act;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.struct.RetCode;

public class CameraPasswordActivity extends SherlockActivity {
	private String	mstrUID				= null;
	private EditText	mPasswordEdit		= null;
	private EditText	mComfirePwdEdit	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_camera_password);
		MonitorApp.app().addActivity(this);

		// May be null if the caller supplied no "uid" extra; it is passed on unchanged.
		mstrUID = getIntent().getStringExtra("uid");
		initUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The id 2 given here is the one matched in onOptionsItemSelected to trigger the save.
		MenuItem doneItem = menu.add(Menu.NONE, 2, Menu.NONE,
				getString(R.string.common_finish));
		doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
				| MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			clickDoneButton();
			break;

		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		// After a handled item the call still falls through to super.
		return super.onOptionsItemSelected(item);
	}

	private void initUI() {
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.camera_password_title));
		}

		if (mPasswordEdit == null) {
			mPasswordEdit = (EditText) findViewById(R.id.camera_password_edit);
		}

		if (mComfirePwdEdit == null) {
			mComfirePwdEdit = (EditText) findViewById(R.id.camera_password_comfire_edit);
		}
	}

	private void clickDoneButton() {
		String strPassword = mPasswordEdit.getText().toString();
		// An empty first field stops here with an error toast before the confirmation is read.
		if (strPassword == null || strPassword.length() == 0) {
			Toast.makeText(this,
					getString(R.string.camera_change_password_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String strComfirePwd = mComfirePwdEdit.getText().toString();
		if (strComfirePwd == null || strComfirePwd.length() == 0
				|| strComfirePwd.compareTo(strPassword) != 0) {
			Toast.makeText(
					this,
					getString(R.string.camera_change_password_comfire_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Only a return of 0 counts as success; every other value shows the failure toast.
		if (MonitorApp.app().component().cameraChangePassword(mstrUID, strPassword) == RetCode.RET_API_NO_ERR) {
			Toast.makeText(this,
					getString(R.string.camera_password_success_tip),
					Toast.LENGTH_SHORT).show();

			finish();
		} else {
			Toast.makeText(this,
					getString(R.string.camera_password_failure_tip),
					Toast.LENGTH_SHORT).show();
		}
	}
}
