/*
 * Lists cameras found by a search. Each row shows an icon chosen by model, a title that falls back
 * to the UID, the UID again in the second text view, and an add button. All add buttons share the
 * caller's click listener, and each carries its CameraInfo as tag so the listener can tell which
 * camera was picked.
 */
package com.selvenex.monitor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvenex.monitor.R;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.CameraTypeDefine;

import java.util.ArrayList;

public class CameraSearchItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private ArrayList<CameraInfo> mlstCamera = null;
	private View.OnClickListener mListener = null;

	public CameraSearchItemAdapter(Context context, View.OnClickListener listener, ArrayList<CameraInfo> lstCamera) {
		mInflater = LayoutInflater.from(context);
		mlstCamera = lstCamera;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return (mlstCamera != null) ? mlstCamera.size() : 0;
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
			convertView = mInflater.inflate(R.layout.camera_search_list_item, null);
		}

		// 设置自定义组件的值
		ViewHolder holder = new ViewHolder();
		holder.mCameraInfo = mlstCamera.get(position);
		if (holder.mCameraInfo == null) {
			return null;
		}

		holder.mAddCameraBtn = (ImageButton) convertView.findViewById(R.id.camera_search_item_add_icon);
		holder.mAddCameraBtn.setOnClickListener(mListener);
		// Listener and tag are set again on every bind, so a recycled row always points at the
		// camera now shown in it.
		holder.mAddCameraBtn.setTag(holder.mCameraInfo);
		holder.mCameraTitle = (TextView) convertView.findViewById(R.id.camera_search_result_item_title);
		holder.mTimestampTitle = (TextView) convertView.findViewById(R.id.camera_search_result_item_timestamp_content);
		String strTitle = holder.mCameraInfo.mstrTitle;
		// A null or empty title is replaced by the UID, so an untitled camera shows its UID in
		// both text views.
		if (null == strTitle || strTitle.length() == 0) {
			strTitle = holder.mCameraInfo.mstrUID;
		}
		holder.mCameraTitle.setText(strTitle);

		holder.mCameraIcon = (ImageView) convertView.findViewById(R.id.camera_search_item_icon);
		Bitmap bmpIcon;
		// Models are compared in order with compareTo == 0 as equality. mModel must not be null,
		// or the first comparison throws.
		if (holder.mCameraInfo.mModel.compareTo(CameraTypeDefine.RAY_PCCAM) == 0) {
			// A new bitmap is decoded from resources on every bind; nothing here caches it.
			bmpIcon = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.pc_item_icon);
		} else if (holder.mCameraInfo.mModel.compareTo(CameraTypeDefine.RAY_KA50H10L) == 0) {
			bmpIcon = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.card_item_icon);
		} else if (holder.mCameraInfo.mModel.compareTo(CameraTypeDefine.RAY_RA50H10L) == 0) {
			bmpIcon = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.cloud_item_icon);
		} else if (holder.mCameraInfo.mModel.compareTo(CameraTypeDefine.RYHD_IPC_M7001) == 0
				|| holder.mCameraInfo.mModel.compareTo(CameraTypeDefine.RAY_53H20L) == 0
				|| holder.mCameraInfo.mModel.compareTo(CameraTypeDefine.RAY_53H13) == 0) {
			bmpIcon = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.gun_item_icon);
		} else if (holder.mCameraInfo.mModel.compareTo(CameraTypeDefine.RAY_MBD6304T) == 0
				|| holder.mCameraInfo.mModel.compareTo(CameraTypeDefine.RAY_CARNVR4C) == 0) {
			bmpIcon = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.nvr_item_icon);
		} else if (holder.mCameraInfo.mModel.compareTo(CameraTypeDefine.RAY_N51820) == 0
				|| holder.mCameraInfo.mModel.compareTo(CameraTypeDefine.RAY_N51820L) == 0
				|| holder.mCameraInfo.mModel.compareTo(CameraTypeDefine.RAY_N51813L) == 0) {
			bmpIcon = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.high_cloud_item_icon);
		} else {
			// Any model not listed above gets the same cloud icon as RAY_RA50H10L.
			bmpIcon = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.cloud_item_icon);
		}
		// The icon is set only when decoding returns a bitmap. Otherwise a recycled row keeps its
		// previous icon.
		if(null != bmpIcon){
			holder.mCameraIcon.setImageBitmap(bmpIcon);
		}
		
		holder.mTimestampTitle.setText(holder.mCameraInfo.mstrUID);
		
		convertView.setTag(holder);

		return convertView;
	}

	/**
	 * Fields are filled during getView and kept as the row view's tag.
	 */
	public final class ViewHolder {
		public ImageView mCameraIcon = null;
		public ImageButton mAddCameraBtn = null;
		public TextView mCameraTitle = null;
		public TextView mTimestampTitle = null;
		public CameraInfo mCameraInfo = null;
	}

}
