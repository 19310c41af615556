/*
 * Displays one alarm picture for a camera channel and lets the user save it or jump to playback.
 * onCreate reads the channel UID, date, timestamp, picture index and title from the intent, then
 * starts GetAlarmImageAsyncTask with the UID and index. The task reports to mEventHandler as
 * message 27, whose byte array is decoded into a bitmap for the image view. The bitmap is kept for
 * saving as a JPEG and is recycled in onDestroy.
 */
package com.selvenex.monitor.act;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.asyncTask.GetAlarmImageAsyncTask;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.GetAlarmImageParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 预览报警图片
 */
public class AlarmReviewActivity extends SherlockActivity implements View.OnClickListener, DialogInterface.OnCancelListener{

	/**
	 * Decoded alarm picture; null until message 27 succeeds with data, and required by
	 * saveAlarmImage.
	 */
	private Bitmap bmpAlarm = null;
	private ImageView mAlarmImage = null;
	private Button mPlayButton = null;
	
	//通道UID号
	private String mstrUID = null;
	//报警年份
	private int mCurrentYear = 0;
	//报警月份
	private int mCurrentMonth = 0;
	//报警日期
	private int mCurrentDay = 0;
	//报警时间
	private long mAlarmTimestamp = 0;
	//报警图片索引
	private int mIndex = 0;
	//报警图片名称
	private String mstrTitle = null;
	
	//图片请求任务
	private GetAlarmImageAsyncTask mGetAlarmImageAsyncTask = null;
	//事件处理函数
	private Handler mEventHandler = null;
	
