/*
 * Shows a month calendar of recording history for the current camera and opens a chosen day's
 * recordings. After the activity is created, it builds a CalendarAdapter for the starting month
 * and runs a QueryRecordAsyncTask. The reply comes back through mEventHandler as a JSON string,
 * and its per-entry "status" values become the flag array that the adapter draws. Horizontal
 * flings, on the grid or forwarded by the parent activity, move the shown month and start a new
 * query, cancelling the one before. The last shown month and the flag array are static, so they
 * outlive each instance until cleanupRecordInfo clears them.
 */
package com.selvenex.monitor.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvenex.monitor.R;
import com.selvenex.monitor.act.CameraFrameActivity;
import com.selvenex.monitor.act.RecordViewActivity;
import com.selvenex.monitor.adapter.CalendarAdapter;
import com.selvenex.monitor.asyncTask.QueryRecordAsyncTask;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.QueryRecordParams;
import com.selvenex.monitor.struct.RetCode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**************************************************************************
 * 类: RecordFragment
 * 类描述: 录像历史记录
 *
 **************************************************************************/
public class RecordFragment extends SherlockFragment implements DialogInterface.OnCancelListener, GestureDetector.OnGestureListener, CameraFrameActivity.CameraOnTouchListener
{	
	public static final int SEARCH_RECORD = 0;
	/**
	 * Static, so the flags from the last reply are handed to a new adapter in initUI before any
	 * new reply arrives. Index i holds the "status" of entry i of the reply's array, and null
	 * means no flags.
	 */
	private static int[] mRecordFlagArray = null;
	/**
	 * Zero means no month is remembered. onDestroy stores the shown year and month here, and
	 * cleanupRecordInfo resets them.
	 */
	private static int nLastYear = 0;
	private static int nLastMonth = 0;  
	
	/**
	 * Taken from the activity's static camera info in the constructor. It goes with every query
	 * and with every day-view intent.
	 */
	private String mstrUID = null;
	private Handler mEventHandler = null;
	private ProgressDialog mWaitingDlg = null;
	private RelativeLayout mCalendarlayout = null;  
	private TextView mCalendarTitle = null;  
	private GridView gridView = null;  
	/**
	 * Only the latest query is kept. Starting another query or cancelling the waiting dialog
	 * cancels it.
	 */
	private QueryRecordAsyncTask mQueryRecordTask = null;
	private CalendarAdapter calV = null;   
	private GestureDetector gestureDetector = null;  
	/**
	 * year_c and month_c form the base month (1-based month), and the fling offsets are applied to
	 * it.
	 */
	private int year_c = 0; 
	private int month_c = 0; 
	private int jumpMonth = 0;      //每次滑动，增加或减去一个月,默认为0（即显示当前月）  
	private int jumpYear = 0;       //年份偏移,默认为0（即显示当前年）  

	//---------------------------------------------------------------------------------
	//  功能: RecordFragment
	//
	//---------------------------------------------------------------------------------
	public RecordFragment()
	{
		mstrUID = CameraFrameActivity.getCameraInfo().mstrUID;
		
		// The "yyyy-M-d" format has unpadded fields, so splitting on '-' puts the year at [0] and
		// the 1-based month at [1]; for example, April gives month_c 4.
		if((nLastMonth == 0) || (nLastYear == 0))
		{
			Date date = new Date();  
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");  
	        String currentDate = sdf.format(date);  
	        year_c = Integer.parseInt(currentDate.split("-")[0]);  
	        month_c = Integer.parseInt(currentDate.split("-")[1]);
		}
		else
		{
			// Reopens the month that an earlier instance was showing when it was destroyed.
			year_c = nLastYear;
			month_c = nLastMonth;  
		}
		
		// The no-argument Handler binds to the Looper of the thread that builds the fragment, so
		// that thread must have one, as the main thread does.
		initEventHandler();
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
		return inflater.inflate(R.layout.fragment_record_histroy, container,false);
	}

