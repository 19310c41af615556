/*
 * Turns broadcasts into Handler messages: the event extra becomes what and the code extra becomes
 * arg1, delivered on the handler's thread.
 */
package com.selvenex.monitor.struct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class CameraEventReceiver extends BroadcastReceiver
{
	public static final String EVENT_RECEIVE = "com.selvenex.monitor";
	private Handler mEventHandler = null;
	
	public CameraEventReceiver(Handler handler)
	{
		mEventHandler = handler;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent != null)
		{
			int nEvent = intent.getIntExtra("event", -1);
			int nCode = intent.getIntExtra("code", 0);
			// Events that are missing (-1), zero or negative are dropped, as is everything when
			// the handler is null.
			if((null != mEventHandler) && nEvent > 0)
			{
				Message msg = new Message();
				msg.what = nEvent;
				msg.arg1 = nCode;
				mEventHandler.sendMessage(msg);
			}
		}
	}
}