	//Waiting窗口
	private ProgressDialog mWaitingDlg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_review);
		
		MonitorApp.app().addActivity(this);
		
		//获取数据
		mstrUID = getIntent().getStringExtra("uid");
		mCurrentYear = getIntent().getIntExtra("year", 0);
		mCurrentMonth = getIntent().getIntExtra("month", 0);
		mCurrentDay = getIntent().getIntExtra("day", 0);
		mAlarmTimestamp = getIntent().getLongExtra("timestamp", 0);
		// Gets -1 when the intent lacks an index; the value is passed to the task unchanged.
		mIndex = getIntent().getIntExtra("index", -1);
		//图片名称
		mstrTitle = getIntent().getStringExtra("title");
		
		//初始化事件处理
		initEventHandler();
		//初始化UI
		initUI();
		
		GetAlarmImageParams params = new GetAlarmImageParams();
		params.mstrUID = mstrUID;
		params.mnIndex = mIndex;
		// Handler and waiting dialog are both created before this point, so the task receives
		// non-null references; running initUI after this would hand it a null dialog.
		mGetAlarmImageAsyncTask = new GetAlarmImageAsyncTask(this, mWaitingDlg, mEventHandler);
		mGetAlarmImageAsyncTask.execute(params);
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item id 2 is what onOptionsItemSelected dispatches to saveAlarmImage; it is added once.
		menu.removeItem(2);
		MenuItem saveItem = menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.alarm_review_save_image));
		saveItem.setIcon(R.drawable.actionbar_menu_save);
		saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		//Handle item clicks
		switch (item.getItemId()) {
		case 2:
			saveAlarmImage();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//回收图片
		if (bmpAlarm != null) {
			// Frees the decoded bitmap's pixels once the screen is destroyed.
			bmpAlarm.recycle();
		}
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI(){
		
		ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			// Title is year, year suffix, month, month suffix, day and day suffix concatenated
			// from string resources.
			String strTitle = mCurrentYear + getString(R.string.common_year) + mCurrentMonth + getString(R.string.common_month) + mCurrentDay + getString(R.string.common_day);
			actionBar.setTitle(strTitle);
		}
    	
    	//报警图像控件
    	mAlarmImage = (ImageView) findViewById(R.id.alarm_review_imageview);
    	//播放按钮控件
    	mPlayButton = (Button) findViewById(R.id.alarm_review_play_btn);
    	mPlayButton.setOnClickListener(this);
    	
    	//waiting框
    	mWaitingDlg = new ProgressDialog(this);
		mWaitingDlg.setTitle(null);
		mWaitingDlg.setMessage("");
		mWaitingDlg.setCanceledOnTouchOutside(false);
		// Cancelling the waiting dialog routes to onCancel, which stops the fetch and closes the
		// screen.
		mWaitingDlg.setOnCancelListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.alarm_review_play_btn) {
			// Hands the same UID, date and alarm timestamp to RecordViewActivity and closes this
			// screen, so back does not return here.
			Intent intent = new Intent();
			intent.setClass(this, RecordViewActivity.class);
			intent.putExtra("uid", mstrUID);
			intent.putExtra("year", mCurrentYear);
			intent.putExtra("month", mCurrentMonth);
			intent.putExtra("day", mCurrentDay);
			intent.putExtra("timestamp", mAlarmTimestamp);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Only a task not already cancelled triggers finish; a second cancel does nothing.
		if (mGetAlarmImageAsyncTask != null && !mGetAlarmImageAsyncTask.isCancelled()) {
			mGetAlarmImageAsyncTask.cancel(true);
			finish();
		}
	}
	
	/**
	 * 初始化事件处理函数
	 */
	private void initEventHandler(){
		if (mEventHandler == null) {
			mEventHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					//报警图片请求结果
					if (EventCode.ALARM_IMAGE_CODE == msg.what) {
						
						if (1 == msg.arg1) {
							//请求成功
							byte[] imgData = msg.getData().getByteArray("image");
							// An arg1 of 1 means success; a success with missing or empty image
							// bytes leaves the view blank without a toast, while any other arg1
							// shows a failure toast and closes the screen.
							if (imgData != null && imgData.length > 0) {
								bmpAlarm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
								mAlarmImage.setImageBitmap(bmpAlarm);
							}
						}
						else {
							Toast.makeText(AlarmReviewActivity.this, getString(R.string.alarm_fragment_get_image_failure), Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				}
			};
		}
	}
	
	/**
	 * 保存报警图片
	 */
	private void saveAlarmImage(){
		
		//判断图片名称和图片是否有效
		if (mstrTitle != null && bmpAlarm != null) {

			//保存文件
			String strFileName = mstrTitle.replace("-", "") + ".jpg";
			
			//获取图片存放目录
			String strFilePath = MonitorApp.app().getAppDataPath() + MonitorApp.app().component().getUserAlarmDir();
			// The file name is the title with every hyphen removed plus .jpg, so "a-b-c" becomes
			// "abc.jpg"; an empty directory path stops with the failure toast.
			if (strFilePath == null || strFilePath.length() == 0) {
				//生成图片存放路径失败
				Toast.makeText(this, getString(R.string.alarm_review_save_image_failure), Toast.LENGTH_SHORT).show();
				return ;
			}
			
			//构建文件名
			File f = new File(strFilePath, strFileName);
			// An existing file of that name is deleted so the new image replaces it.
			if (f.exists()) {
				f.delete();
			}
			
			//写入文件
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Writes at JPEG quality 100; write errors land in the catch blocks and show the
				// failure toast, and the stream is closed either way.
				bmpAlarm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				
				//刷新相册
				Uri uri = Uri.fromFile(new File(strFilePath + strFileName)); 
				// Broadcasts a media-scan request for the saved file so it is added to the media
				// database.
				Intent bcIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
				bcIntent.setData(uri); 
				sendBroadcast(bcIntent);

				Toast.makeText(this, getString(R.string.alarm_review_save_image_success), Toast.LENGTH_SHORT).show();
				
			} catch (FileNotFoundException e) {
				Toast.makeText(this, getString(R.string.alarm_review_save_image_failure), Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				Toast.makeText(this, getString(R.string.alarm_review_save_image_failure), Toast.LENGTH_SHORT).show();
			}
			
		}
		else {
			// A missing title or a bitmap not yet decoded also reports failure.
			Toast.makeText(this, getString(R.string.alarm_review_save_image_failure), Toast.LENGTH_SHORT).show();
		}
		
		return ;
	}
}
