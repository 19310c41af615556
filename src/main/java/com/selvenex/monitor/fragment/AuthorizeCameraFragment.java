/*
 * Fetches the public camera list in the background and shows it in a list. Once the fragment's
 * layout is in the activity, onActivityCreated builds the adapter, list view and waiting dialog.
 * It then starts GetAuthorizeCameraAsyncTask with the handler and dialog. A message with
 * AUTHORIZE_CAMERA_LIST_EVENT brings a JSON string under "list". processGetAuthCameraMsg parses
 * that string into the list the adapter reads and then refreshes the adapter. Cancelling the
 * dialog cancels the task.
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
import com.selvenex.monitor.asyncTask.GetAuthorizeCameraAsyncTask;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.tools.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeCameraFragment extends SherlockFragment implements DialogInterface.OnCancelListener{
	private HomeActivity mParentActivity = null;
	
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
	 */
	private ArrayList<CameraInfo> mlstAuthorizeCamera = null;
	private ListView mAuthCameraListView = null;
	private NotPrivateCameraItemAdapter mAdapter = null;
	
	/**
	 * Created with the no-argument Handler constructor in the fragment's constructor. It binds to
	 * the Looper of the constructing thread, so handleMessage and the parsing it calls run on that
	 * thread.
	 */
	private Handler mEventHandler = null;
	
	private ProgressDialog mWaitingDlg = null;
	
	private GetAuthorizeCameraAsyncTask mGetAuthCameraTask = null;
	
	public AuthorizeCameraFragment()
	{
		mlstAuthorizeCamera = new ArrayList<CameraInfo>();
		
		initEventHandler();
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if any activity other than HomeActivity hosts this fragment.
		// initUI uses this reference for every view lookup.
		mParentActivity = (HomeActivity)activity;
		
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_authorize_camera, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initUI();
		
		getAuthCameraList();
	}
	
	/**
	 * Views are found through the activity, not the fragment's own view, so this must run after
	 * the layout is attached; that is why onActivityCreated calls it. The null checks stop a
	 * second call from building a second adapter or dialog.
	 */
	private void initUI()
	{
		if(mAdapter == null)
		{
			mAdapter = new NotPrivateCameraItemAdapter(mParentActivity, mlstAuthorizeCamera);
		}
		
		if(mAuthCameraListView == null)
		{
			mAuthCameraListView = (ListView)mParentActivity.findViewById(R.id.fragment_authorize_camera_listview);
			mAuthCameraListView.setAdapter(mAdapter);
		}
		
		if(mWaitingDlg == null)
		{
			mWaitingDlg = new ProgressDialog(mParentActivity);
			mWaitingDlg.setTitle(null);
			mWaitingDlg.setMessage(getString(R.string.authorize_camera_getting_tip));
			mWaitingDlg.setCanceledOnTouchOutside(false);
			// Touches outside cannot dismiss the dialog, but a back-press cancel reaches onCancel
			// and stops the fetch.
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
					// authorized camera list received
					case EventCode.AUTHORIZE_CAMERA_LIST_EVENT:
						Bundle bundle = msg.getData();
						processGetAuthCameraMsg(bundle.getString("list"));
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
		// cancel(true) also asks AsyncTask to interrupt the worker thread; the isCancelled check
		// skips a task that is already cancelled.
		if(mGetAuthCameraTask != null && !mGetAuthCameraTask.isCancelled())
		{
			mGetAuthCameraTask.cancel(true);
		}
	}
	
	private void getAuthCameraList()
	{
		// A fresh task is needed because an AsyncTask instance can be executed only once.
		mGetAuthCameraTask = new GetAuthorizeCameraAsyncTask(mEventHandler, mWaitingDlg);
		mGetAuthCameraTask.execute();
	} 
	
	private void processGetAuthCameraMsg(String strContent)
	{
		// Returning before the clear keeps whatever the list showed last.
		if(strContent == null || strContent.length() == 0)
		{
			return;
		}
		
		// The list is cleared before parsing. A missing key makes getInt or getString throw
		// JSONException, and the catch only logs it, so the list keeps the cameras parsed up to
		// that point.
		mlstAuthorizeCamera.clear();
		
		String strJson = Common.formatJSONString(strContent);
		JSONObject rootJson = null;
		try
		{
			rootJson = new JSONObject(strJson);
			if(rootJson != null)
			{
				// A size of zero or less leaves the list empty. Otherwise the loop counts
				// array.length(), not this size.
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
							camera.miOnlineStatus = obj.getInt("online");
							camera.mSetShared = obj.getInt("share");
							camera.mSetPublic = obj.getInt("public");
							camera.mCapability = obj.getInt("capacity");
							camera.mModel = obj.getString("model");
							camera.analyzeCapability();
							
							// online cameras go to the front, offline ones to the end
							if(camera.miOnlineStatus == 0)
							{
								mlstAuthorizeCamera.add(mlstAuthorizeCamera.size(), camera); 
							}
							else
							{
								// Putting each online camera at index 0 reverses the online ones.
								// For A online, B offline, C online, the list goes [A], then [A,
								// B], then [C, A, B].
								mlstAuthorizeCamera.add(0, camera);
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
		
		// Reached after a clean parse and after a caught parse error alike, so partial results are
		// shown too.
		if(mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	} 
}
