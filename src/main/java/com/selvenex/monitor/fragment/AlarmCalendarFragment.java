/*
 * Shows a month calendar of alarm days for the current camera. Flings page the month, and tapping
 * a marked day asks the host activity to open that day. Each month shown starts a
 * QueryAlarmAsyncTask whose reply returns to mEventHandler; the per-day "status" values from the
 * reply are stored and pushed into the CalendarAdapter as tag flags. The task, the day flags and
 * the last shown month are static, so they outlive each fragment instance until cleanupAlarmInfo
 * resets them.
 */
package com.selvenex.monitor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
import com.selvenex.monitor.adapter.CalendarAdapter;
import com.selvenex.monitor.asyncTask.QueryAlarmAsyncTask;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.QueryRecordParams;
import com.selvenex.monitor.struct.RetCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmCalendarFragment extends SherlockFragment
	implements DialogInterface.OnCancelListener, 
	GestureDetector.OnGestureListener,
	CameraFrameActivity.CameraOnTouchListener{

	public static final int SEARCH_RECORD = 0;
	/**
	 * Static so a new instance can see whether a query already exists; onDestroy clears it only
	 * when the task is unfinished, and cleanupAlarmInfo always clears it.
	 */
	private static QueryAlarmAsyncTask mQueryAlarmAsyncTask = null;	
	/**
	 * Year and month last displayed, saved in onDestroy; both must be non-zero for the constructor
	 * to use them instead of today's date.
	 */
	private static int nLastYear = 0;
	private static int nLastMonth = 0;
	/**
	 * One status value per element of the last reply's "array", kept static and fed to each new
	 * adapter; null until a reply with a non-zero size arrives.
	 */
	private static int[] mRecordArray = null;
	private String mstrUID = null;

    private Handler mActivityHandler = null;
    private Handler mEventHandler = null;
    private ProgressDialog mWaitingDlg = null;
	
    
	private RelativeLayout mCalendarlayout = null;
	private TextView mCalendarTitle = null;
	private CalendarAdapter calV = null;  
	private GridView gridView = null;
	private GestureDetector gestureDetector = null;  
	
	private int year_c = 0;
	private int month_c = 0;

	/**
	 * Passed with year_c and month_c to the adapter, which derives the shown month from them;
	 * jumpYear is never changed in this class and stays 0.
	 */
	private int jumpMonth = 0;      // 每次滑动，增加或减去一个月,默认为0  
	private int jumpYear = 0;

    public AlarmCalendarFragment() {
    	mstrUID = CameraFrameActivity.getCameraInfo().mstrUID;
    	// 获取上次显示的年月，没有则取当前年月
    	if (nLastMonth != 0 && nLastYear != 0) {
			year_c = nLastYear;
			month_c = nLastMonth;    		
    	} else {
    		Date date = new Date();
    		// The "yyyy-M-d" pattern yields the month as 1 to 12, the convention used throughout
    		// this class; queryAlarmHistroy subtracts 1 for Calendar.
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
    		String currentDate = sdf.format(date);
        	
    		year_c = Integer.parseInt(currentDate.split("-")[0]);
    		month_c = Integer.parseInt(currentDate.split("-")[1]);
    	}
    	
    	// The handler is built in the constructor so that it exists before onActivityCreated sends
    	// the first query.
    	initEventHandler();
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        // The cast means the host must be a CameraFrameActivity; any other host throws
        // ClassCastException here.
        CameraFrameActivity frameActivity = (CameraFrameActivity)activity;
        mActivityHandler = frameActivity.getEventHandler();
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm_calendar, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();        
        // A query is started only when no task exists, so returning to the fragment after a
        // finished query reuses the static day flags instead of querying again.
        if (mQueryAlarmAsyncTask == null) {
            queryAlarmHistroy(year_c, month_c);        	
        }
    }
    
    @Override
    public void onDestroy() {
        if (mQueryAlarmAsyncTask != null && mQueryAlarmAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
        	mQueryAlarmAsyncTask.cancel(true);
        	// A query cut short is forgotten, so the next instance asks again.
        	mQueryAlarmAsyncTask = null;
        }        
        // Saves the month in view so that a later instance reopens on that month rather than on
        // today.
        nLastYear = Integer.parseInt(calV.getShowYear());
        nLastMonth = Integer.parseInt(calV.getShowMonth());
        //注销监听
        ((CameraFrameActivity)getSherlockActivity()).unregisterOnTouchListener(this);
        
        super.onDestroy();
    }
    
	@Override
	public void onCancel(DialogInterface dialog) {
		// Backing out of the waiting dialog cancels the query but keeps the reference, so a later
		// instance's onActivityCreated sees a task and does not query.
		if (mQueryAlarmAsyncTask != null && !mQueryAlarmAsyncTask.isCancelled()) {
			mQueryAlarmAsyncTask.cancel(true);
		}
	}
	
	private void initUI() {
		if (mWaitingDlg == null) {
			mWaitingDlg = new ProgressDialog(getActivity());
			mWaitingDlg.setTitle(null);
			mWaitingDlg.setMessage(getString(R.string.record_histroy_querying_tip));
			mWaitingDlg.setCanceledOnTouchOutside(false);
			mWaitingDlg.setOnCancelListener(this);
		}
		
		if (mCalendarlayout == null) {
			mCalendarlayout = (RelativeLayout)getActivity().findViewById(R.id.record_histroy_layout);
		}
		
		if (mCalendarTitle == null) {
			mCalendarTitle = (TextView)getActivity().findViewById(R.id.record_histroy_date_title);
			// 显示当前的年月
			mCalendarTitle.setText(new StringBuilder().append(year_c).append(
		            getString(R.string.common_year)).append(month_c)
    		.append(getString(R.string.common_month)).toString());
		}
		
		// 对CalendarAdapter完成初始化
		calV = new CalendarAdapter(getSherlockActivity(), year_c, month_c);
		// Applies flags left by an earlier reply, so marked days can show before any new reply
		// arrives; the value is null when nothing has been stored.
		calV.updateSchDateTagFlag(mRecordArray);

		// addGridView assigns gridView, so it must run before setAdapter.
		addGridView(); 
		gridView.setAdapter(calV);
		
		// 设置手势
		gestureDetector = new GestureDetector(this);
		//注册监听
		((CameraFrameActivity)getSherlockActivity()).registerOnTouchListener(this);
	}
	
    /**
     * 添加GridView
     */
    private void addGridView() {  
        gridView = (GridView)getActivity().findViewById(R.id.record_histroy_calendar_gridview);  
        // Touches on the grid go to the gesture detector, so a fling across the days pages the
        // month.
        gridView.setOnTouchListener(new View.OnTouchListener() {

        	// 将动作检测类 绑定到 View的touch事件
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		return gestureDetector.onTouchEvent(event);
        	}
        });
        
        //点击日历item
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				int startPosition = calV.getStartPositon();
				int endPosition = calV.getEndPosition();
				if (startPosition <= position + 7  && position <= endPosition - 7) {  //当前月信息显示区  
					Integer nRecordFlag = (Integer) view.getTag();  
					// A tag of 1 marks a day with alarms; any other tag, or no tag, shows the
					// empty-month toast.
					if (null != nRecordFlag && nRecordFlag.intValue() == 1) {
						int nScheduleYear = Integer.parseInt(calV.getShowYear());
						int nScheduleMonth = Integer.parseInt(calV.getShowMonth());
						int nScheduleDay = Integer.parseInt(calV.getDateByClickItem(position));
						
				        // The day's bounds are built as local-time strings and parsed, so day 5
				        // yields 00:00:00 and 23:59:59 of that day; dividing the milliseconds by
				        // 1000 gives Unix seconds.
				        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				        
				        Date dateEnd = null;
				        Date dateStart = null;
				        long iEndTimestamp = 0;
				        long iStartTimestamp = 0;
				        
				        String strEndTimestamp = new StringBuilder().append(nScheduleYear).append("-")
				        		.append(nScheduleMonth).append("-").append(nScheduleDay).append(" 23:59:59").toString();
				        
				        String strStartTimestamp = new StringBuilder().append(nScheduleYear).append("-")
				        		.append(nScheduleMonth).append("-").append(nScheduleDay).append(" 00:00:00").toString();
				        try {
							dateEnd = format.parse(strEndTimestamp);
							iEndTimestamp = dateEnd.getTime() / 1000;
							
							dateStart = format.parse(strStartTimestamp);
							iStartTimestamp = dateStart.getTime() / 1000;
							
				        } catch (ParseException e) {
				        	return;
				        }
                        
				        // The host activity's handler gets QUERY_ALARM_CODE with the range; the
				        // same code arriving on mEventHandler means a query reply, but the two
				        // handlers are separate.
				        Message msg = new Message();
				        msg.what = EventCode.QUERY_ALARM_CODE;
				        
				        Bundle bundle = new Bundle();
				        bundle.putLong("startTimestamp", iStartTimestamp);
				        bundle.putLong("endTimestamp", iEndTimestamp);
				        msg.setData(bundle);
                        
				        if (mActivityHandler != null) {				           
				            mActivityHandler.sendMessage(msg);
				        }
					} else {
						Toast.makeText(getSherlockActivity(),
							getString(R.string.alarm_month_histroy_query_empty_tip), Toast.LENGTH_SHORT).show();
					}
				}
            }
		});
    }
	
    private void initEventHandler() {
    	if (mEventHandler == null) {
    		// A no-argument Handler uses the constructing thread's looper, so replies are handled
    		// on the thread that built the fragment.
    		mEventHandler = new Handler() {
    			@Override
    			public void handleMessage(Message msg) {
    				super.handleMessage(msg);
    				switch(msg.what) {
    				case EventCode.QUERY_ALARM_CODE:
    					processQueryAlarmHistroyResp(msg.arg1, msg.getData());
    					break;
    				default:
    					break;
    				}
    			}
    		};
    	}
    }

	private void processQueryAlarmHistroyResp(int errCode, Bundle bundle) {

    	// RET_API_ERR and a reply with size 0 both show the failure toast; any other code goes on
    	// to parse the bundle's "record" JSON.
    	if (RetCode.RET_API_ERR == errCode) {
			Toast.makeText(getSherlockActivity(), 
				getString(R.string.record_histroy_query_failure), Toast.LENGTH_SHORT).show();			
		} else {
	    	if (bundle != null) {
		    	String strBuffer = bundle.getString("record");
		    	if (null != strBuffer) {
		    		try {
						JSONObject rootJson = new JSONObject(strBuffer);
						
						if (null != rootJson) {
							// The reply JSON must hold an int "size" and an "array" of objects,
							// each with an int "status"; a missing key throws JSONException, which
							// is only logged.
							int iSize = rootJson.getInt("size");
							
							if (0 == iSize) {
								Toast.makeText(getSherlockActivity(), 
										getString(R.string.record_histroy_query_failure), Toast.LENGTH_SHORT).show();
							} else {
								// The array is filled once per element of "array"; slots beyond
								// that length stay 0, and "array" must not hold more than "size"
								// elements.
								mRecordArray = new int[iSize];
								
								JSONArray array = rootJson.getJSONArray("array");
								if (null != array) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										mRecordArray[i] = obj.getInt("status");
									}
									// Stored statically and given to the current adapter, so both
									// this view and any later instance show the flags.
									calV.updateSchDateTagFlag(mRecordArray);
									calV.notifyDataSetChanged();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    	}
	    	}
		}
    }
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// A horizontal fling longer than 120 pixels pages the month. For example, x moving from
		// 400 to 250 gives 150 and moves forward, while the reverse gives -150 and moves back.
		// Shorter flings return false and change nothing.
		if ((e1.getX() - e2.getX()) > 120) {   //像左滑动  
            //往前翻页  
            jumpMonth++;  
        } else if ((e1.getX() - e2.getX()) < -120) {   //向右滑动  
        	//往后翻页  
            jumpMonth--;  
        } else { 
        	return false;
        }
		
        // A fresh adapter is built for each page and gets no tag flags here, so days are marked
        // only when the new month's reply calls updateSchDateTagFlag.
        calV = new CalendarAdapter(getSherlockActivity(), jumpMonth, jumpYear, year_c, month_c);  
        gridView.setAdapter(calV);  
        
        // 滑动月份后更新月份信息        
        addTextToTopTextView();
        
        int nCurrentYear = Integer.parseInt(calV.getShowYear());
        int nCurrentMonth = Integer.parseInt(calV.getShowMonth());
        
        // Queries the newly shown month; queryAlarmHistroy cancels any query still live first.
        queryAlarmHistroy(nCurrentYear, nCurrentMonth);
		return true;
	}

	/**
	 * 将触摸事件交给手势检测
	 */
	@Override
	public boolean onTouch(MotionEvent ev) {
		// Touch events passed on by the host activity, which holds this listener from initUI until
		// onDestroy, feed the same detector as the grid.
		return gestureDetector.onTouchEvent(ev);
	}

    /** 
     * 移动日历后更新日期 
     */  
    private void addTextToTopTextView() {  
        StringBuffer textDate = new StringBuffer();  
        textDate.append(calV.getShowYear()).append(getString(R.string.common_year)).append(calV.getShowMonth())
        	.append(getString(R.string.common_month));
        mCalendarTitle.setText(textDate);  
    } 
    
    /**
     * Resets all static state, so the next instance starts on the current month and queries again;
     * the task reference is dropped here, not cancelled.
     */
    public static void cleanupAlarmInfo() {
        nLastYear = 0;
        nLastMonth = 0;
        mQueryAlarmAsyncTask = null;
    	mRecordArray = null;
    }
    
    private void queryAlarmHistroy(int nYear, int nMonth) {

    	// Keeps one query in flight: a previous task not already cancelled is cancelled before the
    	// new one replaces it.
    	if (mQueryAlarmAsyncTask != null && !mQueryAlarmAsyncTask.isCancelled()) {
    		mQueryAlarmAsyncTask.cancel(true);
    	}

        Calendar localCalendar = Calendar.getInstance();

        // 先设为1号，避免当前日期大于目标月天数时跳到下个月
        localCalendar.set(Calendar.DAY_OF_MONTH, 1);
        localCalendar.set(Calendar.YEAR, nYear);
        // Calendar months run 0 to 11, so month 2 becomes 1 (February), whose actual maximum is 28
        // or 29 depending on the year.
        localCalendar.set(Calendar.MONTH, nMonth-1);
        
        int iDays = localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        QueryRecordParams params = new QueryRecordParams(mstrUID, nYear, nMonth, iDays);

    	// The task gets the waiting dialog and this fragment's handler; cancelling the dialog
    	// reaches onCancel, which stops the task.
    	mQueryAlarmAsyncTask = new QueryAlarmAsyncTask(mWaitingDlg, mEventHandler);
    	mQueryAlarmAsyncTask.execute(params);
	}
}
