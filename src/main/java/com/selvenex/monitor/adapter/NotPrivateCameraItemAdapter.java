/*
 * Renders each camera as a row with an icon chosen by model and a title that falls back to the
 * UID. Offline cameras get a gray icon, offline text colors and a visible last-online time. The
 * adapter is itself the click and long-click listener of every row it inflates. The ViewHolder
 * left in each row's tag carries the CameraInfo and position those listeners read. Removal goes
 * through the app-wide Component, and only on success is the entry removed from the list reference
 * the caller passed in, followed by a refresh.
 */
package com.selvenex.monitor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.CameraFrameActivity;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.BitmapTool;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.CameraTypeDefine;
import com.selvenex.monitor.struct.RetCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists collected cameras; a tap opens the live view of an online camera, and a long press offers
 * removal only after setLongClickFlag has been called.
 */
public class NotPrivateCameraItemAdapter extends BaseAdapter implements OnClickListener, OnLongClickListener {
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<CameraInfo> mlstCameras = null;
	/**
	 * Last-online timestamps, in seconds, at or below this value leave the time text blank instead
	 * of being formatted.
	 */
	private static long MIN_TIMESTAMP = 1429681208;
	/**
	 * Fetched once from the application and used for every removal this adapter starts.
	 */
	private Component mComponent = null;
	
	public NotPrivateCameraItemAdapter(Context context, ArrayList<CameraInfo> lstCameras) {
		mContext = context;
		mlstCameras = lstCameras;
		mInflater = LayoutInflater.from(context);
		mComponent = MonitorApp.app().component();
	}
	
	/**
	 * One-way switch: nothing here clears it, so once set, long presses open the removal prompt
	 * for the adapter's lifetime.
	 */
	private boolean mbLongClick = false;
	public void setLongClickFlag() { mbLongClick = true; }

	@Override
	public int getCount() {
		return (mlstCameras != null) ? mlstCameras.size() : 0;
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
			convertView = mInflater.inflate(R.layout.camera_list_item, null);
			// Listeners are attached only when a row is first inflated; recycled rows already
			// carry them.
			convertView.setOnClickListener(this);
			convertView.setOnLongClickListener(this);
		}
		
		ViewHolder holder = new ViewHolder();
		// The position is kept so a confirmed removal can delete this exact entry from the list.
		holder.mIndex = position;
		holder.mCameraInfo = mlstCameras.get(position);
		if (holder.mCameraInfo == null) {
			// A null camera entry keeps its row in the list but hidden, so it takes no touch.
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			holder.mCameraIcon = (ImageView)convertView.findViewById(R.id.camera_item_icon);
			holder.mCameraTitle = (TextView)convertView.findViewById(R.id.camera_item_title);
			holder.mTimestampLayout = (RelativeLayout)convertView.findViewById(R.id.camera_item_timestamp_layout);
			holder.mTimestampTitle = (TextView)convertView.findViewById(R.id.camera_item_timestamp_title);
			holder.mTimestampContent = (TextView)convertView.findViewById(R.id.camera_item_timestamp_content);
			
			int iTextColor = 0;
			Bitmap bmpIcon = null;
			// compareTo returning 0 tests string equality, so mModel must not be null here.
			if (holder.mCameraInfo.mModel.compareTo(CameraTypeDefine.RAY_PCCAM) == 0) {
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
				// Any model not matched above falls back to the same cloud icon used for RA50H10L.
				bmpIcon = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.cloud_item_icon);
			}
			
			// A status of 0 selects the offline look: timestamp row shown, offline color, and the
			// icon replaced by its gray copy.
			if (holder.mCameraInfo.miOnlineStatus == 0) {
				holder.mTimestampLayout.setVisibility(View.VISIBLE);
				iTextColor = convertView.getResources().getColor(R.color.offline_device_text_color);
				bmpIcon = BitmapTool.getGrayBitmap(bmpIcon);
			} else {
				holder.mTimestampLayout.setVisibility(View.GONE);
				iTextColor = convertView.getResources().getColor(R.color.online_device_text_color);
			}
			
