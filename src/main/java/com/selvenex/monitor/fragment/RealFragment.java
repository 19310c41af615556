/*
 * Plays live video inside a CameraFrameActivity. The PlayerLayout and CommandLayout are looked up
 * in the activity's view tree once the activity is created, so both references stay null until
 * then and every use checks for null first. Live play starts on each onResume and stops on
 * onPause, on onDestroyView, or when a caller invokes stopPlay. onResume passes true and onPause
 * passes false to the parent activity's updateShareMenu.
 */
package com.selvenex.monitor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvenex.monitor.R;
import com.selvenex.monitor.act.CameraFrameActivity;
import com.selvenex.monitor.layout.CommandLayout;
import com.selvenex.monitor.layout.PlayerLayout;

/**************************************************************************
 * 类: RealFragment
 * 类描述: 实时视频fragment
 *
 **************************************************************************/
public class RealFragment extends SherlockFragment
{
	/**
	 * Set by initUI. It stays null until onActivityCreated, which is why each playback call checks
	 * it first.
	 */
	private PlayerLayout mVideoPlayLayout = null;
	private CommandLayout mShareLayout = null;
	private CameraFrameActivity mParentActivity = null;
	
	//---------------------------------------------------------------------------------
	//  功能: onAttach
	//
	//---------------------------------------------------------------------------------
	 @Override
	public void onAttach(Activity activity)
	 {
		// The cast throws ClassCastException if any other activity type hosts this fragment.
		// onPause and onResume use this reference without a null check.
		mParentActivity = (CameraFrameActivity) activity;
		super.onAttach(activity);
	 }

	//---------------------------------------------------------------------------------
	//  功能: onCreate
	//
	//---------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	//---------------------------------------------------------------------------------
	//  功能: onCreateView
	//
	//---------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_real, container, false);
	}

	//---------------------------------------------------------------------------------
	//  功能: onActivityCreated
	//
	//---------------------------------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// initUI looks the layouts up through the activity, so it runs only once the activity and
		// this fragment's view exist.
		initUI();
	}

	//---------------------------------------------------------------------------------
	//  功能: onDestroyView
	//
	//---------------------------------------------------------------------------------
	@Override
	public void onDestroyView()
	{
		// Stops playback before the framework tears down the views that hold the player.
		if(mVideoPlayLayout != null)
			mVideoPlayLayout.stopLivePlay();
		
		super.onDestroyView();
	}
	
	//---------------------------------------------------------------------------------
	//  功能: onPause
	//
	//---------------------------------------------------------------------------------
	@Override
	public void onPause()
	{
		if(mVideoPlayLayout != null)
			mVideoPlayLayout.stopLivePlay();
		
		mParentActivity.updateShareMenu(false);
		
		super.onPause();
	}

	//---------------------------------------------------------------------------------
	//  功能: onResume
	//
	//---------------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		if(mVideoPlayLayout != null)
		{
			// Refreshes the player's status before restarting live play, which onPause had
			// stopped.
			mVideoPlayLayout.updatePlayStatus();
			mVideoPlayLayout.startLivePlay();
		}
		if(mShareLayout != null)
			mShareLayout.update();
		
		mParentActivity.updateShareMenu(true);

		super.onResume();
	}
	
	//---------------------------------------------------------------------------------
	//  功能: 初始化界面元素
	//
	//---------------------------------------------------------------------------------
	private void initUI()
	{
		// Each lookup runs only while its field is null, so a second call keeps the earlier
		// references.
		if(mVideoPlayLayout == null)
			mVideoPlayLayout = (PlayerLayout) getSherlockActivity().findViewById(R.id.real_fragment_video_play_layout);
		if(mShareLayout == null)
			mShareLayout = (CommandLayout) getSherlockActivity().findViewById(R.id.real_fragment_share_layout);
	}
	
	//---------------------------------------------------------------------------------
	//  功能: stopPlay
	//
	//---------------------------------------------------------------------------------
	public void stopPlay()
	{
		// Lets a caller stop live play without going through the lifecycle. It does nothing before
		// initUI has found the player.
		if(mVideoPlayLayout != null)
			mVideoPlayLayout.stopLivePlay();
	}
}
