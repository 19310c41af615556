/*
 * Shows a camera's live video or recorded playback inside an Android view and lets the user
 * control it. startLivePlay asks Component to start the stream and launches a VideoThread that
 * polls frames every 5 ms and draws them on the SurfaceView. Its received and no-data events go
 * through mEventHandler, which swaps the surface and the loading animation. In playback a
 * TimestampThread moves the SeekBar, and dragging the bar seeks the record; a ListenThread plays 8
 * kHz PCM audio while the shared audio flag stays on. The loops end when the static sStartLive or
 * the audio flag is cleared, stopLivePlay, reset or closeAudio joins them, and swipes on the
 * surface send pan/tilt commands.
 */
package com.selvenex.monitor.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.CameraFrameActivity;
import com.selvenex.monitor.act.FullscreenViewActivity;
import com.selvenex.monitor.act.MediaHandle;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.act.SpringProgressView;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.BitmapTool;
import com.selvenex.monitor.struct.PlayParameterManager;
import com.selvenex.monitor.struct.RecordTime;
import com.selvenex.monitor.tools.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class PlayerLayout extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, 
															SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener
{

	// 事件类型
	private static int PLAY_EVENT = 0x01;
	
	/**
	 * 86,399,000 ms, the last second of a day (23:59:59); the SeekBar and the segment view both
	 * use it as their maximum, so progress is milliseconds into the day.
	 */
	private static long MAX_DAY_TIME = 86399 * 1000;
	
	// 停止数据接收超时限时
	private static long MAX_DELAY_TIME = 3 * 1000;
	// 回放的时间戳数组
	private static ArrayList<RecordTime> slstRecordTime = new ArrayList<RecordTime>();

	/**
	 * Static, so every PlayerLayout shares it: clearing it ends the VideoThread and
	 * TimestampThread loops of whichever instance started them.
	 */
	private static boolean sStartLive = false;
	/**
	 * The single running VideoThread across all instances; reset() joins it when a new layout is
	 * built.
	 */
	private static VideoThread sVThread = null;
	
	private Context mContext = null;
	/**
	 * Taken from the application object at construction; the methods still null-check it before
	 * most uses.
	 */
	private Component mComponent = MonitorApp.app().component();
	
	private String mstrUID = null;
	
	/**
	 * Read from the camera info in startLivePlay and passed to BitmapTool.rgb565ToBitmap with each
	 * frame.
	 */
	private int mWideScreent = 0;
	
	/**
	 * Created on the thread that builds the view, so processCameraEvent runs there instead of on
	 * VideoThread.
	 */
	private Handler mEventHandler = null;
	
	// 是否回放录像
	private boolean mPlayRecord = false;
	// 当前是否暂停录像
	private boolean mPauseRecord = false;
	// 当前是否全屏显示
	private boolean mFullScreen = false;
	
	private SurfaceView mSurfaceView = null;
	
	private AnimationDrawable animationDrawable = null;
	// 正在加载的图片
	private ImageView mLoadingImg = null;
	// 功能菜单布局
	private RelativeLayout mMenuLayout = null;
	// 播放声音开关按钮
	private CheckBox mAudioBox = null;
	// 全屏显示按钮
	private Button mScreenBtn = null;
	// 质量选择按钮组
	private RadioGroup mQuailityGroup = null;
	
	/**
	 * Built once in openAudio and kept until closeAudio releases it.
	 */
	private AudioTrack mAudioTrack = null;
	
	private ListenThread audioThread = null;
	
	// 时间戳
	private TextView mTimestampTView = null;
	// 时间戳布局
	private LinearLayout mTimestampLayout = null;
	
	// 报警录像时的时间戳
	private long mlAlarmTimestamp = 0;
	
	// 回放时间控制层布局
	private RelativeLayout mRecordProgressBarLayout = null;
	// 回放时间栏
	private SeekBar mRecordProgressBar = null;
	// 回放时每段时间的标识
	private SpringProgressView mRecordProgressBg = null;
	// 暂停图标
	private CheckBox mSurfacePlayBtn = null;
	// 回放暂停/播放按钮
	private CheckBox mPlayButton = null;
	
	// 是否更新时间戳
	private boolean mUpdateTimestamp = true;
	
	/**
	 * Started only for playback outside full screen; stopLivePlay joins it when it is set.
	 */
	private TimestampThread mTimeThread = null;
	
	/**
	 * Set by the first scroll of a drag so only one pan/tilt command goes out; the ACTION_UP
	 * handler sends PTZ_STOP and clears it.
	 */
	private boolean mbIsMoving = false;
	private GestureDetector mGestureDetector = null;
	
	// 云台上转
	private static int PTZ_UP 		= 10;
	// 云台下转
	private static int PTZ_DOWN 	= 11;
	// 云台左转
	private static int PTZ_LEFT 	= 12;
	// 云台右转
	private static int PTZ_RIGHT 	= 13;
	// 云台停止
	private static int PTZ_STOP 	= 14;
	
	
	/**
	 * Every constructor runs the same order: stop any earlier receive thread, inflate and wire the
	 * views, then create the event handler.
	 */
	public PlayerLayout(Context context) 
	{
		super(context);
		mContext = context;
		
		reset();
		initView(context);
		initEventHandler();
	}
	
	public PlayerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		
		reset();
		initView(context);
		initEventHandler();
	}
	
	public PlayerLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		
		reset();
		initView(context);
		initEventHandler();
	}

	private void initView(Context context) 
	{
		// Inflates into this layout so findViewById below finds the children; the null checks stop
		// a second call from rewiring views.
		View.inflate(context, R.layout.layout_video_play, this);

		if(null == mSurfaceView)
		{
			mGestureDetector = new GestureDetector(context, new PTZOnGestureListener());
			
			mSurfaceView = (SurfaceView)findViewById(R.id.layout_video_play_surfaceview);
			mSurfaceView.setVisibility(View.GONE);
			// A touch listener rather than a click listener, so every event reaches the gesture
			// detector.
			mSurfaceView.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// Lifting the finger ends a pan/tilt drag: PTZ_STOP goes out once if onScroll
					// started a move, and the flag stays set when the UID is missing.
					if(MotionEvent.ACTION_UP == event.getAction())
					{
						if(mbIsMoving)
						{
							if(null != mComponent && null != mstrUID && !mstrUID.isEmpty())
							{
								mComponent.cameraPreset(mstrUID, PTZ_STOP, 0);
								mbIsMoving = false;
							}
						}
					}
					
					mGestureDetector.onTouchEvent(event);
					// Returning true consumes ACTION_DOWN, which is needed to receive the rest of
					// the gesture.
					return true;
				}
			});
		}
		
		// 加载中图标
		if(null == mLoadingImg)
		{
			mLoadingImg = (ImageView)findViewById(R.id.layout_video_play_loading_image);
			mLoadingImg.setVisibility(View.VISIBLE);
			animationDrawable = (AnimationDrawable)mLoadingImg.getBackground();
			// Started through post so the animation begins from the UI queue rather than inside
			// the constructor.
			mLoadingImg.post(new Runnable()
			{
			    @Override
			    public void run() 
			    {
			        animationDrawable.start();
			    }
			});
		}
		
		if(null == mMenuLayout)
		{
			// 菜单布局
			mMenuLayout = (RelativeLayout)findViewById(R.id.layout_video_play_menu_layout);
			mMenuLayout.setVisibility(View.GONE);
		}
		
		// 声音设置
		if(null == mAudioBox)
		{
			mAudioBox = (CheckBox)findViewById(R.id.layout_video_play_audio_btn);
			// The stored state is applied before the listener is attached, so start-up doesn't
			// call setAudio.
			mAudioBox.setChecked(PlayParameterManager.getPlayMgr().getPlayAudio());
			mAudioBox.setOnCheckedChangeListener(this);
		}
		
		// 质量选择按钮组
		if(null == mQuailityGroup)
		{
			mQuailityGroup = (RadioGroup)findViewById(R.id.layout_video_play_quality_group);
			mQuailityGroup.setOnCheckedChangeListener(this);
		}
		
		// 初始化全屏播放按钮
		if(null == mScreenBtn)
		{
			mScreenBtn = (Button)findViewById(R.id.layout_video_play_screen_btn);
			mScreenBtn.setOnClickListener(this);
		}
		
		// 时间栏布局
		if(null == mRecordProgressBarLayout)
		{
			mRecordProgressBarLayout = (RelativeLayout) findViewById(R.id.layout_video_play_seekbar_layout);
		}
		
		// 暂停回放按钮
		if(null == mPlayButton)
		{
			mPlayButton = (CheckBox) findViewById(R.id.layout_video_play_record_btn);
			// Checked before the listener is set, so building the view doesn't call playRecord.
			mPlayButton.setChecked(true);
			mPlayButton.setOnCheckedChangeListener(this);
		}
		
		if(null == mSurfacePlayBtn)
		{
			mSurfacePlayBtn = (CheckBox) findViewById(R.id.record_view_surfaceview_btn);
			mSurfacePlayBtn.setVisibility(View.GONE);
		}
		
		if(null == mRecordProgressBar)
		{
			mRecordProgressBar = (SeekBar) findViewById(R.id.record_view_seekbar);
			mRecordProgressBar.setMax((int)MAX_DAY_TIME);
			mRecordProgressBar.setOnSeekBarChangeListener(this);
		}
		
		if(null == mRecordProgressBg)
		{
			mRecordProgressBg = (SpringProgressView) findViewById(R.id.spring_progress_view);
			mRecordProgressBg.setMaxCount((int)MAX_DAY_TIME);
			
			// 设置时间栏的进度后的偏移量
			int iThumbWidth = Common.dip2px(mContext, 30);
			LayoutParams params = (LayoutParams)mRecordProgressBg.getLayoutParams();
			// Both margins grow by the same amount, so the markers drawn by the segment view are
			// inset equally from each end of the bar.
			params.leftMargin += iThumbWidth;
			params.rightMargin += iThumbWidth;
			mRecordProgressBg.setLayoutParams(params);
		}
		
		if(null == mTimestampTView)
		{
			// Built in code and added to the timestamp layout below; onProgressChanged positions
			// it and fills in the text.
			mTimestampTView = new TextView(mContext);
			mTimestampTView.setText("00:00:00");
			mTimestampTView.setTextSize(20);
			mTimestampTView.setTextColor(Color.WHITE);
			mTimestampTView.getPaint().setFakeBoldText(true);
		}
		
		if(null == mTimestampLayout)
		{
			mTimestampLayout = (LinearLayout)findViewById(R.id.layout_video_play_timestamp_layout);
			mTimestampLayout.addView(mTimestampTView);
			// Raised above the surface and hidden until the user starts dragging the bar.
			mTimestampLayout.bringToFront();
			mTimestampLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 停止之前启动的视频接收线程
	 */
	private void reset() 
	{
		try
		{
		    // 关闭之前打开的
    		sStartLive = false;
    		// Clearing sStartLive first lets the old thread leave its loop, so join returns once
    		// its current frame and 5 ms sleep finish.
    		if(null != sVThread)
    		{
    			sVThread.join();
    			sVThread = null;
    		}
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	// 配合线程，来显示加载的行为，和对应的行为
	private void initEventHandler()
	{
		if(null == mEventHandler)
		{
			// Only PLAY_EVENT is handled; arg1 is 1 when frames arrive and 0 after MAX_DELAY_TIME
			// without data.
			mEventHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg) 
				{
					if(PLAY_EVENT == msg.what)
					{
						// 摄像头事件
						processCameraEvent(msg.arg1);
					}
				}
			};
		}
	}
	
	/**
	 * Must be set before setIsRecordPlay and startLivePlay, which read it to decide on the bar and
	 * the timestamp thread.
	 */
	public void setLayoutStatus(boolean bScreen)
	{
		mFullScreen = bScreen;
	}
	
	/**
	 * The bar is shown only for playback outside full screen; a timestamp of 0 or less makes
	 * startLivePlay skip the seek.
	 */
	public void setIsRecordPlay(boolean bFlag, long lAlarmTimestamp)
	{
		mPlayRecord = bFlag;
		mlAlarmTimestamp = lAlarmTimestamp;
		if(mPlayRecord && !mFullScreen && null != mRecordProgressBarLayout)
		{
			mRecordProgressBarLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Replaces the shared segment list; startLivePlay hands it to the segment view when it starts
	 * the timestamp thread.
	 */
	public static void setRecordArray(ArrayList<RecordTime> lstTime)
	{
		slstRecordTime = lstTime;
	}

	@Override
	public void onClick(View v) 
	{
		// Routes clicks by view id; other ids are ignored.
		int nViewID = v.getId();
		switch(nViewID)
		{
		// 点击图片区域
		case R.id.layout_video_play_surfaceview:
			clickSurfaceView();
			break;
		// 点击全屏显示按钮
		case R.id.layout_video_play_screen_btn:
			clickScreenBtn();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		int nViewID = buttonView.getId();
		switch(nViewID)
		{
		case R.id.record_view_surfaceview_btn:
			// The overlay box and the record button hold opposite states: checking the overlay
			// unchecks mPlayButton, which comes back here as the record-button case and pauses.
			mPlayButton.setChecked(!isChecked);
			break;
		// 声音设置
		case R.id.layout_video_play_audio_btn:
			setAudio(isChecked);
			break;
		// 是否播放视频
		case R.id.layout_video_play_record_btn:
			playRecord(isChecked);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// High quality maps to stream type 0 and low to 1; playback and live use different
		// Component calls, and the choice is stored as the default for the next start.
		if(R.id.layout_video_play_quality_high_btn == checkedId)
		{
			if(mPlayRecord)
			{
				mComponent.setCameraStream(mstrUID, 0);
			}
			else
			{
				mComponent.cameraSetCodeStream(mstrUID, 0);
			}
			PlayParameterManager.getPlayMgr().setPlayQuality(true);
		}
		else if(R.id.layout_video_play_quality_low_btn == checkedId)
		{
			if(mPlayRecord)
			{
				mComponent.setCameraStream(mstrUID, 1);
			}
			else
			{
				mComponent.cameraSetCodeStream(mstrUID, 1);
			}
			PlayParameterManager.getPlayMgr().setPlayQuality(false);
		}
	}
	
	/**
	 * 开始预览或回放，初始化相关参数，反馈播放标志，默认为成功
	 * 
	 * @return 初始化成功与否的标志
	 */
	public boolean startLivePlay()
	{
		// Only a missing component or an empty UID gives false; the results of the Component calls
		// aren't checked.
		boolean bFlag = true;
		
		// 获取摄像机UID
		mstrUID = CameraFrameActivity.getCameraInfo().mstrUID;
		// 获取摄像机的播放图像宽高比
		mWideScreent = CameraFrameActivity.getCameraInfo().mWideScreent;
		
		if(null == mComponent || null == mstrUID || mstrUID.length() == 0)
		{
			bFlag = false;
		}
		else
		{
			// 设置成默认的清晰度
			boolean bQuality = PlayParameterManager.getPlayMgr().getPlayQuality();
			// Checking the group can also reach onCheckedChanged(RadioGroup,int), which sends the
			// same stream type again.
			int iStreamType = 0;
			if(bQuality)
			{
				mQuailityGroup.check(R.id.layout_video_play_quality_high_btn);
				iStreamType = 0;
			}
			else
			{
				mQuailityGroup.check(R.id.layout_video_play_quality_low_btn);
				iStreamType = 1;
			}
			
            // Playback is started before its stream type is set; live passes the type with the
            // start call.
            if(mPlayRecord)
            {
                // 回放录像
                mComponent.playCameraRecord(mstrUID);
                mComponent.setCameraStream(mstrUID, iStreamType);
            }
            else
            {
                // 从摄像机直接获取数据
                mComponent.cameraStartLive(mstrUID, iStreamType);
            }
			
			if((null != mMenuLayout) && (View.VISIBLE == mMenuLayout.getVisibility()))
			{
				mMenuLayout.setVisibility(View.GONE);
			}
			if(null != mLoadingImg)
			{
				mLoadingImg.setVisibility(View.VISIBLE);
			}
			if(null != mSurfaceView)
			{
				mSurfaceView.setVisibility(View.VISIBLE);
			}
			// 视频数据接收线程
			if(!sStartLive)
			{
				// Only the first start creates a thread; if sStartLive is already set, the stream
				// request above still goes out, but no thread, seek or timestamp thread starts.
				sStartLive = true;
				sVThread = new VideoThread();
				sVThread.start();
				
				if(mPlayRecord)
				{
					if(0 < mlAlarmTimestamp)
					{
						long lStartTimestamp = mlAlarmTimestamp;
						
						// The alarm time is used as a start offset in milliseconds into the day:
						// 3,600,000 seeks to 01:00:00 and puts the thumb there.
						mComponent.seekCameraRecord(mstrUID, lStartTimestamp);
						mRecordProgressBar.setProgress((int)lStartTimestamp);
					}
					
					// 非全屏时开启更新进度线程
			        if(!mFullScreen)
					{
						// 启动时间戳更新线程
						mTimeThread = new TimestampThread();
						// It loops on sStartLive, so it runs until stopLivePlay or reset clears
						// the flag.
						mTimeThread.start();
						
						// 更新时间戳回放中每段时间的控制图片
						mRecordProgressBg.setTimeArray(slstRecordTime);
						mRecordProgressBg.invalidate();
					}
				}
			}
		}
		
		return bFlag;
	}
	
	/**
	 * 停止预览或回放
	 */
	public void stopLivePlay()
	{
		// The threads are left alone when nothing was started, but closeAudio below still runs.
		if(sStartLive)
		{
			try
			{
				// The flag is cleared before the join so VideoThread's loop exits; joining first
				// lets the last frame finish before the device stream is paused or stopped.
				sStartLive = false;
				// 阻塞本线程，让子线程先结束
				sVThread.join();
				
				if(mPlayRecord && null != mTimeThread)
				{
					// 阻塞本线程，让子线程先结束
					mTimeThread.join();
				}
				
				// Playback is paused rather than stopped; a later startLivePlay calls
				// playCameraRecord again and seeks to the bar's position.
				if(mPlayRecord)
				{
					// 暂停录像
					mComponent.pauseCameraRecord(mstrUID);
				}
				else
				{
					// 停止预览
					mComponent.cameraStopLive(mstrUID);
				}
			}
			catch(InterruptedException e)
			{}
		}
		// Runs on every stop, so pausing playback also turns sound off and unchecks the audio box.
		closeAudio();
	}
	
	/**
	 * 处理视频流接收情况
	 * 
	 * @param eventCode 视频是否接收到
	 */
	private void processCameraEvent(int eventCode)
	{
		// 暂停回放录像时不处理
		if(!mPauseRecord)
		{
			// Events are ignored while playback is paused, so the views keep their state. Code 0
			// comes from VideoThread after more than MAX_DELAY_TIME without frames, and any other
			// code means frames arrived.
			if(0 == eventCode)
			{
				// 未收到数据
				processNotReceiveData();
			}
			else
			{
				// 已经收到数据
				processReceiveData();
			}
		}
	}
	
	/**
	 * Shows the surface and hides the loading image; each view changes only when it is in the
	 * opposite state.
	 */
	private void processReceiveData()
	{
		if(null != mSurfaceView)
		{
			if(View.GONE == mSurfaceView.getVisibility())
			{
				mSurfaceView.setVisibility(View.VISIBLE);
			}
		}
		if(null != mLoadingImg)
		{
			if(View.VISIBLE == mLoadingImg.getVisibility())
			{
				mLoadingImg.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The reverse of processReceiveData: the surface is hidden and the loading animation shown
	 * while no frames come in.
	 */
	private void processNotReceiveData()
	{
		if(null != mSurfaceView)
		{
			if(View.VISIBLE == mSurfaceView.getVisibility())
			{
				mSurfaceView.setVisibility(View.GONE);
			}
		}
		if(null != mLoadingImg)
		{
			if(View.GONE == mLoadingImg.getVisibility())
			{
				mLoadingImg.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 点击图像显示区域
	 */
	private void clickSurfaceView()
	{
		// Toggles the menu; a single tap on the surface also calls it.
		if(null != mMenuLayout)
		{
			if(View.GONE == mMenuLayout.getVisibility())
			{
				mMenuLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mMenuLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 切换成全屏显示或者退出全屏显示
	 */
	private void clickScreenBtn()
	{
		// 如果当前是全屏显示状态，则退出全屏显示
		if(mFullScreen)
		{
			// In full screen, finishing the hosting activity exits it; the context must be an
			// Activity for this cast.
			if(null != mContext)
			{
				((Activity)mContext).finish();
			}
		}
		// 否则显示全屏显示
		else 
		{
			// 判断当前是预览播放还是回放
			Intent intent = new Intent();
			intent.setClass(mContext, FullscreenViewActivity.class);
			intent.putExtra("record", mPlayRecord);
			// The bar's current position is passed as the start time so the full-screen view can
			// go on from it.
			if(mPlayRecord)
			{
				mlAlarmTimestamp = mRecordProgressBar.getProgress();
				intent.putExtra("timestamp", mlAlarmTimestamp);
			}
			mContext.startActivity(intent);
		}
	}

	/**
	 * 开启声音
	 */
	private void openAudio()
	{
		// The stored flag is read instead of a parameter, so callers must set it first, as
		// setAudio does.
		if(PlayParameterManager.getPlayMgr().getPlayAudio())
		{
			// 创建音频播放对象：8000Hz、单声道、16位
			if(null == mAudioTrack)
			{
				// The minimum buffer size is computed for the same format as the track: 8000 Hz mono
				// 16-bit.
				int iMinBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
				// 构造函数
				mAudioTrack = new AudioTrack(
							  	 AudioManager.STREAM_MUSIC, 
							  	 8000, 
							  	 AudioFormat.CHANNEL_CONFIGURATION_MONO, 
							  	 AudioFormat.ENCODING_PCM_16BIT, 
							  	 iMinBufSize, 
							  	 AudioTrack.MODE_STREAM);
			}
			// 播放音频的线程
			audioThread = new ListenThread();
			// A new thread is made on each call; closeAudio joins the one stored here.
			audioThread.start();
		}
	}
	
	/**
	 * 关闭声音
	 */
	private void closeAudio()
	{
    	// Runs while a ListenThread exists, even when setAudio(false) has already cleared the flag.
    	if(null != audioThread)
		{
    		try 
    		{
    			// Clearing the shared flag is what ends the ListenThread loop, so the join waits
    			// for at most one read and one 5 ms sleep.
    			PlayParameterManager.getPlayMgr().setPlayAudio(false);
    			audioThread.join();
    			audioThread = null;
    			if(null != mAudioTrack)
    			{
    				mAudioTrack.release();
    				mAudioTrack = null;
    			}
    		}
    		catch(Exception e)
    		{
    			return;
    		}
		}
    	// Unchecking the box calls onCheckedChanged, which reaches setAudio(false) and closeAudio
    	// again. On that second pass the thread is already gone, so only this line runs.
    	mAudioBox.setChecked(false);
	}
	
	/**
	 * The choice is stored before acting, because openAudio and the ListenThread loop read the
	 * stored flag.
	 */
	private void setAudio(boolean bStatus)
	{
		PlayParameterManager.getPlayMgr().setPlayAudio(bStatus);
		// 开启声音
		if(bStatus)
    	{
			openAudio();
    	}
    	// 关闭声音
    	else
    	{
    		closeAudio();
    	}
	}
	
	// 播放暂停录像
	private void playRecord(boolean bStatus)
	{
		// Unchecked means pause: mPauseRecord is set before stopping so stray events are ignored.
		if(!bStatus)
		{
			mPauseRecord = true;
			// 停止本地播放线程
			stopLivePlay();
		}
		else
		{
			// Resuming clears the pause flag first so receive events are handled again;
			// startLivePlay then seeks to the bar's position when it is positive.
			mPauseRecord = false;
			// Play goes on from the bar's position, not from the alarm that opened the playback.
			mlAlarmTimestamp = mRecordProgressBar.getProgress();
			// 重启本地播放线程
			startLivePlay();
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// 计算比例
		double fPrecent = (double)progress / seekBar.getMax();
		
		// 获取当前所在位置距离左边的距离
		int iLeftPostion = (int) (seekBar.getWidth() * fPrecent);
		
		// Window x of the bar, so the label lines up with it on screen.
		int[] nPositon = new int[2];
        seekBar.getLocationInWindow(nPositon);
		
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)mTimestampLayout.getLayoutParams();
		// 得到拖动时出现的时间戳布局的新的位置
		params2.leftMargin = nPositon[0] + iLeftPostion - mTimestampTView.getWidth() / 2;
		// Example: a bar at window x 40, 1000 px wide, at half progress puts the label's centre at
		// 40 + 500 = 540, since half the label width is subtracted.
		mTimestampLayout.setLayoutParams(params2);
		
		// 获得当前的时间戳
		int nCurrentTimestamp = (int) (seekBar.getMax() * fPrecent);				
		// 转成时分秒格式
				SimpleDateFormat formatter = new SimpleDateFormat( "HH:mm:ss", Locale.CHINA);
				// Subtracting the zone's raw offset cancels the zone the formatter applies, so
				// milliseconds print as clock time: in UTC+8, 3,723,000 − 28,800,000 formats as
				// 01:02:03.
				String strCurrentTime = formatter.format(nCurrentTimestamp - TimeZone.getDefault().getRawOffset());
		// 设置显示的文字为当前时间戳
		mTimestampTView.setText(strCurrentTime);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		// The label is shown only while a drag is under way.
		mTimestampLayout.setVisibility(View.VISIBLE);
		// 避免播放中的线程影响拖动进度条
		mUpdateTimestamp = false;
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		mTimestampLayout.setVisibility(View.GONE);
		// 获取seekBar的位置
		int nProgress = seekBar.getProgress();
		// 计算比例
		double fPrecent = (double)nProgress / seekBar.getMax();
		// 计算移动到的时间戳
		int nCurrentTimestamp = (int) (seekBar.getMax() * fPrecent);
		// 设置录像的时间戳
		mComponent.seekCameraRecord(mstrUID, nCurrentTimestamp);
		// Seeks to the released position, which equals the progress up to rounding, and calls
		// playCameraRecord so the record plays from there.
		mComponent.playCameraRecord(mstrUID);
		// 恢复时间戳更新
		mUpdateTimestamp = true;
	}
	
	public void updatePlayStatus()
	{
		// Unchecking the box turns sound off through setAudio when it was on; the group then
		// follows the stored quality.
		mAudioBox.setChecked(false);
		if(PlayParameterManager.getPlayMgr().getPlayQuality())
		{
			mQuailityGroup.check(R.id.layout_video_play_quality_high_btn);
		}
		else
		{
			mQuailityGroup.check(R.id.layout_video_play_quality_low_btn);
		}
	}
	
	/**
	 * Returns an empty string for any action other than down, move or up.
	 */
	private String getActionName(int action)
	{
		String name = "";
		
		switch(action)
		{
		case MotionEvent.ACTION_DOWN:
			
			name = "ACTION_DOWN";
			break;
		
		case MotionEvent.ACTION_MOVE:
			
			name = "ACTION_MOVE";
			break;
			
		case MotionEvent.ACTION_UP:
			
			name = "ACTION_UP";
			break;
		}
		
		return name;
	}
	
	/**
	 * 
	 *  在非全屏模式，一直更新时间戳，不断更新回放栏
	 *
	 */
	private class TimestampThread extends Thread
	{
		@Override
		public void run() 
		{
			// Polls every 5 ms until sStartLive is cleared; timestamps of 0 or less and updates
			// during a drag are skipped.
			while(sStartLive)
			{
				if(null != mComponent)
				{
					long lCurrentTimestamp = mComponent.getRecordTimestamp(mstrUID);
					if((0 < lCurrentTimestamp) && mUpdateTimestamp)
					{
						mRecordProgressBar.setProgress((int)lCurrentTimestamp);
					}
				}
				
				try
				{
					sleep(5);
				}
				catch (InterruptedException e) 
				{}
			}
		}
	}
	
	/**
	 * 
	 * 从设备端获取声音数据
	 */
	private class ListenThread extends Thread
	{
		// 启动声音播放
		public void run()
		{
			// Asks the device to send audio (1) through the playback or live call, then starts the
			// track before reading.
			if(mPlayRecord)
			{
				mComponent.setCameraAudio(mstrUID, 1);
			}
			else
			{
				mComponent.cameraSetAudio(mstrUID, 1);
			}
        	mAudioTrack.play();

			// Loops while the shared flag is on; closeAudio clears it and then joins this thread.
			while(PlayParameterManager.getPlayMgr().getPlayAudio())
			{
				try 
				{
					// Each non-empty buffer is written whole as 16-bit PCM to the stream-mode
					// track.
					byte[] audiodata = mComponent.getCameraAudioData(mstrUID);
					if(null != audiodata)
					{
						int length = audiodata.length;
						if(length > 0)
						{
		                	mAudioTrack.write(audiodata, 0, length);
						}
					}
					Thread.sleep(5);
				}
				catch(InterruptedException e)
				{
					mAudioTrack.stop();
				}
			}
			// After the loop the device audio is turned off (0) and the track is stopped;
			// closeAudio releases the track itself.
			if(mPlayRecord)
			{
				mComponent.setCameraAudio(mstrUID, 0);
			}
			else
			{
				mComponent.cameraSetAudio(mstrUID, 0);
			}
			mAudioTrack.stop();
		}
	}
	
	/**
	 * 
	 * 获取摄像机的视频数据
	 *
	 */
	private class VideoThread extends Thread
	{
		private MediaHandle mMediaPlayer = null;
		private Bitmap mShowImage = null;
		private long mlGetDataTimestamp = 0;
		/**
		 * Starts true so the first frame sends the received event; it flips with each event, so
		 * each event goes out once per change.
		 */
		private boolean mbPausePlay = true;
		
		public VideoThread()
		{
			// Without a surface, frames are still fetched and events still sent, but nothing is
			// drawn.
			if(null != mSurfaceView)
			{
				mMediaPlayer = new MediaHandle(mSurfaceView);
			}
			// Seeds the last-data time, so the no-data event can't fire until MAX_DELAY_TIME has
			// passed since the thread was built.
			mlGetDataTimestamp = System.currentTimeMillis();
		}
		
		public void run()
		{
			try
			{
				while(sStartLive)
				{
					byte[] rgbData = null;
					if(null != mComponent)
					{
						if(mPlayRecord)
						{
							rgbData = mComponent.getCameraRecordData(mstrUID);
						}
						else
						{
							rgbData = mComponent.getCameraVideoData(mstrUID);
						}
						Message msg = new Message();
						
						// A null or empty buffer counts as no data.
						if(null != rgbData && 0 < rgbData.length)
						{
							mlGetDataTimestamp = System.currentTimeMillis();
							// The previous bitmap is passed back in, along with the raw RGB565
							// bytes and mWideScreent.
							mShowImage = BitmapTool.rgb565ToBitmap(mShowImage, rgbData, mWideScreent);
							
							if((null != mShowImage) && (null != mMediaPlayer))
							{
								mMediaPlayer.showBitMap(mShowImage);
								mShowImage.recycle();
							}
							if(mbPausePlay)
							{
								Log.e("EAGLEEYE", "----------------------------------------------------------------------------");
								msg.what = PLAY_EVENT;
								msg.arg1 = 1;
								mEventHandler.sendMessage(msg);
								mbPausePlay = false;
							}
						}
						else
						{
							// Example: with data last seen at t = 0, an empty poll at 3,001 ms
							// sends the 0 event once, and later empty polls don't repeat it until
							// a frame resets the state.
							if(MAX_DELAY_TIME < (System.currentTimeMillis() - mlGetDataTimestamp))
							{
								if(!mbPausePlay)
								{
									Log.e("EAGLEEYE", "++++++++++++++++++++++++++++++++++++++++++");
									msg.what = PLAY_EVENT;
									msg.arg1 = 0;
									mEventHandler.sendMessage(msg);
									mbPausePlay = true;
								}
							}
						}
					}
					
					// 5 ms between polls; sStartLive is read again on each pass.
					sleep(5);
				}
				
				mMediaPlayer = null;
			}
			catch(InterruptedException e){}
		}
	}
	
	/**
	 * Turns a swipe on the surface into one pan/tilt command; the other gestures do nothing.
	 */
	private class PTZOnGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		// 点一下屏幕出现菜单
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// A single tap toggles the menu; returning false leaves the event unconsumed.
			clickSurfaceView();
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e)
		{}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// Only the first scroll event of a drag sends a command; later ones are ignored until
			// ACTION_UP clears the flag.
			if(mbIsMoving)
			{
				return false;
			}
			// The dominant axis wins and ties count as horizontal. Distances are the previous
			// position minus the current one, so a finger moving from x = 300 to x = 280 gives
			// distanceX = 20 and pans left.
			if(Math.abs(distanceX) >= Math.abs(distanceY)) // 水平滑动
			{
				if(0 < distanceX) // 向左滑动
				{
					if(null != mComponent && null != mstrUID && !mstrUID.isEmpty())
					{
						mComponent.cameraPreset(mstrUID, PTZ_LEFT, 0);
					}
				}
				else // 向右滑动
				{
					if(null != mComponent && null != mstrUID && !mstrUID.isEmpty())
					{
						mComponent.cameraPreset(mstrUID, PTZ_RIGHT, 0);
					}
				}
			}
			else // 垂直滑动
			{
				// A positive distanceY means the finger moved up, which sends PTZ_UP.
				if(0 < distanceY) // 向上滑动
				{
					if(null != mComponent && null != mstrUID && !mstrUID.isEmpty())
					{
						mComponent.cameraPreset(mstrUID, PTZ_UP, 0);
					}
				}
				else // 向下滑动
				{
					if(null != mComponent && null != mstrUID && !mstrUID.isEmpty())
					{
						mComponent.cameraPreset(mstrUID, PTZ_DOWN, 0);
					}
				}
			}
			
			// Set even when the UID check skipped the command.
			mbIsMoving = true;
			
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return false;
		}
	}
}
