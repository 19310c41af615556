/*
 * Lists authorized contacts, showing each one's phone number and name. Every row has a remove
 * button, and all these buttons report to one click listener supplied by the caller.
 */
package com.selvenex.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selvenex.monitor.R;
import com.selvenex.monitor.struct.ContactInfo;

import java.util.ArrayList;

public class AuthorizeContactItemAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<ContactInfo> mlstContacts = null;
	private View.OnClickListener mClickListener = null;
	
	public AuthorizeContactItemAdapter(Context context, ArrayList<ContactInfo> lstContacts, View.OnClickListener listener){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mlstContacts = lstContacts;
		mClickListener = listener;
	}
	
	@Override
	public int getCount() {
		return (mlstContacts != null ? mlstContacts.size() : 0);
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
			convertView = mInflater.inflate(R.layout.authorize_contact_list_item, null);
		}
		
		// The contact's fields are read directly, so every position below getCount() must hold a
		// non-null ContactInfo.
		ContactInfo contact = mlstContacts.get(position);
		// A new holder is built on every bind and stored as the row's tag.
		ViewHolder holder = new ViewHolder();
		holder.mContactPhone = (TextView) convertView.findViewById(R.id.authorize_contact_phone);
		holder.mContactPhone.setText(contact.mstrPhoneNumber);
		holder.mContactTitle = (TextView) convertView.findViewById(R.id.authorize_contact_title);
		holder.mContactTitle.setText(contact.mstrContact);
		holder.mUnauthBtn = (Button) convertView.findViewById(R.id.authorize_contact_del_btn);
		// The row position is stored as the tag, so the shared listener can call getTag() to learn
		// which list entry was clicked. The tag matches a list index only until the list changes
		// and the rows are redrawn.
		holder.mUnauthBtn.setTag(Integer.valueOf(position));
		holder.mUnauthBtn.setOnClickListener(mClickListener);
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView mContactPhone = null;
		public TextView mContactTitle = null;
		public Button mUnauthBtn = null;
	}

}
