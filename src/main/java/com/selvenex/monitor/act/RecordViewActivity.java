/*
 * Plays back a camera's recordings for one day, identified by the "uid", "year", "month", "day"
 * and "timestamp" extras. onCreate builds the Handler first, then registers a CameraEventReceiver
 * wired to it, then sets up the views. onResume starts an OpenRecordAsyncTask while no record
 * times are loaded and otherwise restarts playback. The handler routes OPEN_RECORD_CODE messages
 * to processOpenRecordResp, which parses the JSON list of start and end times into mlstRecordTime,
 * hands it to PlayerLayout and starts playback, or else shows a toast and finishes. Of the
 * CONNECT_CAMERA_CODE camera events, only RECORD_MAX_SIZE is acted on. mMutex guards mReceiver,
 * which is unregistered on Up, on Back or in onDestroy, and onDestroy also closes the camera
 * record.
 */
package com.selvenex.monitor.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.asyncTask.OpenRecordAsyncTask;
import com.selvenex.monitor.layout.CommandLayout;
import com.selvenex.monitor.layout.PlayerLayout;
import com.selvenex.monitor.struct.CameraConnectCode;
import com.selvenex.monitor.struct.CameraEventReceiver;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.Mutex;
import com.selvenex.monitor.struct.OpenRecordParams;
import com.selvenex.monitor.struct.RecordTime;
import com.selvenex.monitor.struct.RetCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordViewActivity extends SherlockActivity implements DialogInterface.OnCancelListener {

	private String mstrUID = null;
	private CameraEventReceiver mReceiver = null;
	/**
	 * Each path that unregisters the receiver also nulls it under this lock, so onDestroy can tell
	 * whether it is still registered.
	 */
	private Mutex mMutex = new Mutex();
	private int mCurrentYear = 0;
	private int mCurrentMonth = 0;
	private int mCurrentDay = 0;
	/**
	 * Passed to the player in record-play mode; 0 when the extra is absent.
	 */
	private long mAlarmTimestamp = 0;
	/**
	 * Empty means the list has not been loaded successfully; onResume uses its size to choose
	 * between opening the record and resuming playback.
	 */
	private ArrayList<RecordTime> mlstRecordTime = new ArrayList<RecordTime>();
	private PlayerLayout mVideoPlayLayout = null;
	private CommandLayout mCommandLayout = null;
	private ProgressDialog mWaitingDlg = null;
	private Handler mEventHandler = null;
	private OpenRecordAsyncTask mOpenRecordTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_record_view);
		MonitorApp.app().addActivity(this);
		
		Intent intent = this.getIntent();
		mstrUID = intent.getStringExtra("uid");
		mCurrentYear = intent.getIntExtra("year", 0);
		mCurrentMonth = intent.getIntExtra("month", 0);
		mCurrentDay = intent.getIntExtra("day", 0);
		mAlarmTimestamp = intent.getLongExtra("timestamp", 0);
		
		// The handler must exist before initEventReceiver, which builds the receiver around
		// mEventHandler.
		initEventHandler();
		
		initEventReceiver();
		
		// Initialize UI
		initUI();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean bRet = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				mMutex.lock();
				// Unregistered here and on Back; onDestroy unregisters it for the other ways out.
				this.unregisterReceiver(mReceiver);
				// Nulling it makes onDestroy skip a second unregister, which Android rejects with
				// IllegalArgumentException.
				mReceiver = null;
				mMutex.unlock();
				
				this.finish();
				bRet = false;
				break;
			default:
				bRet = super.onOptionsItemSelected(item);
				break;
		}
		return bRet;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release, and the method returns false for every key, including
		// Back.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			mMutex.lock();
			this.unregisterReceiver(mReceiver);
			mReceiver = null;
			mMutex.unlock();
			
			this.finish();
		}
		return false;
	}

	@Override
	protected void onPause() {
		// Playback stops whenever the screen leaves the foreground; onResume restarts it once
		// records are loaded.
		if(mVideoPlayLayout != null){	
			mVideoPlayLayout.stopLivePlay();
		}
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMutex.lock();
		if(mReceiver != null){
			this.unregisterReceiver(mReceiver);
		}
		mMutex.unlock();
		
		// Runs on every way out, after the receiver is gone, so no further camera events reach
		// this screen.
		MonitorApp.app().component().closeCameraRecord(mstrUID);
	}

	@Override
	protected void onResume() {
		// The first resume, and any resume before a successful parse, requests the record list;
		// later resumes only restart playback.
		if(mlstRecordTime.size() == 0){
			this.openRecord();
		}else{
			if(mVideoPlayLayout != null){
				mVideoPlayLayout.startLivePlay();
			}
		}
		
		super.onResume();
	}

	private void initEventReceiver(){
		mMutex.lock();
		IntentFilter filter = new IntentFilter(CameraEventReceiver.EVENT_RECEIVE);
		if(mReceiver == null){
			mReceiver = new CameraEventReceiver(mEventHandler);
		}
		this.registerReceiver(mReceiver, filter);
		mMutex.unlock();
	}

	private void initUI(){
		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			// Year, month and day are each followed by their localized unit string, without zero
			// padding, so a month of 7 appears as 7.
			final String strTitle = new StringBuilder(String.valueOf(mCurrentYear)).append(this.getString(R.string.common_year))
								.append(mCurrentMonth).append(this.getString(R.string.common_month))
								.append(mCurrentDay).append(this.getString(R.string.common_day))
								.toString();
			actionBar.setTitle(strTitle);
		}
		
		if(mWaitingDlg == null){
			mWaitingDlg = new ProgressDialog(this);
			mWaitingDlg.setTitle(null);
			mWaitingDlg.setMessage(this.getString(R.string.record_view_opening_tip));
			mWaitingDlg.setCanceledOnTouchOutside(false);
			mWaitingDlg.setOnCancelListener(this);
		}
		
		if(mVideoPlayLayout == null){
			mVideoPlayLayout = (PlayerLayout)this.findViewById(R.id.record_view_video_play_layout);
			// Switches the player to recorded playback anchored at the alarm timestamp.
			mVideoPlayLayout.setIsRecordPlay(true, mAlarmTimestamp);
		}
		
		if(mCommandLayout == null){
			mCommandLayout = (CommandLayout)this.findViewById(R.id.record_view_share_layout);
			mCommandLayout.setRecordVisible();
		}
	}
	
	private void initEventHandler(){
		if(mEventHandler == null){
			mEventHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// 10: open record response, 6: camera event
					if(EventCode.OPEN_RECORD_CODE == msg.what){
						Bundle data = msg.getData();
						if(data != null){
							// A message without a data bundle is dropped, so no toast or finish
							// happens for it.
							String strBuffer = msg.getData().getString("record");
							processOpenRecordResp(msg.arg1, strBuffer);
						}
					}else if(EventCode.CONNECT_CAMERA_CODE == msg.what){
						processCameraEvent(msg.arg1);
					}
				}
			};
		}
	}
	
	private void openRecord(){
		OpenRecordParams params = new OpenRecordParams(mstrUID, mCurrentYear, mCurrentMonth, mCurrentDay);
		// Each call replaces mOpenRecordTask, so onCancel always targets the latest request.
		mOpenRecordTask = new OpenRecordAsyncTask(null, mEventHandler);
		mOpenRecordTask.execute(params);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if(mOpenRecordTask != null 
		&& mOpenRecordTask.isCancelled() == false){
			mOpenRecordTask.cancel(true);
		}
	}
	
	private void processOpenRecordResp(int errCode, String strJson){
		// An API error or a null or empty JSON string shows a toast and closes the screen.
		if(RetCode.RET_API_ERR == errCode
		|| null == strJson
		|| true == strJson.isEmpty()){
			Toast.makeText(this, this.getString(R.string.record_view_open_failure_tip), Toast.LENGTH_SHORT).show();
			this.finish();
			
			return;
		}
		
		if(strJson != null){
			// A result of 0 also covers JSON that fails before "size" is read, since iSize then
			// stays 0.
			int recordSize = parseOpenRecordJson(strJson);
			if(recordSize <= 0){
				Toast.makeText(this, this.getString(R.string.record_view_open_failure_tip), Toast.LENGTH_SHORT).show();
				this.finish();
			}else{
				// The list is passed to PlayerLayout's static setter before playback starts.
				PlayerLayout.setRecordArray(mlstRecordTime);
				if(mVideoPlayLayout != null){
					mVideoPlayLayout.startLivePlay();
				}
			}
		}
	}
	
	private int parseOpenRecordJson(String strJson){
		int iSize = 0;
		// A reopened record list replaces the earlier one.
		mlstRecordTime.clear();
		try {
			JSONObject rootJson = new JSONObject(strJson);
			if(rootJson != null){
				// The returned count is this "size" value, while the loop follows the array
				// length, so "size" 2 with three entries yields three records and returns 2; a
				// parse error at the second of three entries returns 3 with one record stored.
				iSize = rootJson.getInt("size");
				if(iSize > 0){
					JSONArray arrayJson = rootJson.getJSONArray("array");
					if(arrayJson != null){
						for(int i = 0;i < arrayJson.length();i++){
							JSONObject recordJson = arrayJson.getJSONObject(i);
							// Times are read as int and widened to long.
							long lStartTime = recordJson.getInt("start");
							long lEndTime = recordJson.getInt("end");
							
							RecordTime record = new RecordTime(lStartTime, lEndTime);
							mlstRecordTime.add(record);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return iSize;
	}

	private void processCameraEvent(int errCode){
		// Any code other than RECORD_MAX_SIZE is ignored.
		switch (errCode) {
			// Record reached its maximum size
			case CameraConnectCode.RECORD_MAX_SIZE:
				processRecordMaxSizeEvent();
				break;
			default:
				break;
		}
	}
	
	private void processRecordMaxSizeEvent(){
		// The dialog cannot be cancelled, so the user must choose: OK stops playback and reloads
		// the record list, which replaces mlstRecordTime and restarts playback on success, while
		// Cancel closes the screen.
		new AlertDialog.Builder(this)
			.setTitle(null)
			.setMessage(this.getString(R.string.camera_frame_record_max_title))
			.setCancelable(false)
			.setPositiveButton(R.string.common_ok,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mVideoPlayLayout != null){	
							mVideoPlayLayout.stopLivePlay();
						}
						// Called directly, not through onResume, because the list is already
						// non-empty and onResume would only resume playback.
						openRecord();
					}
				}
			)
			.setNegativeButton(R.string.common_cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}
			)
			.show();
	}
	
}
