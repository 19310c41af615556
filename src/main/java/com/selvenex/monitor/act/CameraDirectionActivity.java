/*
 * Lets the user set the camera's direction with two radio buttons. The starting choice comes from
 * mbDirection on the CameraInfo returned by CameraFrameActivity.getCameraInfo(). Each change sends
 * KEY_DIRECTION as FORWARD_DIRECTION or NEGATIVE_DIRECTION through Component.setCameraParameters
 * and stores the choice back in mbDirection.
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

public class CameraDirectionActivity extends SherlockActivity {
	/**
	 * Fetched when the activity object is constructed, before onCreate runs.
	 */
	private Component	mComponent		= MonitorApp.app().component();
	private CameraInfo	mCameraInfo		= null;
	private RadioGroup	mDirectionGroup	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera_direction);

		// Must be assigned before initUI, which reads mbDirection from this object.
		mCameraInfo = CameraFrameActivity.getCameraInfo();
		MonitorApp.app().addActivity(this);
		initUI();
	}

	private void initUI() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.camera_direction_title));
		}

		if (mDirectionGroup == null) {
			mDirectionGroup = (RadioGroup) findViewById(R.id.camera_direction_group);

			int resId = mCameraInfo.mbDirection ? R.id.camera_direction_radio_1
					: R.id.camera_direction_radio_2;

			// The saved state is checked before the listener is registered, so showing the screen
			// sends no parameter.
			mDirectionGroup.check(resId);

			mDirectionGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							String strValue = null;
							boolean bDirectionFlag = true;

							switch (checkedId) {
							case R.id.camera_direction_radio_1:
								strValue = "FORWARD_DIRECTION";
								bDirectionFlag = true;
								break;

							case R.id.camera_direction_radio_2:
								strValue = "NEGATIVE_DIRECTION";
								bDirectionFlag = false;
								break;

							// An id that is neither button returns early, so nothing is sent and
							// the flag is left unchanged.
							default:
								return;
							}

							mComponent.setCameraParameters(
									mCameraInfo.mstrUID, "KEY_DIRECTION",
									strValue);

							// The flag is updated after the request so the object matches the
							// choice made here; true means forward.
							mCameraInfo.mbDirection = bDirectionFlag;
						}
					});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
