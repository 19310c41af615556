/*
 * Lists the cameras fetched by GetCollectionCameraAsyncTask. onActivityCreated builds the adapter,
 * list view and dialog. onStart then starts a new fetch each time the fragment starts, passing the
 * handler and dialog. A COLLECT_CAMERA_LIST_EVENT message is dropped if it carries the error code.
 * Otherwise its "list" string is parsed into the adapter's list, with more camera fields than the
 * other list fragments read, and the adapter is refreshed.
 */
package com.selvenex.monitor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvenex.monitor.R;
import com.selvenex.monitor.act.HomeActivity;
import com.selvenex.monitor.adapter.NotPrivateCameraItemAdapter;
import com.selvenex.monitor.asyncTask.GetCollectionCameraAsyncTask;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RetCode;
import com.selvenex.monitor.tools.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectCameraFragment extends SherlockFragment implements DialogInterface.OnCancelListener{
	private HomeActivity mParentActivity = null;
	
	/**
	 * The adapter receives this same list, so parsing clears and refills it in place instead of
	 * assigning a new one.
	 */
	private ArrayList<CameraInfo> mlstCollectCamera = null;
	private ListView mCollectCameraListView = null;
	private NotPrivateCameraItemAdapter mAdapter = null;
	
	/**
	 * Bound to the Looper of the thread that constructs the fragment, so list parsing runs on that
	 * thread.
	 */
	private Handler mEventHandler = null;
	
	private ProgressDialog mWaitingDlg = null;
	
	private GetCollectionCameraAsyncTask mCollectionCameraAsyncTask = null;
	
	public CollectCameraFragment()
	{
		mlstCollectCamera = new ArrayList<CameraInfo>();
		
		initEventHandler();
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Any host other than HomeActivity throws ClassCastException here; initUI and the adapter
		// need this reference.
		mParentActivity = (HomeActivity)activity;
		
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_collect_camera, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initUI();
		
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		// The fetch runs on every onStart, so the list reloads whenever the fragment starts again.
		// onActivityCreated has already run initUI, so the dialog and adapter exist by then.
		getCollectionCamera();
	}
	
	private void initUI()
	{
		if(mAdapter == null)
		{
			mAdapter = new NotPrivateCameraItemAdapter(mParentActivity, mlstCollectCamera);
			// This adapter alone offers removal on a long press; the other fragments use it without
			// the flag.
			mAdapter.setLongClickFlag();
		}
		
		if(mCollectCameraListView == null)
		{
			// Looked up through the activity, which works only once the fragment layout is
			// attached; the null check keeps later calls from resetting the adapter.
			mCollectCameraListView = (ListView)mParentActivity.findViewById(R.id.fragment_collect_camera_listview);
			mCollectCameraListView.setAdapter(mAdapter);
		}
		
		if(mWaitingDlg == null)
		{
			mWaitingDlg = new ProgressDialog(mParentActivity);
			mWaitingDlg.setTitle(null);
			mWaitingDlg.setMessage(getString(R.string.collection_camera_getting_tip));
			mWaitingDlg.setCanceledOnTouchOutside(false);
			// The dialog can't be dismissed by touching outside, and this fragment receives its
			// cancel callback.
			mWaitingDlg.setOnCancelListener(this);
		}
	}
	
	private void initEventHandler()
	{
		if(mEventHandler == null)
		{
			mEventHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) 
				{
					switch(msg.what)
					{
					// collected camera list received
					case EventCode.COLLECT_CAMERA_LIST_EVENT:
						// arg1 of -100 means the request failed
						if(RetCode.RET_API_ERR == msg.arg1)
							break;
						
						// On the error code the case breaks before the bundle is read, so the
						// previous list stays. Any other arg1 is treated as carrying a list.
						String strCollectCameras = msg.getData().getString("list");
						processGetCollectCameraMsg(strCollectCameras);
						break;
						
					default:
						break;
					}
				}
			};
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) 
	{
	}
	
	private void getCollectionCamera()
	{
		// A new task on each start, since one AsyncTask instance cannot execute twice.
		mCollectionCameraAsyncTask = new GetCollectionCameraAsyncTask(mEventHandler, mWaitingDlg);
		mCollectionCameraAsyncTask.execute();
	} 
	
	private void processGetCollectCameraMsg(String strContent)
	{
		// A null or empty body returns before clearing, leaving the earlier list on screen.
		if(strContent == null || strContent.length() == 0)
		{
			return;
		}
		
		// Cleared first, so if a later key is missing and JSONException is thrown, only the
		// cameras before it remain.
		mlstCollectCamera.clear();
		
		String strJson = Common.formatJSONString(strContent);
		JSONObject rootJson = null;
		try
		{
			rootJson = new JSONObject(strJson);
			if(rootJson != null)
			{
				// Zero or a negative size skips the array entirely and leaves the list empty; a
				// positive one iterates array.length() entries.
				int nSize = rootJson.getInt("size");
				if(nSize > 0)
				{
					JSONArray array = rootJson.getJSONArray("array");
					if(array != null)
					{
						for(int i = 0; i < array.length(); i++)
						{
							JSONObject obj = array.getJSONObject(i);
							
							CameraInfo camera = new CameraInfo();
							camera.mBound = obj.getInt("bind");
							camera.mstrUID = obj.getString("uid");
							camera.mstrTitle = obj.getString("title");
							// Every key read here is required. If one entry lacks any of them, for
							// example "rate1", the loop stops at that entry.
							camera.mstrPassword = obj.getString("password");
							camera.miOnlineStatus = obj.getInt("online");
							camera.miLastOnlineTimestamp = obj.getInt("timestamp");
							camera.miNatType = obj.getInt("nattype");
							camera.mUserCount = obj.getInt("linker");
							camera.mRate72 = obj.getInt("rate72");
							camera.mRate24 = obj.getInt("rate24");
							camera.mRate1 = obj.getInt("rate1");
							camera.mModel = obj.getString("model");
							camera.mCapability = obj.getInt("capacity");
							camera.mProtocol = obj.getInt("protocol");
							camera.mVersion = obj.getInt("version");
							camera.mSetShared = obj.getInt("share");
							camera.mSetPublic = obj.getInt("public");
							// Called only after mCapability has been filled from "capacity".
							camera.analyzeCapability();
							
							// online cameras go to the front, offline ones to the end
							if(camera.miOnlineStatus == 0)
							{
								mlstCollectCamera.add(mlstCollectCamera.size(), camera); 
							}
							else
							{
								// Online cameras go in at index 0, so they end up in reverse
								// arrival order. For A online, B offline, C online, the list is
								// [C, A, B].
								mlstCollectCamera.add(0, camera);
							}
						}
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// Also reached after a caught parse error, so a partly filled list is displayed.
		if(mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	} 
}
