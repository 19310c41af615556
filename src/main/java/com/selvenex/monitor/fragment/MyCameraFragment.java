/*
 * Builds the home page: an advert pager with a circle indicator above a list of the bound cameras
 * held by the CameraManager singleton. initUI wires the pager, indicator, list adapter and an add
 * button. onResume, updateCameraListView and a successful unbind each show the list when
 * CameraManager reports a bound camera; otherwise they show only the add button, which opens
 * SearchMainActivity. The handler goes to the list adapter and takes unbind results and refresh
 * events.
 */
package com.selvenex.monitor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvenex.monitor.R;
import com.selvenex.monitor.act.HomeActivity;
import com.selvenex.monitor.act.SearchMainActivity;
import com.selvenex.monitor.adapter.PrivateCameraItemAdapter;
import com.selvenex.monitor.jazzyviewpager.JazzyViewPager;
import com.selvenex.monitor.jazzyviewpager.OutlineContainer;
import com.selvenex.monitor.struct.CameraManager;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RetCode;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class MyCameraFragment extends SherlockFragment implements View.OnClickListener{
	private HomeActivity mParentActivity = null;
	
	private JazzyViewPager mJazzy = null;
	private PageIndicator mIndicator = null;
	
	private ListView mBindCameraListView = null;
	/**
	 * Built over CameraManager's bound-camera list itself, so notifyDataSetChanged is enough to
	 * show changes made through the singleton.
	 */
	private PrivateCameraItemAdapter mAdapter = null;
	
	private Button mAddCameraBtn = null;
	
	/**
	 * Created in the constructor with the no-argument Handler constructor, so messages are handled
	 * on the Looper of the constructing thread.
	 */
	private Handler mEventHandler = null;
	
	public MyCameraFragment()
	{
		initEventHandler();
	}
	
	@Override
	public void onAttach(Activity activity) {
		mParentActivity = (HomeActivity) activity;

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_camera, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		initUI();
	}
	
	@Override
	public void onResume() 
	{
		// Needs mBindCameraListView and mAddCameraBtn set by initUI. That holds because
		// onActivityCreated runs before onResume.
		if(CameraManager.getCamMgr().hasBindCamera())
		{
			mBindCameraListView.setVisibility(View.VISIBLE);
			if(mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
			
			mAddCameraBtn.setVisibility(View.GONE);
		}
		else
		{
			mBindCameraListView.setVisibility(View.GONE);
			mAddCameraBtn.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}
	
	private void initUI() {
		// Must run before setViewPager below, so mJazzy exists and already has its adapter when
		// the indicator attaches.
		setupJazziness(JazzyViewPager.TransitionEffect.Standard);
		mIndicator = (CirclePageIndicator)mParentActivity.findViewById(R.id.home_advertisement_indicator);
		mIndicator.setViewPager(mJazzy);
		
		if(mAdapter == null)
		{
			// Only here does the handler leave this class; the adapter gets it along with the
			// shared bound-camera list.
			mAdapter = new PrivateCameraItemAdapter(mParentActivity, mEventHandler, CameraManager.getCamMgr().getBindCameraList());
		}
		
		if(mBindCameraListView == null)
		{
			mBindCameraListView = (ListView)mParentActivity.findViewById(R.id.home_bind_device_list);
			mBindCameraListView.setAdapter(mAdapter);
		}
		
		if(mAddCameraBtn == null)
		{
			mAddCameraBtn = (Button)mParentActivity.findViewById(R.id.add_camera_navi);
			mAddCameraBtn.setOnClickListener(this);
		}
	}
	
	/**
	 * Same visibility switch as onResume, callable from outside. Called before onActivityCreated,
	 * it would hit null views.
	 */
	public void updateCameraListView()
	{
		if(CameraManager.getCamMgr().hasBindCamera())
		{
			mBindCameraListView.setVisibility(View.VISIBLE);
			if(mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
			
			mAddCameraBtn.setVisibility(View.GONE);
		}
		else
		{
			mBindCameraListView.setVisibility(View.GONE);
			mAddCameraBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		mJazzy = (JazzyViewPager)mParentActivity.findViewById(R.id.home_advertisement);
		mJazzy.setTransitionEffect(effect);
		mJazzy.setAdapter(new AdvertisementAdapter());
		mJazzy.setPageMargin(0);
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
					// unbind response
					case EventCode.UNBIND_CAMERA_EVENT:
						// arg1 carries the result code of the unbind request.
						processUnbindresp(msg.arg1);
						break;
						
					// bound camera list changed
					case EventCode.REFRESH_CAMERA_CODE:
						processRefreshBindListMsg();
						break;
						
					default:
						break;
					}
				}
			};
		}
	}

	/**
	 * Only RET_API_NO_ERR counts as success and re-checks the list; every other code shows the
	 * failure toast and leaves the views unchanged.
	 */
	private void processUnbindresp(int errCode)
	{
		switch(errCode)
		{
		case RetCode.RET_API_NO_ERR:
			if(CameraManager.getCamMgr().hasBindCamera())
			{
				mBindCameraListView.setVisibility(View.VISIBLE);
				
				mAdapter.notifyDataSetChanged();
			
				mAddCameraBtn.setVisibility(View.GONE);
			}
			else
			{
				mBindCameraListView.setVisibility(View.GONE);
			
				mAddCameraBtn.setVisibility(View.VISIBLE);
			}
			
			Toast.makeText(mParentActivity, getString(R.string.camera_unbind_success_tip), Toast.LENGTH_SHORT).show();
			break;
			
		default:
			Toast.makeText(mParentActivity, getString(R.string.camera_unbind_failure_tip), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	private void processRefreshBindListMsg()
	{
		if(mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class AdvertisementAdapter extends PagerAdapter
	{

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) 
		{
			// Removes the view that instantiateItem registered for this position, found through
			// the pager instead of through obj.
			container.removeView(mJazzy.findViewFromObject(position));
		}

		@Override
		public int getCount() 
		{
			// Fixed at three pages. instantiateItem maps position 0 and 1 to the first two images
			// and any other position to the third.
			return 3;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			ImageView image = new ImageView(mParentActivity);
			switch(position)
			{
			case 0:
				image.setImageResource(R.drawable.advertisement_1);
				break;
				
			case 1:
				image.setImageResource(R.drawable.advertisement_2);
				break;
				
			default:
				image.setImageResource(R.drawable.advertisement_3);
				break;
			}
			
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Registers the page with the pager under its position; destroyItem depends on this to
			// find it again.
			mJazzy.setObjectForPosition(image, position);
			return image;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) 
		{
			// A wrapped view matches only when its first child is obj; an unwrapped view matches
			// only when it is obj itself.
			boolean result = true;
			// pages may be wrapped in an OutlineContainer by the pager
			if (view instanceof OutlineContainer)
			{
				if(((OutlineContainer) view).getChildAt(0) != obj)
				{
					result = false;
				}
			}
			else
			{
				if(view != obj)
				{
					result = false;
				}
			}
			
			return result;
		}
		
	}

	@Override
	public void onClick(View v)
	{
		// Only mAddCameraBtn registers this listener, so every click here opens the search screen.
		Intent intent = new Intent();
		intent.setClass(mParentActivity, SearchMainActivity.class);
		startActivity(intent);
	}
}
