/*
 * Registers one receiver on the given context for the screen on, screen off and user present
 * broadcasts, and forwards each to the listener passed to begin. begin must run before
 * unregisterListener, because unregistering a receiver that was never registered throws
 * IllegalArgumentException. Callbacks run on the context's main thread, because the receiver is
 * registered without a handler.
 */
package com.selvenex.monitor.struct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the screen turning on or off and for the user unlocking it, and passes each of
 * these broadcasts on to a ScreenStateListener.
 */
public class ScreenListener
{
	private Context mContext = null;
	private ScreenBroadcastReceiver mScreenReceiver = null;
	private ScreenStateListener mScreenStateListener = null;
	
	public ScreenListener(Context context)
	{
		mContext = context;
		// One receiver instance is made up front, so unregisterListener removes the same object
		// that begin registered.
		mScreenReceiver = new ScreenBroadcastReceiver();
	}
	
	// 开始监听屏幕状态
	public void begin(ScreenStateListener listener)
	{
		// Each begin call replaces the listener that the receiver forwards to.
		mScreenStateListener = listener;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mScreenReceiver, filter);
	}
	
	// 停止监听屏幕状态
	public void unregisterListener()
	{
		mContext.unregisterReceiver(mScreenReceiver);
	}
	
	private class ScreenBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// A broadcast with no action, or one arriving while no listener is set, is dropped.
			if (mScreenStateListener == null || action == null) {
				return;
			}
			
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			}
			else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			}
			else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mScreenStateListener.onUserPresent();
			}
		}
	}
	
	public interface ScreenStateListener
	{
		public void onScreenOn();
		public void onScreenOff();
		public void onUserPresent();
	}
}
