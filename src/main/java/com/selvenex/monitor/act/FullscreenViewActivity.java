/*
 * Hosts a PlayerLayout full screen and passes it the "record" flag and "timestamp" extra from the
 * launching intent, which default to false and 0. Playback starts in onResume and stops in
 * onPause, so it runs only while the activity is in the foreground.
 */
package com.selvenex.monitor.act;

import android.app.Activity;
import android.os.Bundle;

import com.selvenex.monitor.R;
import com.selvenex.monitor.layout.PlayerLayout;

public class FullscreenViewActivity extends Activity {
	
	private PlayerLayout	mVideoPlayLayout	= null;
	private boolean			mIsPlayingRecord	= false;
	private long			mlStartTimestamp	= 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_view_fullscreen);
		
		MonitorApp.app().addActivity(this);
		
		mIsPlayingRecord	= getIntent().getBooleanExtra("record", false);
		mlStartTimestamp	= getIntent().getLongExtra("timestamp", 0);
		
		initUI();
    }
	
	@Override
	protected void onResume() {
		if (null != mVideoPlayLayout) {
			mVideoPlayLayout.startLivePlay();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (null != mVideoPlayLayout) {
			mVideoPlayLayout.stopLivePlay();
		}
		super.onPause();
	}
	
	private void initUI() {
		
		// The null guard makes sure the layout is looked up and configured only once.
		if (null == mVideoPlayLayout) {
			mVideoPlayLayout	= (PlayerLayout)findViewById(R.id.fullscreen_view_surfaceview);
			mVideoPlayLayout.setLayoutStatus(true);
			mVideoPlayLayout.setIsRecordPlay(mIsPlayingRecord, mlStartTimestamp);
		}
	}

}
