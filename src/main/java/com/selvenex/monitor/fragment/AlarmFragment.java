/*
 * Lists alarm events for one camera within the "startTimestamp" to "endTimestamp" range given in
 * the arguments, and opens AlarmReviewActivity for a tapped entry. Loading goes through
 * mEventHandler in two steps. First, OpenAlarmSearchAsyncTask reports a count as OPEN_ALARM_CODE.
 * Then processOpenAlarmResp starts GetAlarmTimestampAsyncTask for the last indexes, up to
 * DEFAULT_MAX_SIZE of them, with the list the adapter also holds, and its ALARM_TIMESTAMP_CODE
 * reply refreshes the adapter. onDestroy cancels both tasks and clears the adapter's image cache.
 */
package com.selvenex.monitor.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvenex.monitor.R;
import com.selvenex.monitor.act.AlarmReviewActivity;
import com.selvenex.monitor.act.CameraFrameActivity;
import com.selvenex.monitor.adapter.AlarmItemAdapter;
import com.selvenex.monitor.asyncTask.GetAlarmTimestampAsyncTask;
import com.selvenex.monitor.asyncTask.OpenAlarmSearchAsyncTask;
import com.selvenex.monitor.image.cache.ImageLoader;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.GetAlarmTimestampParams;
import com.selvenex.monitor.struct.OpenAlarmSearchParams;
import com.selvenex.monitor.struct.RetCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlarmFragment extends SherlockFragment
	implements DialogInterface.OnCancelListener,
		AdapterView.OnItemClickListener {
	
	/**
	 * Cap on timestamps fetched: with 2500 alarms only indexes 1500 to 2499 are requested.
	 */
	private final static int DEFAULT_MAX_SIZE = 1000;
	private String mstrUID = null;
	private long mlStartTimestamp = 0;
	private long mlEndTimestamp = 0;
	//初始最大索引号
	private int miMaxIndex = 0;
	private ListView mAlarmListView = null;
	private AlarmItemAdapter mAdapter = null;
	/**
	 * The same list object goes to the adapter and the timestamp task, so entries the task places
	 * in it appear once notifyDataSetChanged runs.
	 */
	private ArrayList<Integer> mlstAlarmTimestamps = null;
	private Handler mEventHandler = null;
    private ProgressDialog mWaitingDlg = null;
	private OpenAlarmSearchAsyncTask mOpenAlarmTask = null; 
	private GetAlarmTimestampAsyncTask mAlarmTimestampTask = null;
	
    public AlarmFragment() {
    	mstrUID = CameraFrameActivity.getCameraInfo().mstrUID;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set by whoever creates the fragment; a missing key reads as 0.
        mlStartTimestamp = getArguments().getLong("startTimestamp");
        mlEndTimestamp = getArguments().getLong("endTimestamp");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler and dialog must exist before queryAlarmCountInYear passes them to the task,
        // so this order is required.
        initEventHandler();
        initUI();
        queryAlarmCountInYear();
    }
    
    @Override
    public void onDestroy() {
    	// Searches still running are cancelled, so their results never reach this fragment.
    	if (mOpenAlarmTask != null) {
    		mOpenAlarmTask.cancel(true);
    	}
    	if (mAlarmTimestampTask != null) {
    		mAlarmTimestampTask.cancel(true);
    	}
    	// Drops the images the adapter's loader cached for this list.
    	ImageLoader imageLoader = mAdapter.getImageLoader();
    	if (imageLoader != null) {
    		imageLoader.clearCache();
    	}
    	super.onDestroy();
    }
    
    private void initUI() {
    	if (mlstAlarmTimestamps == null) {
    		mlstAlarmTimestamps = new ArrayList<Integer>();
    	}
    	if (mAdapter == null) {
    		mAdapter = new AlarmItemAdapter(getActivity(), mlstAlarmTimestamps, mstrUID);
    	}
    	if (mAlarmListView == null) {
    		mAlarmListView = (ListView)getView().findViewById(R.id.alarm_query_result_list);
    		mAlarmListView.setAdapter(mAdapter);
    		mAlarmListView.setOnItemClickListener(this);
    	}
    	if (mWaitingDlg == null) {
    		mWaitingDlg = new ProgressDialog(getActivity());
    		mWaitingDlg.setTitle(null);
    		// The message is left empty; this dialog goes only to the open-search task, while the
    		// timestamp task is given null.
    		mWaitingDlg.setMessage("");
    		mWaitingDlg.setCanceledOnTouchOutside(false);
    		mWaitingDlg.setOnCancelListener(this);
    	}
    }
    
    private void queryAlarmCountInYear() {
		// The search covers mlStartTimestamp to mlEndTimestamp taken from the arguments.
		OpenAlarmSearchParams params = new OpenAlarmSearchParams(mstrUID, mlStartTimestamp, mlEndTimestamp);
		mOpenAlarmTask = new OpenAlarmSearchAsyncTask(getSherlockActivity(), mWaitingDlg, mEventHandler);
		mOpenAlarmTask.execute(params);
	}
    
    private void initEventHandler() {
    	if (mEventHandler == null) {
    		mEventHandler = new Handler() {
    			@Override
    			public void handleMessage(Message msg) {
    				super.handleMessage(msg);
    				switch(msg.what) {
    				case EventCode.OPEN_ALARM_CODE:
    		    		processOpenAlarmResp(msg.arg1);
    		    		break;
    		    	case EventCode.ALARM_TIMESTAMP_CODE:
    		    		processGetAlarmTimestampResp(msg.arg1);
    					break;
    				default:
    					break;
    				}
    			}
    		};
    	}    	
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only one task is cancelled per call: the open search if it is not yet cancelled,
		// otherwise the timestamp task.
		if (mOpenAlarmTask != null && !mOpenAlarmTask.isCancelled()) {
			mOpenAlarmTask.cancel(true);
		} else if (mAlarmTimestampTask != null && !mAlarmTimestampTask.isCancelled()) {
			mAlarmTimestampTask.cancel(true);
		}
	}
    
	private void processOpenAlarmResp(int retCode) {
		// A positive code is the alarm count, 0 means none (no message), and a negative code shows
		// the failure toast. With 30 alarms the max index is 29, size is 30 and the fetch starts
		// at 0; with 1500 alarms it starts at 500 with size 1000.
		if (retCode > 0) {
			miMaxIndex = retCode - 1;
			if (mAdapter != null) {
				mAdapter.setMaxIndex(miMaxIndex);
			}

    		//Query alarm timestamps
			int size = DEFAULT_MAX_SIZE;
			if (retCode < DEFAULT_MAX_SIZE) {
				size = retCode;
			}
			GetAlarmTimestampParams params = new GetAlarmTimestampParams(mstrUID, retCode - size, size);
			// No dialog is passed, so the timestamp step runs without a waiting dialog.
			mAlarmTimestampTask = new GetAlarmTimestampAsyncTask(getActivity(), null, mEventHandler, mlstAlarmTimestamps);
    		mAlarmTimestampTask.execute(params);
			
		} else if (retCode == 0) {
			// 没有报警记录，不提示
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.alarm_fragment_search_failure), Toast.LENGTH_SHORT).show();
		}
    }
    
	private void processGetAlarmTimestampResp(int errCode) {
		// On success the adapter is refreshed so it shows what the task put into
		// mlstAlarmTimestamps.
		if (errCode == RetCode.RET_API_NO_ERR) {
			if (mAdapter != null) {
		        mAdapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.alarm_fragment_search_failure), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's ViewHolder carries the alarm's timestamp in seconds and its index.
		AlarmItemAdapter.ViewHolder holder = (AlarmItemAdapter.ViewHolder)view.getTag();
		if (holder != null) {
			// Formatting in local time and splitting on '-' gives six numeric fields: year, month,
			// day, hour, minute and second.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			String date = sdf.format(new Date(holder.mTimestamp * 1000L));
			String[] dateInfo = date.split("-");
	        Intent intent = new Intent();
	        intent.setClass(getSherlockActivity(), AlarmReviewActivity.class);
	        intent.putExtra("uid", mstrUID);
	        intent.putExtra("year", Integer.parseInt(dateInfo[0]));
	        intent.putExtra("month", Integer.parseInt(dateInfo[1]));
	        intent.putExtra("day", Integer.parseInt(dateInfo[2]));	        
	        // The "timestamp" extra is milliseconds since local midnight; for example, 08:30:15
	        // gives 8·3600000 + 30·60000 + 15000 = 30615000.
	        intent.putExtra("timestamp", Integer.parseInt(dateInfo[3]) * 3600 * 1000L + Integer.parseInt(dateInfo[4]) * 60 * 1000L + Integer.parseInt(dateInfo[5]) * 1000L);
	        intent.putExtra("title", date);
	        intent.putExtra("index", holder.mIndex);
	        startActivity(intent);
		}
	}
}
