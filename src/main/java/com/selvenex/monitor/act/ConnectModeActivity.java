/*
 * Shows the connection mode held in the static CameraInfo.CONNECT_MODE as one of five radio
 * buttons, where values 1 to 4 map to buttons 2 to 5 and any other value maps to button 1.
 * Selecting a button sends the matching mode number to the component and stores it back in
 * CONNECT_MODE. Other code reading that static field then sees the choice.
 */
package com.selvenex.monitor.act;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.CameraInfo;

public class ConnectModeActivity extends SherlockActivity {

	/**
	 * Fetched once from the application object when the activity is constructed.
	 */
	private Component  mComponent = MonitorApp.app().component();
	
	private RadioGroup mModeGroup = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_mode);
		MonitorApp.app().addActivity(this);
		
		initUI();
	}
	
	private void initUI() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.camera_setting_connect_mode_title));
		}
		
		if (mModeGroup == null) {
			mModeGroup = (RadioGroup) findViewById(R.id.connect_mode_group);
			
			// Defaults to the first button, so CONNECT_MODE 0 or any value outside 1 to 4 shows
			// radio 1.
			int nConnectModeID = R.id.connect_mode_radio_1;
			switch (CameraInfo.CONNECT_MODE) {
			case 1:
				nConnectModeID = R.id.connect_mode_radio_2;
				break;

			case 2:
				nConnectModeID = R.id.connect_mode_radio_3;
				break;

			case 3:
				nConnectModeID = R.id.connect_mode_radio_4;
				break;

			case 4:
				nConnectModeID = R.id.connect_mode_radio_5;
				break;
			}
			
			// The initial check is made before the listener is attached, so opening the screen
			// does not call setConnectMode.
			mModeGroup.check(nConnectModeID);
			mModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// radio_1, or any id not listed, maps to mode 0.
					int nSelectMode = 0;
					switch (checkedId) {
					case R.id.connect_mode_radio_2:
						nSelectMode = 1;
						break;

					case R.id.connect_mode_radio_3:
						nSelectMode = 2;
						break;
						
					case R.id.connect_mode_radio_4:
						nSelectMode = 3;
						break;
						
					case R.id.connect_mode_radio_5:
						nSelectMode = 4;
						break;
					}
					
					// The component is told first, then the static field is updated so reopening
					// this screen shows the new choice.
					ConnectModeActivity.this.mComponent.setConnectMode(nSelectMode);
					CameraInfo.CONNECT_MODE = nSelectMode;
				}
				
			});
		}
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
}
