/*
 * Shows a list of connect-mode names, one per row, each next to a radio button from the
 * connect_mode_item layout. Only the title text is filled in here, and the radio's checked state
 * is left unchanged.
 */
package com.selvenex.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;

import java.util.ArrayList;

public class ConnectModeAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * Taken from the MonitorApp singleton when the adapter is constructed, so MonitorApp.app()
	 * must already be usable then.
	 */
	private Component mJNI = MonitorApp.app().component();

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<String> mlstConnectMode = null;
	
	public ConnectModeAdapter(Context context, ArrayList<String> lstConnectMode){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mlstConnectMode = lstConnectMode;
	}

	@Override
	public int getCount() {
		return mlstConnectMode == null ? 0 : mlstConnectMode.size();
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
			convertView = mInflater.inflate(R.layout.connect_mode_item, null);
		}
		
		// 设置自定义组件的值
		ViewHolder holder = new ViewHolder();
		// The radio is only looked up and stored in the holder.
		holder.mRadio = (RadioButton) convertView.findViewById(R.id.connect_mode_radio);
		holder.mConnectModeTitle = (TextView) convertView.findViewById(R.id.connect_mode_title);
		// Each string is shown as it is. A null entry leaves the title empty, because TextView
		// treats null text as empty.
		holder.mConnectModeTitle.setText(mlstConnectMode.get(position));
		
		// A new holder is stored as the row's tag on every bind.
		convertView.setTag(holder);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
	}
	
	public final class ViewHolder{
		public RadioButton mRadio = null;
		public TextView mConnectModeTitle = null;
	}

}
