/*
 * Shows a list of alarm timestamps for one camera UID. Each row has a thumbnail loaded through a
 * single ImageLoader and the time formatted as yyyy-MM-dd HH:mm:ss. Rows are numbered downward
 * from a maximum index set by the caller, so the first position gets the highest index.
 */
package com.selvenex.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvenex.monitor.R;
import com.selvenex.monitor.image.cache.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlarmItemAdapter extends BaseAdapter {

	private String mstrUID = null;
	private LayoutInflater mInflater = null;
	private ArrayList<Integer> mlstAlarm = null;
	private ImageLoader mImageLoader = null;
	private int mMaxIndex = 0;

	public AlarmItemAdapter(Context context, ArrayList<Integer> lstAlarms, String uid) {
		mstrUID = uid;
		mInflater = LayoutInflater.from(context);
		mlstAlarm = lstAlarms;
		mImageLoader = new ImageLoader(mstrUID, 0);
	}
	
	/**
	 * Gives the owner the same loader instance that fills every row's thumbnail.
	 */
	public ImageLoader getImageLoader(){
		return mImageLoader;
	}
	
	/**
	 * Rows drawn before this call use 0 as the maximum. Each row's index is mMaxIndex - position:
	 * with a maximum of 10, row 0 gets 10 and row 3 gets 7.
	 */
	public void setMaxIndex(int value){
		mMaxIndex = value;
	}

	@Override
	public int getCount() {
		return (mlstAlarm != null) ? mlstAlarm.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.alarm_result_list_item, null);
		}
		
		// 设置自定义组件的值
		ViewHolder holder = new ViewHolder();
		holder.mTimestamp = mlstAlarm.get(position);
		if(holder.mTimestamp == null){
			return null;
		}
		
		holder.mIndex = mMaxIndex - position;
		holder.mThumb = (ImageView) convertView.findViewById(R.id.alarm_query_result_item_icon);
		String strTimestamp = String.valueOf(holder.mTimestamp);
		if(null != strTimestamp && strTimestamp.length() > 0){
			// The thumbnail request is keyed by the timestamp text together with the row's derived
			// index.
			mImageLoader.DisplayImage(holder.mThumb, strTimestamp, mMaxIndex - position);
		}
		
		holder.mTimestampContent = (TextView) convertView.findViewById(R.id.alarm_query_result_item_timestamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Timestamps are in seconds. Multiplying by the long 1000L keeps the product in long,
		// since int math would overflow for values above about 2.1 million. The format uses the
		// device's default time zone.
		String date = sdf.format(new Date(holder.mTimestamp.intValue() * 1000L));
		holder.mTimestampContent.setText(date);
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	public final class ViewHolder{
		public ImageView mThumb = null;
		public TextView mTimestampContent = null;
		public Integer mTimestamp = null;
		public int mIndex = 0;
	}

}