	//---------------------------------------------------------------------------------
	//  功能: onActivityCreated
	//
	//---------------------------------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		initUI();
		// Runs after initUI because the task is given mWaitingDlg, which initUI creates.
		queryRecordHistroy(year_c, month_c);
	}

	//---------------------------------------------------------------------------------
	//  功能: onDestroy
	//
	//---------------------------------------------------------------------------------
	@Override
	public void onDestroy()
	{				
		// Saves the month the adapter shows, not year_c/month_c, so a month reached by flinging is
		// reopened next time. The touch listener is then unregistered so the activity stops
		// forwarding events.
		nLastYear = Integer.parseInt(calV.getShowYear());
		nLastMonth = Integer.parseInt(calV.getShowMonth());
        ((CameraFrameActivity) getSherlockActivity()).unregisterOnTouchListener(this);

		super.onDestroy();
	}
	
	//---------------------------------------------------------------------------------
	//  功能: onCancel
	//
	//---------------------------------------------------------------------------------
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cancelling the waiting dialog, for example with the back key, cancels the running query
		// with interruption allowed. Touches outside the dialog do not cancel it.
		if((mQueryRecordTask != null) && !mQueryRecordTask.isCancelled())
			mQueryRecordTask.cancel(true);
	}
		
	//---------------------------------------------------------------------------------
	//  功能: 初始化界面元素
	//
	//---------------------------------------------------------------------------------
	private void initUI()
	{
		if(mWaitingDlg == null)
		{
			mWaitingDlg = new ProgressDialog(getActivity());
			mWaitingDlg.setTitle(null);
			mWaitingDlg.setMessage(getString(R.string.record_histroy_querying_tip));
			mWaitingDlg.setCanceledOnTouchOutside(false);
			mWaitingDlg.setOnCancelListener(this);
		}
		
		if(mCalendarlayout == null)
			mCalendarlayout = (RelativeLayout) getActivity().findViewById(R.id.record_histroy_layout);
		if(mCalendarTitle ==  null)
		{
			mCalendarTitle = (TextView) getActivity().findViewById(R.id.record_histroy_date_title); 
			mCalendarTitle.setText(year_c + getString(R.string.common_year) + month_c + getString(R.string.common_month));
		}
			
		// A new adapter is built on each call and at once gets whatever flags the static array
		// holds from the last reply.
		calV = new CalendarAdapter(getSherlockActivity(),year_c,month_c);   
		calV.updateSchDateTagFlag(mRecordFlagArray);
        addGridView(); 
        gridView.setAdapter(calV); 
        
        // This fragment receives the detector's callbacks, and only onFling acts on them.
        gestureDetector = new GestureDetector(this);
        ((CameraFrameActivity) getSherlockActivity()).registerOnTouchListener(this);
	}

	// 添加gridView  
    private void addGridView()
    {  
        gridView = (GridView) getActivity().findViewById(R.id.record_histroy_calendar_gridview);
        // Because onDown returns false, the detector reports a down event as unhandled, so the
        // grid still receives it and item clicks keep working.
        gridView.setOnTouchListener(new View.OnTouchListener()
        {  
        	//将gridview中的触摸事件回传给gestureDetector  
        	public boolean onTouch(View v, MotionEvent event) 
	        {  
	            return gestureDetector.onTouchEvent(event);  
	        }
        });
  
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {  
  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				int startPosition = calV.getStartPositon();   
				int endPosition = calV.getEndPosition();   
				
				// Limits which positions react. With start 10 and end 45, for example, positions 3
				// through 38 pass, and any other click does nothing.
				if(startPosition <= (position + 7) && position <= (endPosition - 7))
				{  
					// Only a tag equal to 1 opens the day. A missing tag or any other value shows
					// the empty-result tip.
					Integer nRecordFlag = (Integer)(view.getTag());
					if((nRecordFlag != null) && (nRecordFlag == 1))
					{
						int nScheduleYear = Integer.parseInt(calV.getShowYear());   
						int nScheduleMonth = Integer.parseInt(calV.getShowMonth());   
						int nScheduleDay = Integer.parseInt(calV.getDateByClickItem(position));   

						// Passes the camera UID and the 1-based year, month and day as int extras
						// under these keys.
						Intent intent = new Intent();
						intent.setClass(getSherlockActivity(), RecordViewActivity.class);
						intent.putExtra("uid", mstrUID);
						intent.putExtra("year", nScheduleYear);
						intent.putExtra("month", nScheduleMonth);
						intent.putExtra("day", nScheduleDay);
						
						startActivity(intent);
					}
					else
						Toast.makeText(getSherlockActivity(), getString(R.string.record_histroy_query_empty_tip), Toast.LENGTH_SHORT).show();   
				}  
			}
        });
    }  

	//---------------------------------------------------------------------------------
	//  功能: 初始化事件处理Handler
	//
	//---------------------------------------------------------------------------------
	private void initEventHandler()
	{
		if(mEventHandler == null)
		{
			mEventHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					
					// Only QUERY_RECORD_CODE is handled: arg1 carries the result code and the data
					// Bundle carries the reply.
					switch(msg.what)
					{
						case EventCode.QUERY_RECORD_CODE:		// 录像查询结果
								processQueryRecordHistroyResp(msg.arg1, msg.getData());
							break;
					}
				}
			};
		}
	}

	//---------------------------------------------------------------------------------
	//  功能: 处理录像历史查询结果
	//  返回值: void
	//
	//---------------------------------------------------------------------------------
	private void processQueryRecordHistroyResp(int errCode, Bundle bundle)
	{
		// An API error shows the failure toast. Any other code goes on to parsing, where a null
		// bundle or a missing "record" string is silently ignored.
		if(RetCode.RET_API_ERR == errCode)
		{
			Toast.makeText(getSherlockActivity(), getString(R.string.record_histroy_query_failure), Toast.LENGTH_SHORT).show();   
		}
		else
		{
			if(bundle != null)
			{
				String strBuffer = bundle.getString("record");
				if(strBuffer != null)
				{
					try
					{
						JSONObject rootJson = new JSONObject(strBuffer);
						if(rootJson != null)
						{
							// A size of 0 counts as a failure. For example, a size of 30 allocates
							// flags 0 through 29 for the array entries to fill.
							int iSize = rootJson.getInt("size");
							if(iSize == 0)
								Toast.makeText(getSherlockActivity(), getString(R.string.record_histroy_query_failure), Toast.LENGTH_SHORT).show();   
							else
							{
								// Replaces the static array before parsing, so every later adapter
								// receives these flags.
								mRecordFlagArray = new int[iSize];
								JSONArray array = rootJson.getJSONArray ("array");
								if(array != null)
								{
									JSONObject obj;
									// Entry i fills slot i. If the array has fewer entries than
									// size, the remaining slots stay 0.
									for(int i = 0; i < array.length(); i++)
									{
										obj = array.getJSONObject(i);
										mRecordFlagArray[i] = obj.getInt("status");
									}
									// The flags are handed over only after the whole array is
									// parsed, and then the grid is redrawn.
									calV.updateSchDateTagFlag(mRecordFlagArray);
									calV.notifyDataSetChanged(); 
								}	
							}
						}
					}
					catch (JSONException e)
					{
						// A malformed reply is a query failure too.
						e.printStackTrace();
						Toast.makeText(getSherlockActivity(), getString(R.string.record_histroy_query_failure), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}	
	}
	
	//---------------------------------------------------------------------------------
	//  功能: onDown
	//
	//---------------------------------------------------------------------------------
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	//---------------------------------------------------------------------------------
	//  功能: onFling
	//
	//---------------------------------------------------------------------------------
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY)
	{
		// Only horizontal travel counts. For example, e1 x 700 and e2 x 200 gives 500, which
		// exceeds 360 and decreases jumpMonth by one; travel within ±360 returns false and leaves
		// the calendar unchanged.
		if(e1.getX() - e2.getX() > 360)         //像左滑动   
	        jumpMonth--;     
	    else if(e1.getX() - e2.getX() < -360)   //像右滑动   
	        jumpMonth++;   
	    else
	        return false;
        
        // The adapter applies the accumulated offsets to the base year_c/month_c, not to the month
        // last shown. It gets no flags until the new query's reply arrives.
        calV = new CalendarAdapter(getSherlockActivity(), jumpMonth, jumpYear, year_c, month_c);   
        gridView.setAdapter(calV);   
        addTextToTopTextView();
        // The month to query is read back from the adapter rather than worked out here, so any
        // rollover of the offset into another year is the adapter's doing.
        int nCurrentYear = Integer.parseInt(calV.getShowYear());   
    	int nCurrentMonth = Integer.parseInt(calV.getShowMonth());
        queryRecordHistroy(nCurrentYear, nCurrentMonth); 

        return true;
	}
	
	//---------------------------------------------------------------------------------
	//  功能: onLongPress
	//
	//---------------------------------------------------------------------------------
	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	//---------------------------------------------------------------------------------
	//  功能: onScroll
	//
	//---------------------------------------------------------------------------------
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	//---------------------------------------------------------------------------------
	//  功能: onShowPress
	//
	//---------------------------------------------------------------------------------
	@Override
	public void onShowPress(MotionEvent e)
	{
		
	}

	//---------------------------------------------------------------------------------
	//  功能: onSingleTapUp
	//
	//---------------------------------------------------------------------------------
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
    
	//---------------------------------------------------------------------------------
	//  功能: onTouch
	//
	//---------------------------------------------------------------------------------
	@Override
	public boolean onTouch(MotionEvent ev)
	{
		// Receives touch events forwarded by CameraFrameActivity after initUI registers this
		// fragment, and reports whether the detector consumed them.
		return gestureDetector.onTouchEvent(ev);
	}
	
	//---------------------------------------------------------------------------------
	//  功能: addTextToTopTextView
	//
	//---------------------------------------------------------------------------------
	private void addTextToTopTextView()
	{  
		StringBuffer textDate = new StringBuffer();
		// Same title format as initUI, but taken from the month the adapter now shows.
		textDate.append(calV.getShowYear()).append(getString(R.string.common_year)).append(calV.getShowMonth()).append(getString(R.string.common_month));   
		mCalendarTitle.setText(textDate);  
	}
	
	//---------------------------------------------------------------------------------
	//  功能: cleanupRecordInfo
	//
	//---------------------------------------------------------------------------------
	public static void cleanupRecordInfo()
	{
		// Static, so it can run without an instance. The next constructor then falls back to the
		// current month, and initUI gives the adapter null flags.
		nLastYear = 0;
		nLastMonth = 0;  
		mRecordFlagArray = null;
	}
	
	//---------------------------------------------------------------------------------
	//  功能: queryRecordHistroy
	//
	//---------------------------------------------------------------------------------
	private void queryRecordHistroy(int nYear, int nMonth)
	{
		// Cancels any query still running before the next one starts, so at most one task is in
		// flight.
		if((mQueryRecordTask != null) && !mQueryRecordTask.isCancelled())
			mQueryRecordTask.cancel(true);
		
		// MONTH is zero-based, hence nMonth - 1. For example, nMonth 4 sets index 3, April, giving
		// 30 days.
		Calendar localCalendar = Calendar.getInstance();
		// Day 1 is set first because Calendar.getInstance holds today. If today were the 31st and
		// nMonth were 4, the fields would resolve to May 1 and getActualMaximum would return 31
		// instead of 30.
		localCalendar.set(Calendar.DAY_OF_MONTH, 1);
		localCalendar.set(Calendar.YEAR, nYear);
		localCalendar.set(Calendar.MONTH, nMonth - 1);
		int iDays = localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Sends the 1-based month and its day count; February of a leap year, for example, gives
		// 29.
		QueryRecordParams params = new QueryRecordParams(mstrUID, nYear, nMonth, iDays);
		// An AsyncTask can execute only once, so each query builds a new task and gives it the
		// dialog to show and the handler for the reply.
		mQueryRecordTask = new QueryRecordAsyncTask(mWaitingDlg, mEventHandler);
		mQueryRecordTask.execute(params);
	}
}
