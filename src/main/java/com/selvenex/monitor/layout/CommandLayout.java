/*
 * A camera control panel that moves between three modes: PTZ arrows, zoom and presets; photo
 * share; and record share. Arrow and zoom buttons send a movement command while held and a stop
 * command on release. Checking a preset radio button loads that preset, and long-pressing it saves
 * the current position. A snapshot, or a hold-to-record session, produces a file that is announced
 * to the media scanner and handed to ShareToActivity. Camera state is read from
 * CameraFrameActivity's static camera info when the view is built and again on each update().
 */
package com.selvenex.monitor.layout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.CameraFrameActivity;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.act.ShareToActivity;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.CameraInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommandLayout extends FrameLayout implements 
	View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnLongClickListener, View.OnTouchListener {

	/**
	 * update() shows the PTZ controls only when mIsCardCamera differs from this value.
	 */
	private static int CARD_CAMERA = 0;
	
	/**
	 * Command codes passed to cameraPreset. Direction and zoom codes are sent on press, PTZ_STOP
	 * on release, and the preset codes carry a slot number from 1 to 4.
	 */
	private static int PTZ_UP = 10;
	private static int PTZ_DOWN = 11;
	private static int PTZ_LEFT = 12;
	private static int PTZ_RIGHT = 13;
	private static int PTZ_STOP = 14;
	private static int PTZ_ZOOMIN = 17;
	private static int PTZ_ZOOMOUT = 18;
	private static int PTZ_SAVEPRESET = 15;
	private static int PTZ_LOADPRESET = 16;
	
	/**
	 * HH is the 24-hour clock, so a morning and an afternoon capture at the same clock time get
	 * different timestamps.
	 */
	private static String TIMESTAMP_FORMAT = "yyyyMMddHHmmss";
	/**
	 * Record progress counts roughly in milliseconds. The bar's maximum is 30000, so recording
	 * stops after about 30 s, and a hold shorter than 4000 discards the file.
	 */
	private static int MAX_RECORD_SHARE_TIME = 30000;
	private static int MIN_RECORD_SHARE_TIME = 4000;
	private Context mContext = null;
	/**
	 * Field initializers run before the constructor body, so the component is ready when initView
	 * binds listeners.
	 */
	private Component mComponent = MonitorApp.app().component();
	private CameraInfo mCameraInfo = null;
	private String mstrUID = null;
	//ptz layout
	private RelativeLayout mPTZLayout = null;
	private RadioGroup mPresetGroup = null;
	private RadioButton mPreset1 = null;
	private RadioButton mPreset2 = null;
	private RadioButton mPreset3 = null;
	private RadioButton mPreset4 = null;
	private Button mUpButton = null;
	private Button mDownButton = null;
	private Button mLeftButton = null;
	private Button mRightButton = null;
	private Button mSwitchPhotoShareBtn = null;
	
	private LinearLayout mZoomLayout = null;
	private Button mZoomInButton = null;
	private Button mZoomOutButton = null;
	
	//photo share layout
	private RelativeLayout mPhotoShareLayout = null;
	private Button mPhotoBackBtn = null;
	private Button mSnapshotBtn = null;
	private Button mSwitchRecordBtn = null;
	
	//record share layout
	private RelativeLayout mRecordShareLayout = null;
	private ProgressBar mRecordProgressBar = null;
	private Button mRecordBtn = null;
	private Button mSwitchSnapshotBtn = null;
	private Handler mRecordHandler = null;
	private Runnable mRunnable = null;
	
	public CommandLayout(Context context) {
		super(context);

		mContext = context;
		initView(context);
	}

	public CommandLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		initView(context);
	}
	
	public CommandLayout(Context context, AttributeSet attrs, int defStyle) {
	     super(context, attrs, defStyle);
	     
		mContext = context;
	    initView(context);
	}	 
	
	/**
	 * Every constructor calls this. It inflates the panel into this view and binds all listeners.
	 * CameraFrameActivity.getCameraInfo() must be non-null when the view is built, because its UID
	 * is read here.
	 */
	private void initView(Context context){
		
		//inflate main layout
		inflate(context,R.layout.layout_camera_command,this);
		
		// Reading the UID here lets PTZ commands work before update() is first called.
		mCameraInfo = CameraFrameActivity.getCameraInfo();
		mstrUID = mCameraInfo.mstrUID;
		
		if( mPTZLayout == null ){
			
			mPTZLayout = (RelativeLayout)findViewById(R.id.layout_camera_ptz);
		}
		if( mZoomLayout == null ){
			
			mZoomLayout = (LinearLayout)findViewById(R.id.layout_camera_zoom);
		}
		if( mPresetGroup == null ){
			
			mPresetGroup = (RadioGroup)findViewById(R.id.real_fragment_preset_layout);
			// Checking a preset loads it; the long-press listeners below save to it.
			mPresetGroup.setOnCheckedChangeListener(this);
		}
		if( mPreset1 == null ){
			
			mPreset1 = (RadioButton)findViewById(R.id.real_fragment_preset_first);
			mPreset1.setOnLongClickListener(this);
		}
		if( mPreset2 == null ){
			
			mPreset2 = (RadioButton)findViewById(R.id.real_fragment_preset_second);
			mPreset2.setOnLongClickListener(this);
		}
		if( mPreset3 == null ){
			
			mPreset3 = (RadioButton)findViewById(R.id.real_fragment_preset_third);
			mPreset3.setOnLongClickListener(this);
		}
		if( mPreset4 == null ){
			
			mPreset4 = (RadioButton)findViewById(R.id.real_fragment_preset_fourth);
			mPreset4.setOnLongClickListener(this);
		}
		if( mUpButton == null ){
			
			mUpButton = (Button)findViewById(R.id.real_fragment_up_btn);
			// Arrow and zoom buttons use touch rather than click, so the camera keeps moving for
			// as long as the button is held.
			mUpButton.setOnTouchListener(this);
		}
		if( mDownButton == null ){
		
			mDownButton = (Button)findViewById(R.id.real_fragment_down_btn);
			mDownButton.setOnTouchListener(this);
		}
		if( mLeftButton == null ){
		
			mLeftButton = (Button)findViewById(R.id.real_fragment_left_btn);
			mLeftButton.setOnTouchListener(this);
		}
		if( mRightButton == null ){
			
			mRightButton = (Button)findViewById(R.id.real_fragment_right_btn);
			mRightButton.setOnTouchListener(this);
		}
		if( mZoomInButton == null ){
		
			mZoomInButton = (Button)findViewById(R.id.camera_zoom_in_btn);
			mZoomInButton.setOnTouchListener(this);
		}
		if( mZoomOutButton == null ){
		
			mZoomOutButton = (Button)findViewById(R.id.camera_zoom_out_btn);
			mZoomOutButton.setOnTouchListener(this);
		}
		if( mSwitchPhotoShareBtn == null ){
			
			mSwitchPhotoShareBtn = (Button)findViewById(R.id.real_fragment_snapshot_btn);
			mSwitchPhotoShareBtn.setOnClickListener(this);
		}
		if( mPhotoShareLayout == null ){
			
			mPhotoShareLayout = (RelativeLayout)findViewById(R.id.layout_photo_share);
		}
		if( mPhotoBackBtn == null ){
			
			mPhotoBackBtn = (Button)findViewById(R.id.layout_photo_share_back_btn);
			mPhotoBackBtn.setOnClickListener(this);
		}
		if( mSnapshotBtn == null ){
			
			mSnapshotBtn = (Button)findViewById(R.id.layout_photo_share_snapshot_btn);
			mSnapshotBtn.setOnClickListener(this);
		}
		if( mSwitchRecordBtn == null ){
			
			mSwitchRecordBtn = (Button)findViewById(R.id.layout_photo_share_record_btn);
			mSwitchRecordBtn.setOnClickListener(this);
		}
		if( mRecordShareLayout == null ){
			
			mRecordShareLayout = (RelativeLayout)findViewById(R.id.layout_record_share);
		}
		if( mRecordProgressBar == null ){
			
			mRecordProgressBar = (ProgressBar)findViewById(R.id.layout_record_share_progress);
			// The maximum uses the same units as the record runnable's step of 60 per 60 ms.
			mRecordProgressBar.setMax(MAX_RECORD_SHARE_TIME);
		}
		if( mRecordBtn == null ){
			
			mRecordBtn = (Button)findViewById(R.id.layout_record_share_record_btn);
			// Hold to record: a press starts recording, and a release or cancel finishes it.
			// Returning true consumes the whole gesture, so this view keeps getting events through
			// to ACTION_UP.
			mRecordBtn.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch(event.getAction()){
					
					case MotionEvent.ACTION_DOWN:{
						
						recordSharePressDown();
					}
					break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:{
						
						recordSharePressUp();	
					}
					break;
					}
					
					return true;
				}});
		}
		if( mSwitchSnapshotBtn == null ){
			
			mSwitchSnapshotBtn = (Button)findViewById(R.id.layout_record_share_snapshot_btn);
			mSwitchSnapshotBtn.setOnClickListener(this);
		}
	}

	/**
	 * Re-reads camera info, then picks the starting mode: PTZ or photo share.
	 */
	public void update(){
		
		mCameraInfo = CameraFrameActivity.getCameraInfo();
		mstrUID = mCameraInfo.mstrUID;

		// PTZ appears only when mIsCardCamera is non-zero and the camera is bound or not set
		// public. For example, mIsCardCamera=1, mBound=0 and mSetPublic=1 give the photo share
		// panel instead.
		if(	CARD_CAMERA != CameraFrameActivity.getCameraInfo().mIsCardCamera && 
				( mCameraInfo.mBound != 0 || 1 != mCameraInfo.mSetPublic )){
			
			mPTZLayout.setVisibility(View.VISIBLE);
			
			if( 1 == mCameraInfo.mSupportZoom ){
				
				mZoomLayout.setVisibility(View.VISIBLE);
			}else{
				
				mZoomLayout.setVisibility(View.GONE);
			}
			
			mPhotoShareLayout.setVisibility(View.GONE);
			// The back button is shown only when there is a PTZ panel to return to.
			mPhotoBackBtn.setVisibility(View.VISIBLE);
			
		}else{
			
			mPTZLayout.setVisibility(View.GONE);
			mPhotoShareLayout.setVisibility(View.VISIBLE);
			mPhotoBackBtn.setVisibility(View.GONE);
		}
		
		// Each update leaves the record panel hidden.
		mRecordShareLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the photo share panel without its back button; the record panel's visibility is left
	 * as it is.
	 */
	public void setRecordVisible(){
		
		if(mPTZLayout != null){
			
			mPTZLayout.setVisibility(View.GONE);
		}
		if(mPhotoBackBtn != null){
			
			mPhotoBackBtn.setVisibility(View.GONE);
		}
		if(mPhotoShareLayout != null){
			
			mPhotoShareLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.real_fragment_snapshot_btn:{
			
			clickSwitchPhotoShareBtn();
		}
		break;
		case R.id.layout_photo_share_snapshot_btn:{
			
			clickSnapshotBtn();
		}
		break;
		case R.id.layout_photo_share_back_btn:{
			
			clickPhotoBackBtn();
		}
		break;
		case R.id.layout_photo_share_record_btn:{
			
			clickSwitchRecordBtn();
		}
		break;
		case R.id.layout_record_share_snapshot_btn:{
			
			clickSwitchPhotoBtn();
		}
		break;
		}
	}
	
	private void clickPhotoBackBtn(){
		
		if( mPTZLayout != null ){
			
			mPTZLayout.setVisibility(View.VISIBLE);
		}
		if( mPhotoShareLayout != null ){
			
			mPhotoShareLayout.setVisibility(View.GONE);
		}
	}
	
	private void clickSwitchPhotoShareBtn(){
		
		if( mPTZLayout != null ){
			
			mPTZLayout.setVisibility(View.GONE);
		}
		if( mPhotoShareLayout != null ){
			
			mPhotoShareLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void clickSnapshotBtn(){

		// The UID is re-read from the static camera info rather than taken from mstrUID.
		String strUID = CameraFrameActivity.getCameraInfo().mstrUID;		
		
		//生成抓图的时间戳
		SimpleDateFormat sDateFormat = new SimpleDateFormat(TIMESTAMP_FORMAT);    
		String date = sDateFormat.format(new Date());
		// 采用抓图接口抓取图片
		String strFilePath = mComponent.cameraCapture(strUID, date);
		// A null path means the capture failed; only then is the failure toast shown.
		if (strFilePath == null) {

			Toast.makeText(mContext, mContext.getString(R.string.share_capture_failure), Toast.LENGTH_SHORT).show();
		} else {

			// 图库扫描
			Uri uri = Uri.fromFile(new File(strFilePath));
			Intent bcIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			bcIntent.setData(uri);
			mContext.sendBroadcast(bcIntent);

			// 图像分享界面
			Intent intent = new Intent();
			intent.setClass(mContext, ShareToActivity.class);
			// 0 is passed for snapshots, and recordPressUp passes 1 for recordings.
			intent.putExtra("type", 0);
			intent.putExtra("file", strFilePath);
			mContext.startActivity(intent);
		}
	}
	
	private void clickSwitchRecordBtn(){
		
		if( mPhotoShareLayout != null ){
			
			mPhotoShareLayout.setVisibility(View.GONE);
		}
		if( mRecordShareLayout != null ){
			
			mRecordShareLayout.setVisibility(View.VISIBLE);
		}
	}
	private void clickSwitchPhotoBtn(){
		
		if( mPhotoShareLayout != null ){
			
			mPhotoShareLayout.setVisibility(View.VISIBLE);
		}
		if( mRecordShareLayout != null ){
			
			mRecordShareLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A press maps the button id to its command, and an id not listed here sends nothing. Any
	 * release sends PTZ_STOP, whichever button it came from.
	 */
	private void touchPTZBtn(int id, boolean bPressed){
		
		if( bPressed ){
			
			switch (id) {
			case R.id.real_fragment_up_btn: {

				mComponent.cameraPreset(mstrUID, PTZ_UP, 0);
			}
				break;
			case R.id.real_fragment_down_btn: {

				mComponent.cameraPreset(mstrUID, PTZ_DOWN, 0);
			}
				break;
			case R.id.real_fragment_left_btn: {

				mComponent.cameraPreset(mstrUID, PTZ_LEFT, 0);
			}
				break;
			case R.id.real_fragment_right_btn: {

				mComponent.cameraPreset(mstrUID, PTZ_RIGHT, 0);
			}
				break;
			case R.id.camera_zoom_in_btn: {

				mComponent.cameraPreset(mstrUID, PTZ_ZOOMIN, 0);
			}
				break;
			case R.id.camera_zoom_out_btn: {

				mComponent.cameraPreset(mstrUID, PTZ_ZOOMOUT, 0);
			}
				break;
			}
		}else{
			
			mComponent.cameraPreset(mstrUID, PTZ_STOP, 0);
		}
	}
	
	/**
	 * Starts recording, resets the progress bar, and begins a 60 ms tick that advances the bar
	 * until the maximum is reached.
	 */
	private void recordSharePressDown(){
		
		mRecordBtn.setBackgroundResource(R.drawable.video_share_pressed_bg);
		//generate timestamp
		SimpleDateFormat sDateFormat = new SimpleDateFormat(TIMESTAMP_FORMAT);    
		String date = sDateFormat.format(new Date());
		//start record
		mComponent.startCameraRecord(mstrUID, date);
		// The bar is reset here so the minimum-length check at release measures only this hold.
		mRecordProgressBar.setProgress(0);
		//init handler
		mRecordHandler = new Handler();
		mRunnable = new Runnable(){

			@Override
			public void run() {
				
				int iProgress = mRecordProgressBar.getProgress();
				if( MAX_RECORD_SHARE_TIME > iProgress ){
					
					// Each tick adds 60 and reposts itself after 60 ms, so the maximum of 30000 is
					// reached after 500 ticks, about 30 s.
					mRecordProgressBar.setProgress(iProgress + 60);
					mRecordHandler.postDelayed(this, 60);
				}else{
					
					// At the maximum, recording is finished here and the tick stops reposting.
					// Sharing still happens only in recordSharePressUp.
					mComponent.finishCameraRecord(mstrUID);
				}
			}
		};
		// A delay of 0 runs the first tick on the next pass of the main looper.
		mRecordHandler.postDelayed(mRunnable, 0);
	}
	
	private void recordSharePressUp(){
		
		mRecordBtn.setBackgroundResource(R.drawable.video_share_normal_bg);
		//stop handler
		mRecordHandler.removeCallbacks(mRunnable);
		//finish record and get record file path
		String strRecordPath = mComponent.finishCameraRecord(mstrUID);
		// A null or empty path means there is no file, so nothing is deleted or shared.
		if( strRecordPath != null && !strRecordPath.isEmpty() ){
			
			// check recording time to decide if need to delete record file
			if (MIN_RECORD_SHARE_TIME > mRecordProgressBar.getProgress()) {

				File fDelete = new File(strRecordPath);
				if (fDelete.exists()) {

					fDelete.delete();
				}
				Toast.makeText(mContext, mContext.getString(R.string.record_min_time_tip), Toast.LENGTH_SHORT).show();
				// The bar is reset in both branches so it shows empty between holds.
				mRecordProgressBar.setProgress(0);
			}else{
				
				mRecordProgressBar.setProgress(0);
				// 通知图库更新
				Uri uri = Uri.fromFile(new File(strRecordPath));
				Intent bcIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				bcIntent.setData(uri);
				mContext.sendBroadcast(bcIntent);
				// 启动分享界面
				Intent intent = new Intent();
				intent.setClass(mContext, ShareToActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("file", strRecordPath);
				mContext.startActivity(intent);
			}
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		switch( v.getId() ){
		
		case R.id.real_fragment_preset_first:{
			
        	mComponent.cameraPreset(mstrUID, PTZ_SAVEPRESET, 1);
		}
		break;
		case R.id.real_fragment_preset_second:{
		
        	mComponent.cameraPreset(mstrUID, PTZ_SAVEPRESET, 2);
		}
		break;
		case R.id.real_fragment_preset_third:{
		
        	mComponent.cameraPreset(mstrUID, PTZ_SAVEPRESET, 3);
		}
		break;
		case R.id.real_fragment_preset_fourth:{
		
        	mComponent.cameraPreset(mstrUID, PTZ_SAVEPRESET, 4);
		}
		break;
		}
		
    	// The toast is shown after the switch, so every long press that reaches here reports a
    	// save.
    	Toast.makeText(mContext, mContext.getString(R.string.real_fragment_preset_saved), Toast.LENGTH_SHORT).show();
		// Returning false leaves the long press unconsumed, so the view's own click handling is
		// not suppressed.
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Only down, up and cancel set result; any other action returns false.
		boolean result = false;
		// Only down, up and cancel are handled and consumed; other actions return false. A cancelled
		// press stops the camera as a release does.
		switch(event.getAction()){
		
		case MotionEvent.ACTION_DOWN:{
			
			touchPTZBtn(v.getId(), true);
			result = true;
		}
		break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:{
			
			touchPTZBtn(v.getId(), false);
			result = true;
		}
		break;
		}
		return result;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// RadioGroup calls this only when the checked button changes, so tapping the preset that
		// is already checked does not load it again.
		switch ( checkedId ) {
		case R.id.real_fragment_preset_first: {
			
        	mComponent.cameraPreset(mstrUID, PTZ_LOADPRESET, 1);
		}
			break;
		case R.id.real_fragment_preset_second: {
			
        	mComponent.cameraPreset(mstrUID, PTZ_LOADPRESET, 2);
		}
			break;
		case R.id.real_fragment_preset_third: {
			
        	mComponent.cameraPreset(mstrUID, PTZ_LOADPRESET, 3);
		}
			break;
		case R.id.real_fragment_preset_fourth: {
			
        	mComponent.cameraPreset(mstrUID, PTZ_LOADPRESET, 4);
		}
			break;
		}
	}





}
