/*
 * Searches the local network for cameras when the connection type is 1, lists them, and binds the
 * one the user picks under a title they can edit. SearchCameraAsyncTask answers mEventHandler with
 * message 2 and a JSON "list" string, which is parsed into mlstCamera with online cameras placed
 * first. A row click opens a title dialog and then runs BindAsyncTask on a copy of that camera;
 * message 3 returns its result code in arg1. Both tasks share one ProgressDialog, and cancelling
 * it during a search also closes the screen.
 */
package com.selvenex.monitor.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.adapter.CameraSearchItemAdapter;
import com.selvenex.monitor.asyncTask.BindAsyncTask;
import com.selvenex.monitor.asyncTask.SearchCameraAsyncTask;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RetCode;
import com.selvenex.monitor.tools.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraSearchActivity extends SherlockActivity implements
        DialogInterface.OnCancelListener, View.OnClickListener {

	private ListView					mCameraListView		= null;
	private CameraSearchItemAdapter		mAdapter			= null;
	/**
	 * Created in initUI and shared with the adapter, so it is only cleared and refilled, never
	 * replaced.
	 */
	private ArrayList<CameraInfo>		mlstCamera			= null;
	private ProgressDialog				mWaitingDlg			= null;
	private Handler						mEventHandler		= null;
	private SearchCameraAsyncTask		mSearchTask			= null;
	private BindAsyncTask				mBindTask			= null;
	private InputFilter					mInputFilter		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera_search);
		MonitorApp.app().addActivity(this);

		// initUI and initEventHandler must run first, because the search task is built from the
		// dialog and handler they create.
		initUI();
		initEventHandler();
		searchCameraInLan();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.add(Menu.NONE, 2, Menu.NONE,
				getString(R.string.camera_search_menu_refresh));
		refreshItem.setIcon(R.drawable.actionbar_menu_refresh);
		refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
				| MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			searchCameraInLan();
			break;

		case android.R.id.home:
			finish();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		// Handled items return false after acting.
		return false;
	}

	private void initUI() {
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.search_in_lan_title));
		}

		mlstCamera = new ArrayList<CameraInfo>();
		// This activity is the row click listener; each row view's tag is expected to be its
		// CameraInfo.
		mAdapter = new CameraSearchItemAdapter(this, this, mlstCamera);

		mCameraListView = (ListView) findViewById(R.id.camera_search_result_list);
		mCameraListView.setAdapter(mAdapter);

		mWaitingDlg = new ProgressDialog(this);
		mWaitingDlg.setTitle(null);
		mWaitingDlg.setMessage("");
		mWaitingDlg.setCanceledOnTouchOutside(false);
		mWaitingDlg.setOnCancelListener(this);
	}

	private void initEventHandler() {
		mEventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case EventCode.SEARCH_CAMERA_CODE: // LAN search result
					// A message without a bundle leaves the result null, which
					// processCameraSearchResult handles by closing the screen.
					String strSearchResult = null;

					Bundle bundle = msg.getData();
					if (bundle != null) {
						strSearchResult = bundle.getString("list");
					}
					processCameraSearchResult(strSearchResult);
					break;

				case EventCode.BIND_CAMERA_CODE: // bind response
					processBindResp(msg.arg1);
					break;

				default:
					break;
				}
			}
		};
	}

	private void searchCameraInLan() {
		// searching only works over Wi-Fi
		if (1 != Common.getConnectedType(this)) {
			// On any other connection type this notice is shown, no search runs and the current
			// list is kept.
			new AlertDialog.Builder(this).setTitle(null)
					.setMessage(getString(R.string.search_main_network_type_error))
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, null).show();
		} else {
			// The list is cleared before each search, so a refresh replaces the results; the
			// adapter is told of the emptied list at once and of the results when they arrive.
			mlstCamera.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			mSearchTask = new SearchCameraAsyncTask(this, mWaitingDlg,
					mEventHandler);
			mSearchTask.execute();
		}
	}

	private void processCameraSearchResult(String result) {
		// A null or empty result closes the screen after the toast, while a result with size 0
		// keeps the screen open with an empty list.
		if (result == null || result.length() == 0) {
			Toast.makeText(this, getString(R.string.camera_search_empty_tip),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			try {
				JSONObject rootJson = new JSONObject(result);
				if (rootJson != null) {
					// "size" only chooses between the empty tip and parsing; the loop follows the
					// array's actual length.
					int iSize = rootJson.getInt("size");
					if (iSize == 0) {
						Toast.makeText(this,
								getString(R.string.camera_search_empty_tip),
								Toast.LENGTH_SHORT).show();
					} else {
						JSONArray array = rootJson.getJSONArray("array");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								CameraInfo camera = new CameraInfo();

								// Every key is required: a missing one throws, which skips the
								// remaining entries but keeps the cameras already added.
								camera.mBound = obj.getInt("bind");
								camera.mstrUID = obj.getString("uid");
								camera.mstrTitle = obj.getString("title");
								camera.mstrPassword = obj.getString("password");
								camera.miOnlineStatus = obj.getInt("online");
								camera.miLastOnlineTimestamp = obj
										.getInt("timestamp");
								camera.miNatType = obj.getInt("nattype");
								camera.mUserCount = obj.getInt("linker");
								camera.mRate72 = obj.getInt("rate72");
								camera.mRate24 = obj.getInt("rate24");
								camera.mRate1 = obj.getInt("rate1");
								camera.mModel = obj.getString("model");
								camera.mCapability = obj.getInt("capacity");
								camera.mProtocol = obj.getInt("protocol");
								camera.mVersion = obj.getInt("version");
								camera.mSetShared = obj.getInt("share");
								camera.mSetPublic = obj.getInt("public");

								// Called only after mCapability has been assigned from "capacity".
								camera.analyzeCapability();

								// Entries with status 0 are appended and all others are inserted
								// at the front, which reverses their order. Online A then online B
								// followed by offline C lists as B, A, C.
								if (camera.miOnlineStatus == 0) {
									mlstCamera.add(mlstCamera.size(), camera);
								} else {
									mlstCamera.add(0, camera);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The adapter is notified even after a parse error, so any partial list is shown.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void processBindResp(int errCode) {
		// Code 0 is success, -1 means already bound, and -3 means the bind limit was reached,
		// which leads to LoginActivity after OK; every other code, such as -2, gets the generic
		// failure toast.
		switch (errCode) {
		case RetCode.RET_API_NO_ERR: // 绑定成功
			Toast.makeText(this,
					getString(R.string.camera_bind_success_tip),
					Toast.LENGTH_SHORT).show();
			break;

		case RetCode.RET_API_DEVICE_BOUND: // 摄像机已经被绑定
			new AlertDialog.Builder(this).setTitle(null)
					.setMessage(getString(R.string.camera_bind_bound_tip))
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok, null).show();
			break;

		case RetCode.RET_API_BIND_MAX_SIZE: // 绑定摄像机超过限制
			new AlertDialog.Builder(this).setTitle(null)
					.setMessage(getString(R.string.camera_bind_size_max))
					.setCancelable(false)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setClass(CameraSearchActivity.this,
											LoginActivity.class);
									CameraSearchActivity.this
											.startActivity(intent);
								}
							}).show();
			break;

		default:
			Toast.makeText(this,
					getString(R.string.camera_bind_failure_tip),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling a search also closes the screen, while cancelling a bind leaves it open; an
		// unfinished search task is checked first.
		if (mSearchTask != null && !mSearchTask.isCancelled()
				&& mSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
			mSearchTask.cancel(true);
			finish();
		} else if (mBindTask != null && !mBindTask.isCancelled()) {
			mBindTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		final CameraInfo camera = (CameraInfo) v.getTag();
		// A row whose tag is not set does nothing.
		if (camera != null) {
			final EditText editor = new EditText(this);
			editor.setText(camera.mstrTitle);

			new AlertDialog.Builder(this)
					.setTitle(null)
					.setMessage(
							getString(R.string.camera_bind_title_edit_hint))
					.setView(editor)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String strInputTitle = editor.getText()
											.toString();
									// An empty input keeps the camera's existing title.
									if (strInputTitle == null
											|| strInputTitle.length() == 0) {
										strInputTitle = camera.mstrTitle;
									}

									// The edited title is set on the object returned by clone(),
									// not on the row's camera, and that object is what gets bound.
									CameraInfo insertCamera = (CameraInfo) camera
											.clone();
									insertCamera.mstrTitle = strInputTitle;

									// A new task is created for each bind; onCancel uses this
									// field to cancel it.
									mBindTask = new BindAsyncTask(
											CameraSearchActivity.this,
											mWaitingDlg, mEventHandler);
									mBindTask.execute(insertCamera);
								}
							}).setNegativeButton(R.string.common_cancel, null)
					.show();
		}
	}
}
