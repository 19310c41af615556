/*
 * Renders bound cameras with the same row layout, icon choice, offline graying and timestamp rules
 * as the collected-camera list. A tap opens the live view of an online camera, and a long press
 * asks whether to unbind it. On confirmation an UnbindAsyncTask is started with the shared
 * progress dialog, the caller's Handler and the camera's UID. The adapter never removes the entry
 * itself. Cancelling the progress dialog reaches onCancel, which cancels the most recently started
 * task.
 */
package com.selvenex.monitor.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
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
import com.selvenex.monitor.asyncTask.UnbindAsyncTask;
import com.selvenex.monitor.struct.BitmapTool;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.CameraTypeDefine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PrivateCameraItemAdapter extends BaseAdapter implements OnClickListener, OnLongClickListener, OnCancelListener {
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<CameraInfo> mlstCameras = null;
	/**
	 * Last-online timestamps, in seconds, at or below this value leave the time text blank.
	 */
	private static long MIN_TIMESTAMP = 1429681208;
	/**
	 * Holds the most recently started task so onCancel can reach it; each confirmation replaces
	 * it.
	 */
	private UnbindAsyncTask mUnbindTask = null;
	private Handler mEventHandler = null;
	/**
	 * One progress dialog per adapter, handed to every unbind task it starts.
	 */
	private ProgressDialog mWaitingDlg = null;
	
	public PrivateCameraItemAdapter(Context context, Handler handler, ArrayList<CameraInfo> lstCameras) {
		mContext = context;
		mlstCameras = lstCameras;
		mEventHandler = handler;
		mInflater = LayoutInflater.from(context);
		// The field is still null when the constructor body runs, so the dialog is always created
		// here.
		if (mWaitingDlg == null) {
			mWaitingDlg = new ProgressDialog(context);
			mWaitingDlg.setTitle(null);
			mWaitingDlg.setMessage(mContext.getString(R.string.camera_unbind_tip));
			// Touches outside do not dismiss it, but a cancel such as the back key still runs
			// onCancel below.
			mWaitingDlg.setCanceledOnTouchOutside(false);
			mWaitingDlg.setOnCancelListener(this);
		}
	}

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
		// No position is stored, since unbinding here does not remove the entry by index.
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
			// compareTo returning 0 tests string equality; models matched by no branch get the
			// cloud icon.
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
				bmpIcon = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.cloud_item_icon);
			}
			
			// A status of 0 selects the offline look: timestamp row shown, offline color and a
			// gray icon.
			if (holder.mCameraInfo.miOnlineStatus == 0) {
				holder.mTimestampLayout.setVisibility(View.VISIBLE);
				iTextColor = convertView.getResources().getColor(R.color.offline_device_text_color);
				bmpIcon = BitmapTool.getGrayBitmap(bmpIcon);
			} else {
				holder.mTimestampLayout.setVisibility(View.GONE);
				iTextColor = convertView.getResources().getColor(R.color.online_device_text_color);
			}
			
			// If decoding gave no bitmap, the row keeps its previous image.
			if (bmpIcon != null) { holder.mCameraIcon.setImageBitmap(bmpIcon); }
			
			String strTitle = holder.mCameraInfo.mstrTitle;
			if (strTitle == null || strTitle.length() == 0) {
				strTitle = holder.mCameraInfo.mstrUID;
			}
			holder.mCameraTitle.setText(strTitle);
			holder.mCameraTitle.setTextColor(iTextColor);
			holder.mTimestampTitle.setTextColor(iTextColor);
			
			// Example: a stored value of 1500000000 becomes Date(1500000000000 ms); the 1000L
			// keeps the multiplication in long arithmetic.
			if (MIN_TIMESTAMP >= holder.mCameraInfo.miLastOnlineTimestamp) {
				holder.mTimestampContent.setText("");
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sdf.format(new Date(holder.mCameraInfo.miLastOnlineTimestamp * 1000L));
				holder.mTimestampContent.setText(date);
				holder.mTimestampContent.setTextColor(iTextColor);
			}
			
			// The tag is set only for non-null entries; both click handlers read the camera from
			// it.
			convertView.setTag(holder);
		}
		
		return convertView;
	}
	
	@Override
	public void onClick(View view) {
		ViewHolder holder = (ViewHolder)view.getTag();
		// Rows never bound to a camera carry no holder and ignore taps.
		if (holder == null) { return; }
		
		CameraInfo info = holder.mCameraInfo;
		if (info == null) { return; }
		
		// A status of 0 only shows the offline toast; any other status opens the live view.
		if (info.miOnlineStatus == 0) {
			Toast.makeText(mContext, mContext.getString(R.string.bind_camera_item_connect_offline), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, CameraFrameActivity.class);
			intent.putExtra("info", info);
			mContext.startActivity(intent);
		}
	}
	
	@Override
	public boolean onLongClick(View view) {
		ViewHolder holder = (ViewHolder)view.getTag();
		// Returning false on a missing holder or camera leaves the long press unhandled.
		if (holder == null) { return false; }
		
		CameraInfo info = holder.mCameraInfo;
		if (info == null) { return false; }
		
		final String strUID = info.mstrUID;
		// The prompt names the camera as its row shows it: by its UID when it has no title.
		final String strTitle = holder.mCameraTitle.getText().toString();
		
		//弹出确认消息框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The confirmation text is the unbind prompt with the row's shown title appended directly
		// after it.
		builder.setTitle(null).setMessage(mContext.getString(R.string.camera_frame_unbind) + strTitle).setCancelable(false);
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A new task is created on every confirmation, because an AsyncTask instance can
				// be executed only once.
				mUnbindTask = new UnbindAsyncTask(mWaitingDlg, mEventHandler);
    			// The UID is the single parameter the task receives.
    			mUnbindTask.execute(strUID);
			}
		});
		builder.setNegativeButton(R.string.common_cancel, null).show();
		
		// Returning true consumes the long press, so no tap follows it.
		return true;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// mUnbindTask is null until the first confirmation, and the isCancelled check skips a task
		// that was already cancelled; cancel(true) may interrupt its worker thread.
		if (mUnbindTask != null && !mUnbindTask.isCancelled()) {
			mUnbindTask.cancel(true);
		}
	}
	
	public final class ViewHolder {
		public ImageView mCameraIcon = null;
		public TextView mCameraTitle = null;
		public TextView mOnlineContent = null;
		public RelativeLayout mTimestampLayout = null;
		public TextView mTimestampTitle = null;
		public TextView mTimestampContent = null;
		public CameraInfo mCameraInfo = null;
	}
}
