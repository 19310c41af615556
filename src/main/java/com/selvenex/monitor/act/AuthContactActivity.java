/*
 * Shows the contacts authorized on the current camera and lets the user revoke one. On create it
 * runs GetAuthContactAsyncTask for the UID from CameraFrameActivity.getCameraInfo(). The task
 * answers mEventHandler with message 21, whose JSON string is parsed into mlstContactPhone, the
 * list behind the adapter. A row click asks for confirmation and then runs
 * DelAuthorizeCameraAsyncTask; message 22 carries either a negative failure code or the index of
 * the row to remove. Both tasks share one ProgressDialog, and cancelling that dialog cancels a
 * task.
 */
package com.selvenex.monitor.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.adapter.AuthorizeContactItemAdapter;
import com.selvenex.monitor.asyncTask.DelAuthorizeCameraAsyncTask;
import com.selvenex.monitor.asyncTask.GetAuthContactAsyncTask;
import com.selvenex.monitor.struct.ContactInfo;
import com.selvenex.monitor.struct.DelAuthorizeCameraParams;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.tools.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthContactActivity extends SherlockActivity implements
        DialogInterface.OnCancelListener, View.OnClickListener {
	
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and never
	 * reassigned; otherwise the ListView would keep showing the old list.
	 */
	private ArrayList<ContactInfo>		mlstContactPhone		= new ArrayList<ContactInfo>();
	private AuthorizeContactItemAdapter mAdapter				= null;
	private ListView					mContactListView		= null;
	private Handler						mEventHandler			= null;
	private ProgressDialog				mWaitingDlg				= null;
	private GetAuthContactAsyncTask		mAuthContactTask		= null;
	private DelAuthorizeCameraAsyncTask mDelAuthContactTask		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the views inflated afterwards use it.
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_authorize_contact);
		MonitorApp.app().addActivity(this);

		// Order matters: initUI creates the dialog and adapter and initEventHandler creates the
		// handler, and getAuthContacts passes both to its task.
		initUI();
		initEventHandler();
		getAuthContacts();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initUI() {
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.authorize_contact_title));
		}

		// This activity is passed as the row click listener, so onClick receives the adapter's
		// views and reads each view's tag as the row index.
		mAdapter = new AuthorizeContactItemAdapter(this, mlstContactPhone, this);

		mContactListView = (ListView) findViewById(R.id.authorize_contact_listview);
		mContactListView.setAdapter(mAdapter);

		// One dialog serves both tasks; each task start replaces its message, and a cancel reaches
		// onCancel.
		mWaitingDlg = new ProgressDialog(this);
		mWaitingDlg.setTitle(null);
		mWaitingDlg.setMessage("");
		mWaitingDlg.setCanceledOnTouchOutside(false);
		mWaitingDlg.setOnCancelListener(this);
	}

	private void initEventHandler() {
		// Created with no Looper argument, so it binds to the UI thread running onCreate; the list
		// and adapter are touched only from there.
		mEventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EventCode.AUTHORIZE_CONTACT_LIST_EVENT: // authorized contacts list received
					String strContacts = msg.getData().getString("list");
					processGetAuthContactsMsg(strContacts);
					break;

				case EventCode.UNAUTHORIZE_CAMERA_EVENT: // authorization deleted
					processDelAuthContactMsg(msg.arg1);
					break;

				default:
					break;
				}
			}
		};
	}

	private void getAuthContacts() {
		mWaitingDlg
				.setMessage(getString(R.string.authorize_contact_getting_tip));

		String strUID = CameraFrameActivity.getCameraInfo().mstrUID;

		mAuthContactTask = new GetAuthContactAsyncTask(mEventHandler,
				mWaitingDlg);
		mAuthContactTask.execute(strUID);
	}

	private void processGetAuthContactsMsg(String strContacts) {
		// The list is cleared first, so a null, empty or unparsable response leaves an empty list
		// that is still pushed to the adapter.
		mlstContactPhone.clear();

		if (strContacts != null && !strContacts.isEmpty()) {
			strContacts = Common.formatJSONString(strContacts);

			try {
				JSONObject rootJson = new JSONObject(strContacts);
				if (rootJson != null) {
					// "size" only decides whether to parse; the loop follows the array's real
					// length, so size 1 with three array entries adds three contacts. A missing
					// key throws and keeps the contacts added so far.
					int nSize = rootJson.getInt("size");
					if (nSize > 0) {
						JSONArray array = rootJson.getJSONArray("array");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ContactInfo contact = new ContactInfo();

								contact.mstrPhoneNumber = obj.getString("phone");
								contact.mstrContact = obj.getString("contact");

								mlstContactPhone.add(contact);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only one task is cancelled per call: the fetch task if it has not finished and is not
		// yet cancelled, otherwise the delete task.
		if (mAuthContactTask != null && !mAuthContactTask.isCancelled()
				&& mAuthContactTask.getStatus() != AsyncTask.Status.FINISHED) {
			mAuthContactTask.cancel(true);
		} else if (mDelAuthContactTask != null
				&& !mDelAuthContactTask.isCancelled()) {
			mDelAuthContactTask.cancel(true);
		}
	}

	private void processUnauthCamera(int nIndex, String strUID, String strPhone) {
		// Invalid input does nothing at all: no dialog is shown and no task runs.
		if (nIndex >= 0 && strUID != null && !strUID.isEmpty()
				&& strPhone != null && !strPhone.isEmpty()) {
			mWaitingDlg
					.setMessage(getString(R.string.authorize_contact_deleting_tip));

			DelAuthorizeCameraParams params = new DelAuthorizeCameraParams();
			// The row index travels with the request, and processDelAuthContactMsg later removes
			// the row at the index it receives.
			params.mIndex = nIndex;
			params.mstrUID = strUID;
			params.mstrPhone = strPhone;

			mDelAuthContactTask = new DelAuthorizeCameraAsyncTask(this,
					mEventHandler, mWaitingDlg);
			mDelAuthContactTask.execute(params);
		}
	}

	@Override
	public void onClick(final View v) {
		// The tag must be an Integer row index; a missing tag would throw when unboxed.
		final int nIndex = (Integer) v.getTag();
		final String strPhone = mlstContactPhone.get(nIndex).mstrPhoneNumber;
		final String strUID = CameraFrameActivity.getCameraInfo().mstrUID;

		String strTip = getString(R.string.authorize_contact_del_tip);
		strTip = String.format(strTip, strPhone);

		// The delete starts only from the OK button; cancel just closes the dialog.
		new AlertDialog.Builder(this).setTitle(null).setMessage(strTip)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						processUnauthCamera(nIndex, strUID, strPhone);
					}
				}).setNegativeButton(R.string.common_cancel, null).show();
	}

	private void processDelAuthContactMsg(int nCode) {
		// A negative code leaves the list unchanged. Any other value is used as a list position,
		// so a code of 2 removes the third contact.
		if (nCode < 0) {
			Toast.makeText(this,
					getString(R.string.unauthorize_camera_failure),
					Toast.LENGTH_SHORT).show();
		} else {
			mlstContactPhone.remove(nCode);
			mAdapter.notifyDataSetChanged();
			Toast.makeText(this,
					getString(R.string.unauthorize_camera_success),
					Toast.LENGTH_SHORT).show();
		}
	}
}
