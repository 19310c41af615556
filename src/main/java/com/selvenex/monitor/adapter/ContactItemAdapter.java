/*
 * Turns a list of ContactInfo entries into rows that show a contact name, a phone number and a
 * button. Every button shares the one click listener the caller supplies. The row's position is
 * stored as the button's tag, so that listener can read getTag as an Integer to tell which contact
 * was pressed.
 */
package com.selvenex.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selvenex.monitor.R;
import com.selvenex.monitor.struct.ContactInfo;

import java.util.ArrayList;

public class ContactItemAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<ContactInfo> mlstContacts = null;
	private OnClickListener mClickListener = null;
	
	public ContactItemAdapter(Context context, ArrayList<ContactInfo> lstContacts,
			OnClickListener clickListener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mlstContacts = lstContacts;
		mClickListener = clickListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never calls getView with it.
		return (mlstContacts != null) ? mlstContacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data, so callers must read the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_list_item, null);
		}
		
		// A fresh holder is built on every call, so the tag set below is refreshed each time and
		// is never read back here.
		ViewHolder holder = new ViewHolder();
		holder.mContactTitle = (TextView)convertView.findViewById(R.id.contact_item_title);
		holder.mContactPhone = (TextView)convertView.findViewById(R.id.contact_item_phone);
		holder.mAuthorizeBtn = (Button)convertView.findViewById(R.id.contact_item_authorize_btn);
		holder.mAuthorizeBtn.setOnClickListener(mClickListener);
		
		holder.mAuthorizeBtn.setTag(position);
		
		// For a null entry, a recycled row keeps whatever name and number it showed before.
		ContactInfo info = mlstContacts.get(position);
		if (info != null) {
			holder.mContactTitle.setText(info.mstrContact);
			holder.mContactPhone.setText(info.mstrPhoneNumber);
		}
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView mContactTitle = null;
		public TextView mContactPhone = null;
		public Button mAuthorizeBtn = null;
	}
}