			// If decoding gave no bitmap, the row keeps whatever image it held before.
			if (bmpIcon != null) { holder.mCameraIcon.setImageBitmap(bmpIcon); }
			
			String strTitle = holder.mCameraInfo.mstrTitle;
			if (strTitle == null || strTitle.length() == 0) {
				strTitle = holder.mCameraInfo.mstrUID;
			}
			holder.mCameraTitle.setText(strTitle);
			holder.mCameraTitle.setTextColor(iTextColor);
			holder.mTimestampTitle.setTextColor(iTextColor);
			
			// Example: a stored value of 1500000000 passes the check and becomes
			// Date(1500000000000 ms), printed in the device's default time zone; the 1000L keeps
			// the product in long arithmetic.
			if (MIN_TIMESTAMP >= holder.mCameraInfo.miLastOnlineTimestamp) {
				holder.mTimestampContent.setText("");
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sdf.format(new Date(holder.mCameraInfo.miLastOnlineTimestamp * 1000L));
				holder.mTimestampContent.setText(date);
				holder.mTimestampContent.setTextColor(iTextColor);
			}
			
			// The tag is set only for non-null entries, since onClick and onLongClick read the
			// camera from it.
			convertView.setTag(holder);
		}
		
		return convertView;
	}
	
	@Override
	public void onClick(View view) {
		ViewHolder holder = (ViewHolder)view.getTag();
		// A row that was never bound to a camera has no holder, so the tap is ignored.
		if (holder == null) { return; }
		
		CameraInfo info = holder.mCameraInfo;
		if (info == null) { return; }
		
		if (info.miOnlineStatus == 0) {
			Toast.makeText(mContext, mContext.getString(R.string.bind_camera_item_connect_offline), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, CameraFrameActivity.class);
			// The camera travels to the live view as an extra under the key "info".
			intent.putExtra("info", info);
			mContext.startActivity(intent);
		}
	}
	
	@Override
	public boolean onLongClick(View view) {
		// Returning false leaves the long press unhandled until the flag is set.
		if (!mbLongClick) { return false; }
		
		// Unlike onClick, this reads the holder and its camera without checks, so it relies on the
		// row having been bound to a non-null camera.
		ViewHolder holder = (ViewHolder)view.getTag();
		final String strUID = holder.mCameraInfo.mstrUID;
		// Captured as finals so the dialog callback uses this row's values even if the view is
		// rebound before the user answers.
		final int nIndex = holder.mIndex;
		
		//弹出确认消息框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Not cancelable, so only the OK or Cancel button closes the prompt.
		builder.setTitle(null).setMessage(mContext.getString(R.string.camera_frame_uncollection)).setCancelable(false);
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The delete call runs inside the button callback on the UI thread, and its return
				// code decides which toast is shown.
				int iErrCode = mComponent.DeleteCollectionCamera(strUID);
				if (RetCode.RET_API_NO_ERR == iErrCode) {
					// Removes by the position captured at the long press, so the list must keep
					// its order while the prompt is open.
					processDeleteCollectionCameraSuccess(nIndex);
					Toast.makeText(mContext, mContext.getString(R.string.home_uncollect_menu_success), Toast.LENGTH_SHORT).show();
					
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.home_uncollect_menu_failure), Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(R.string.common_cancel, null).show();
		
		// Returning true consumes the long press, so no tap is delivered afterwards.
		return true;
	}
	
	private void processDeleteCollectionCameraSuccess(int nIndex) {
		// This changes the caller's own list object; notifyDataSetChanged then redraws the rows
		// with shifted positions.
		mlstCameras.remove(nIndex);
		notifyDataSetChanged();
	}
	
	public final class ViewHolder {
		public ImageView mCameraIcon = null;
		public TextView mCameraTitle = null;
		public TextView mOnlineContent = null;
		public RelativeLayout mTimestampLayout = null;
		public TextView mTimestampTitle = null;
		public TextView mTimestampContent = null;
		public CameraInfo mCameraInfo = null;
		public int mIndex = 0;
	}
}
