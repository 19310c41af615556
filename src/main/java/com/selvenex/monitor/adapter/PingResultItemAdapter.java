/*
 * Shows one row per ping result, where each integer selects the row's text and color. The value -2
 * marks the end of the run, any other negative value is a failure, and a value of zero or more is
 * formatted into the success text. That success text turns red at 60 or more.
 */
package com.selvenex.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvenex.monitor.R;

import java.util.ArrayList;

public class PingResultItemAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	private ArrayList<Integer> mlstPingResult = null;
	
	public PingResultItemAdapter(Context context, ArrayList<Integer> lstResult) {
		mInflater = LayoutInflater.from(context);
		mlstPingResult = lstResult;
	}

	@Override
	public int getCount() {
		return (mlstPingResult == null) ? 0 : mlstPingResult.size();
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ping_result_list_item, null);
		}
		
		// A new holder is made on each call; only its text view is used.
		ViewHolder holder = new ViewHolder();
		holder.mPingResultTitle = (TextView)convertView.findViewById(R.id.ping_result_item_content);
		
		String strContent = null;
		int iTextColor = 0;
		// Unboxing the Integer means a null element would throw here.
		int nPingResult = mlstPingResult.get(position);
		
		// The -2 end marker must be tested before the general negative case, or it would show as a
		// failure.
		if (-2 == nPingResult) {
			//结束符
			iTextColor = convertView.getResources().getColor(android.R.color.black);
			strContent = convertView.getResources().getString(R.string.ping_end);
		} else if (nPingResult < 0) {
			//失败
			iTextColor = convertView.getResources().getColor(R.color.ping_red);
			strContent = convertView.getResources().getString(R.string.ping_failure);
		} else {
			// Example: 35 gives black text and 60 gives red, but both use the same ping_success
			// string.
			if (60 > nPingResult) {
				//成功
				iTextColor = convertView.getResources().getColor(android.R.color.black);
				strContent = convertView.getResources().getString(R.string.ping_success);
			} else {
				//高延迟
				iTextColor = convertView.getResources().getColor(R.color.ping_red);
				strContent = convertView.getResources().getString(R.string.ping_success);
			}
			
			//Ping Result
			strContent = String.format(strContent, nPingResult);
		}
		
		holder.mPingResultTitle.setText(strContent);
		holder.mPingResultTitle.setTextColor(iTextColor);
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView mPingResultTitle = null;
	}
}
