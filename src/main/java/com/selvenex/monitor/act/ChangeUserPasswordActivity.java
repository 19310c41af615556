/*
 * Lets the user change the stored account password. Three input fields are limited to 16
 * characters from a fixed character set. Pressing Done reads the stored LocaleConfiguration and
 * checks the old password against mstrPassword, requires at least 6 characters in the new one and
 * requires a matching confirmation. Only when component.changePassword returns RET_API_NO_ERR is
 * the new password written back to the configuration and the activity finished.
 */
package com.selvenex.monitor.act;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.ConfigMgr;
import com.selvenex.monitor.struct.LocaleConfiguration;
import com.selvenex.monitor.struct.RetCode;

public class ChangeUserPasswordActivity extends SherlockActivity {
	
	private EditText  mOrigEditText   = null;
	private EditText  mPasswordEdit   = null;
	private EditText  mComfirePwdEdit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_password);
		MonitorApp.app().addActivity(this);
		
		initUI();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// item id 2: done
		menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.common_finish)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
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
		
		// Both handled cases fall through to super's result instead of returning true themselves.
		return super.onOptionsItemSelected(item);
	}
		
	private void initUI() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.real_play_menu_password));
		}
		
		// The same length filter and key listener go on all three fields. The listener accepts
		// only characters listed in strInputFormat, so a space, for example, cannot be typed.
		InputFilter[] filters = {new InputFilter.LengthFilter(16)};
		String strInputFormat = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@.!#$%&'*+-/=?^_`{|}~";
		
		if (mOrigEditText == null) {
			mOrigEditText = (EditText) findViewById(R.id.personal_pwd_change_pwd_orig_edit);
			mOrigEditText.setFilters(filters);
			mOrigEditText.setKeyListener(DigitsKeyListener.getInstance(strInputFormat));
		}
		if (mPasswordEdit == null) {
			mPasswordEdit = (EditText) findViewById(R.id.personal_pwd_change_pwd_edit);
			mPasswordEdit.setFilters(filters);
			mPasswordEdit.setKeyListener(DigitsKeyListener.getInstance(strInputFormat));
		}
		if (mComfirePwdEdit == null) {
			mComfirePwdEdit = (EditText) findViewById(R.id.personal_pwd_change_comfire_pwd_edit);
			mComfirePwdEdit.setFilters(filters);
			mComfirePwdEdit.setKeyListener(DigitsKeyListener.getInstance(strInputFormat));
		}
	}
	
	private void clickDoneButton() {
		LocaleConfiguration config = new LocaleConfiguration();
		// The configuration is read fresh on every press, so the check uses the currently stored
		// password.
		ConfigMgr.readConfiguration(ChangeUserPasswordActivity.this, config);
		
		String strOrigPwd = mOrigEditText.getText().toString();
		// compareTo is exact and case-sensitive: "Abc123" does not match a stored "abc123".
		if (strOrigPwd == null || strOrigPwd.compareTo(config.mstrPassword) != 0) {
			Toast.makeText(this, getString(R.string.personal_password_orig_error), Toast.LENGTH_SHORT).show();
			return ;
		}
		
		String strPassword = mPasswordEdit.getText().toString();
		// Together with the 16-character filter, a new password must be 6 to 16 characters long.
		if (strPassword == null || 6 > strPassword.length()) {
			Toast.makeText(this, getString(R.string.camera_change_password_error), Toast.LENGTH_SHORT).show();
			return ;
		}
		
		String strComfirePwd = mComfirePwdEdit.getText().toString();
		// Confirmation must equal the new password character for character: "abc123" against
		// "abc124" is rejected.
		if (strComfirePwd == null || 6 > strComfirePwd.length() || strComfirePwd.compareTo(strPassword) != 0) {
			Toast.makeText(this, getString(R.string.camera_change_password_comfire_error), Toast.LENGTH_SHORT).show();
			return ;
		}
		
		Component component = MonitorApp.app().component();
		// The configuration is updated only after the component accepts the change, so a failed
		// change leaves the stored password as it was.
		if (component.changePassword(strPassword) == RetCode.RET_API_NO_ERR) {
			config.mstrPassword = strPassword;
			ConfigMgr.writeConfiguration(this, config);
			
			Toast.makeText(this, getString(R.string.personal_password_change_success), Toast.LENGTH_SHORT).show();
			finish();
		}
		else {
			Toast.makeText(this, getString(R.string.personal_password_change_failure), Toast.LENGTH_SHORT).show();
		}
	}
}
