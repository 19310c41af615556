/*
 * Runs a ping through the app's Component on a background thread and lists each result as it
 * arrives. PingThread starts the ping, waits two seconds before each of ten reads of
 * getPingInfo(0, column), posts every value to the UI handler, then posts -2 and stops the ping.
 * The handler appends each value to mlstResult and refreshes the adapter. onDestroy clears mbRun
 * and joins the thread, so the thread stops after its current read.
 */
package com.selvenex.monitor.act;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.adapter.PingResultItemAdapter;
import com.selvenex.monitor.sdk.Component;

import java.util.ArrayList;

public class PingActivity extends SherlockActivity {
	
	private Component mComponent = MonitorApp.app().component();
	private ListView mPingResultListView = null;
	private PingResultItemAdapter mAdapter = null;
	/**
	 * Read by the adapter on the UI thread; the ping thread sends each result in a handler
	 * message, which adds it here and tells the adapter to refresh.
	 */
	private ArrayList<Integer> mlstResult = new ArrayList<Integer>();
	/**
	 * Cleared only by onDestroy; the thread tests it before each read.
	 */
	private boolean mbRun = true;
	private PingThread mPingThread = null;
	private Handler mEventHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ping);
		MonitorApp.app().addActivity(this);
		
		initUI();
		
		// Created after initUI so mAdapter is set before any message is handled, and before the
		// thread starts so mEventHandler is non-null when the thread posts.
		mEventHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mlstResult.add((Integer) msg.obj);
				mAdapter.notifyDataSetChanged();
			}
		};
		
		mPingThread = new PingThread();
		mPingThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			mbRun = false;
			// Join blocks the UI thread: if the thread is mid-sleep it still finishes up to 2 s of
			// sleep, one getPingInfo, the -2 post and stopPing.
			mPingThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void initUI(){
		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			actionBar.setTitle(this.getString(R.string.ping_title));
		}
		
		mAdapter = new PingResultItemAdapter(this, mlstResult);
		
		mPingResultListView = (ListView)this.findViewById(R.id.ping_result_listview);
		mPingResultListView.setAdapter(mAdapter);
		mPingResultListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean bRet = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				bRet = false;
				break;
			default:
				bRet = super.onOptionsItemSelected(item);
				break;
		}
		return bRet;
	}

	private class PingThread extends Thread{
		@Override
		public void run() {
			mlstResult.clear();
			mComponent.startPing();
			
			// The outer loop covers row 0 only and the inner loop ten columns, so a full run takes
			// about 20 s and yields 10 results plus the -2 marker.
			for(int iRow = 0;mbRun == true && iRow < 1;iRow++){
				for(int iColumn = 0;mbRun == true && iColumn < 10;iColumn++){
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						// An interrupt ends the thread here without posting -2 or calling
						// stopPing.
						return;
					}
					mEventHandler.obtainMessage(0, mComponent.getPingInfo(iRow, iColumn)).sendToTarget();
				}
			}
			// The -2 marker is posted also when the loop ended early because mbRun was cleared.
			mEventHandler.obtainMessage(0, -2).sendToTarget();
			
			mComponent.stopPing();
		}
	}
}
