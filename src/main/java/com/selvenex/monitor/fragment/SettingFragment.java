/*
 * Shows and edits the settings of the camera that CameraFrameActivity currently holds. The
 * constructor takes that shared CameraInfo and builds a Handler. onActivityCreated then binds the
 * views and starts GetCameraParamsAsyncTask with the camera UID, and the task's reply message
 * comes back through that Handler. processGetConfigResp fills the record and alarm check boxes,
 * the user count and the direction flag, then attaches the check listeners, so later toggles write
 * on/off values through Component. Row clicks open other activities, and a changed title returns
 * through onActivityResult and is passed to the host activity.
 */
package com.selvenex.monitor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvenex.monitor.R;
import com.selvenex.monitor.act.AuthContactActivity;
import com.selvenex.monitor.act.CameraDirectionActivity;
import com.selvenex.monitor.act.CameraFrameActivity;
import com.selvenex.monitor.act.CameraPasswordActivity;
import com.selvenex.monitor.act.CameraStatusActivity;
import com.selvenex.monitor.act.CameraTitleActivity;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.act.WiFiSettingActivity;
import com.selvenex.monitor.asyncTask.GetCameraParamsAsyncTask;
import com.selvenex.monitor.sdk.Component;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RetCode;
import com.selvenex.monitor.tools.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends SherlockFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Parameter names and values shared by both paths: processGetConfigResp reads them as JSON
	 * keys and onCheckedChanged sends them to setCameraParameters.
	 */
	private static final String RECORD_KEY = "KEY_RECORD";
	private static final String ALARM_KEY = "KEY_ALARM";
	private static final String DIRECTION_KEY = "KEY_DIRECTION";
	private static final String USERCOUNT_KEY = "I1";
	private static final String ON_VALUE = "KEY_ON";
	private static final String OFF_VALUE = "KEY_OFF";
	private static final String FORWARD_VAULE = "FORWARD_DIRECTION";

	/**
	 * Callbacks the host activity must provide; onAttach casts the activity to this type.
	 */
	public interface onSettingChangeListener {
		void onCameraTitleChanged(String strTitle);

		void onCameraUnbind();
	};

	private onSettingChangeListener mListener = null;

	/**
	 * The object held by CameraFrameActivity, not a private copy, so title and direction changes
	 * made here show wherever that object is read.
	 */
	private CameraInfo mCameraInfo = null;

	private Component mJNI = MonitorApp.app().component();

	private RelativeLayout mTitleLayout = null;

	private RelativeLayout mPasswordLayout = null;

	private TextView mTitleTextView = null;

	private Handler mEventHandler = null;

	private ProgressDialog mWaitingDlg = null;
	private GetCameraParamsAsyncTask mGetConfigTask = null;

	private CheckBox mRecordCheck = null;
	private CheckBox mAlarmCheck = null;
	private TextView mRecrodStatus = null;
	private TextView mAlarmStatus = null;
	private TextView mtvUserCount = null;
	private RelativeLayout mAuthorizeLayout = null;
	private RelativeLayout mStatusLayout = null;
	private RelativeLayout mWiFiLayout = null;
	private RelativeLayout mDirectionLayout = null;

	public SettingFragment() {
		mCameraInfo = CameraFrameActivity.getCameraInfo();
		// The Handler is built here, before onActivityCreated passes it to the task, so the task
		// always gets a non-null handler. A no-argument Handler uses the Looper of the thread that
		// constructs the fragment.
		initEventHandler();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException if the host activity does not implement
		// onSettingChangeListener.
		mListener = (onSettingChangeListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_camera_setting, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views must be bound before the task starts, because its reply writes straight into
		// mRecordCheck, mRecrodStatus and the other fields.
		initUI();
		mGetConfigTask = new GetCameraParamsAsyncTask(mEventHandler);

		mGetConfigTask.execute(mCameraInfo.mstrUID);
	}

	@Override
	public void onDestroy() {
		// cancel(true) may interrupt the task's background work, so a reply should not arrive
		// after the fragment is gone.
		if (mGetConfigTask != null && !mGetConfigTask.isCancelled()) {
			mGetConfigTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Finds the views in the activity's layout. The null checks skip fields already set, so on a
	 * second call those keep their old views, while the Wi-Fi and direction rows are looked up
	 * again each time.
	 */
	private void initUI() {
		if (mTitleLayout == null) {
			mTitleLayout = (RelativeLayout) getActivity().findViewById(
					R.id.camera_setting_title_layout);
			mTitleLayout.setOnClickListener(this);
		}

		if (mPasswordLayout == null) {
			mPasswordLayout = (RelativeLayout) getActivity().findViewById(
					R.id.camera_setting_password_layout);
			mPasswordLayout.setOnClickListener(this);
		}

		if (mTitleTextView == null) {
			mTitleTextView = (TextView) getSherlockActivity().findViewById(
					R.id.camera_setting_title_content);
			mTitleTextView.setText(mCameraInfo.mstrTitle);
		}

		if (mRecordCheck == null) {
			mRecordCheck = (CheckBox) getSherlockActivity().findViewById(
					R.id.camera_setting_record_status_check);
		}

		if (mAlarmCheck == null) {
			mAlarmCheck = (CheckBox) getSherlockActivity().findViewById(
					R.id.camera_setting_alarm_status_check);
		}

		if (mRecrodStatus == null) {
			mRecrodStatus = (TextView) getSherlockActivity().findViewById(
					R.id.camera_setting_record_status_textview);
		}

		if (mAlarmStatus == null) {
			mAlarmStatus = (TextView) getSherlockActivity().findViewById(
					R.id.camera_setting_alarm_status_textview);
		}

		if (mWaitingDlg == null) {
			mWaitingDlg = new ProgressDialog(getSherlockActivity());
			mWaitingDlg.setTitle(null);
			mWaitingDlg.setMessage("");
			mWaitingDlg.setCanceledOnTouchOutside(false);
		}

		if (mtvUserCount == null) {
			mtvUserCount = (TextView) getSherlockActivity().findViewById(
					R.id.camera_setting_user_count_content);

			// Shows the stored count plus one, for example 3 when mUserCount is 2. The config
			// reply later overwrites this text with its own value.
			mtvUserCount.setText(String.valueOf(mCameraInfo.mUserCount + 1));
		}

		if (mStatusLayout == null) {
			mStatusLayout = (RelativeLayout) getSherlockActivity()
					.findViewById(R.id.camera_setting_status_layout);
			mStatusLayout.setOnClickListener(this);
		}

		if (mAuthorizeLayout == null) {
			mAuthorizeLayout = (RelativeLayout) getSherlockActivity()
					.findViewById(R.id.camera_setting_authorize_layout);
			mAuthorizeLayout.setOnClickListener(this);
		}

		mWiFiLayout = (RelativeLayout) getSherlockActivity().findViewById(
				R.id.camera_setting_wifi_layout);
		mWiFiLayout.setOnClickListener(this);
		// A mSupportWiFi value of 0 hides the Wi-Fi row. Any other value leaves it visible and
		// clickable.
		if (0 == mCameraInfo.mSupportWiFi) {
			mWiFiLayout.setVisibility(View.GONE);
		}

		mDirectionLayout = (RelativeLayout) getSherlockActivity().findViewById(
				R.id.camera_setting_direction_layout);
		mDirectionLayout.setOnClickListener(this);
	}

	private void initEventHandler() {
		if (mEventHandler == null) {
			// Every message goes to processGetConfigResp, which filters by msg.what.
			mEventHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					processGetConfigResp(msg);
				}
			};
		}
	}

	@Override
	public void onClick(View v) {
		// Maps each settings row to its own click handler; ids with no case are ignored.
		int nViewID = v.getId();
		switch (nViewID) {
		case R.id.camera_setting_title_layout:
			clickTitleLayout();
			break;
		case R.id.camera_setting_password_layout:
			clickPasswordLayout();
			break;
		case R.id.camera_setting_authorize_layout:
			clickCameraAuthorizeLayout();
			break;
		case R.id.camera_setting_status_layout:
			clickCameraStatusLayout();
			break;
		case R.id.camera_setting_wifi_layout:
			clickCameraWifiLayout();
			break;
		case R.id.camera_setting_direction_layout:
			clickCameraDirectionLayout();
			break;
		default:
			break;
		}
	}

	private void clickTitleLayout() {
		Intent intent = new Intent();
		intent.setClass(getSherlockActivity(), CameraTitleActivity.class);
		intent.putExtra("uid", mCameraInfo.mstrUID);
		intent.putExtra("title", mCameraInfo.mstrTitle);
		// Request code 0 is paired with the check in onActivityResult, where RESULT_OK carries the
		// new title.
		startActivityForResult(intent, CameraTitleActivity.MODIFY_TITLE);
	}

	private void clickPasswordLayout() {
		Intent intent = new Intent();
		intent.setClass(getSherlockActivity(), CameraPasswordActivity.class);
		intent.putExtra("uid", mCameraInfo.mstrUID);
		startActivity(intent);
	}

	private void clickCameraAuthorizeLayout() {
		Intent intent = new Intent();
		intent.setClass(getSherlockActivity(), AuthContactActivity.class);
		startActivity(intent);
	}

	private void clickCameraStatusLayout() {
		Intent intent = new Intent();
		intent.setClass(getSherlockActivity(), CameraStatusActivity.class);
		// Passes the whole CameraInfo as an extra, so CameraInfo must be Parcelable or
		// Serializable.
		intent.putExtra("info", mCameraInfo);
		startActivity(intent);
	}

	private void clickCameraWifiLayout() {
        // 1 = connected through Wi-Fi
        if(1 != Common.getConnectedType(getSherlockActivity())) {
            // Without Wi-Fi the dialog only informs the user. Its OK button has no listener, so it
            // just dismisses the dialog.
            new AlertDialog.Builder(getSherlockActivity())
                .setTitle(null)
                .setMessage(getString(R.string.camera_setting_wifi_not_connect))
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok,
                    null).show();
        } else {

			Intent intent = new Intent();
			intent.setClass(getSherlockActivity(), WiFiSettingActivity.class);
			startActivity(intent);
		}

	}

	private void clickCameraDirectionLayout() {
		Intent intent = new Intent();
		intent.setClass(getSherlockActivity(), CameraDirectionActivity.class);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null Intent means nothing was returned, so the title stays unchanged.
		if (data != null) {
			// Request code 0 and RESULT_OK are needed. The title is applied only when the "title"
			// extra is present, and the listener is told after the local copy and the label are
			// updated.
			if (CameraTitleActivity.MODIFY_TITLE == requestCode && Activity.RESULT_OK == resultCode) {
				String strTitle = data.getStringExtra("title");
				if (strTitle != null) {
					mCameraInfo.mstrTitle = strTitle;
					mTitleTextView.setText(strTitle);
					if (mListener != null) {
						mListener.onCameraTitleChanged(strTitle);
					}
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle sends one key to the camera and updates the matching label at once; the
		// reply from setCameraParameters is not checked. For example, unchecking the record box
		// sends RECORD_KEY with OFF_VALUE and shows the "off" string.
		if (isChecked) {
			if (buttonView.getId() == R.id.camera_setting_record_status_check) {
				mJNI.setCameraParameters(mCameraInfo.mstrUID, RECORD_KEY,
						ON_VALUE);
				mRecrodStatus.setText(getString(R.string.common_config_on));
			} else if (buttonView.getId() == R.id.camera_setting_alarm_status_check) {
				mJNI.setCameraParameters(mCameraInfo.mstrUID, ALARM_KEY,
						ON_VALUE);
				mAlarmStatus.setText(getString(R.string.common_config_on));
			}
		} else {
			if (buttonView.getId() == R.id.camera_setting_record_status_check) {
				mJNI.setCameraParameters(mCameraInfo.mstrUID, RECORD_KEY,
						OFF_VALUE);
				mRecrodStatus.setText(getString(R.string.common_config_off));
			} else if (buttonView.getId() == R.id.camera_setting_alarm_status_check) {
				mJNI.setCameraParameters(mCameraInfo.mstrUID, ALARM_KEY,
						OFF_VALUE);
				mAlarmStatus.setText(getString(R.string.common_config_off));
			}
		}
	}

	private void processGetConfigResp(Message msg) {
		// Messages with any other what value skip parsing but still reach the listener attachment
		// at the end.
		if (EventCode.GET_CONFIG_CODE == msg.what) {
			// RET_API_ERR, a missing bundle, a missing "params" string and a JSON error all end in
			// the same failure toast.
			if (RetCode.RET_API_ERR == msg.arg1) {
				Toast.makeText(getSherlockActivity(),
						getString(R.string.camera_setting_get_failure),
						Toast.LENGTH_SHORT).show();
			} else {
				Bundle bundle = msg.getData();
				if (bundle == null) {
					Toast.makeText(getSherlockActivity(),
							getString(R.string.camera_setting_get_failure),
							Toast.LENGTH_SHORT).show();
				} else {
					String strCofing = bundle.getString("params");
					if (strCofing != null) {
						JSONObject rootJson;
						try {
							rootJson = new JSONObject(strCofing);
							if (rootJson != null) {
								// compareTo returns 0 only for an identical, case-sensitive
								// string, so any value other than ON_VALUE leaves the box
								// unchecked. For example,
								// {"KEY_RECORD":"KEY_ON","KEY_ALARM":"KEY_OFF",...} checks record
								// and unchecks alarm.
								if (0 == rootJson.getString(RECORD_KEY)
										.compareTo(ON_VALUE)) {
									mRecordCheck.setChecked(true);
									mRecrodStatus
											.setText(getString(R.string.common_config_on));
								} else {
									mRecordCheck.setChecked(false);
									mRecrodStatus
											.setText(getString(R.string.common_config_off));
								}
								// getString throws JSONException when a key is missing. The fields
								// set before that key keep their new values and the failure toast
								// is shown.
								if (0 == rootJson.getString(ALARM_KEY)
										.compareTo(ON_VALUE)) {
									mAlarmCheck.setChecked(true);
									mAlarmStatus
											.setText(getString(R.string.common_config_on));
								} else {
									mAlarmCheck.setChecked(false);
									mAlarmStatus
											.setText(getString(R.string.common_config_off));
								}

								// Replaces the count from initUI with the camera's own value,
								// shown exactly as received.
								mtvUserCount.setText(rootJson
										.getString(USERCOUNT_KEY));

								// Only FORWARD_VAULE sets the direction true; any other string,
								// including an empty one, sets it false.
								if (0 == rootJson.getString(DIRECTION_KEY)
										.compareTo(FORWARD_VAULE)) {
									mCameraInfo.mbDirection = true;
								} else {
									mCameraInfo.mbDirection = false;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(
									getSherlockActivity(),
									getString(R.string.camera_setting_get_failure),
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getSherlockActivity(),
								getString(R.string.camera_setting_get_failure),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		// Listeners are attached only now so the initial setChecked calls are not sent to the camera
		mRecordCheck.setOnCheckedChangeListener(this);
		// These listeners are attached even after a failed or unrelated message, so toggles work
		// from then on.
		mAlarmCheck.setOnCheckedChangeListener(this);
	}

}
