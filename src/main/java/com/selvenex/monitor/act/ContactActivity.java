/*
 * Shows the phone's contacts in a list and lets the user authorize a contact for the camera that
 * CameraFrameActivity reports. On creation it builds the list and a shared waiting dialog. If
 * READ_CONTACTS is granted, it runs ReadContactAsyncTask with the handler, the dialog and the same
 * list the adapter displays, and a GET_CONTACT_EVENT message on the handler refreshes the view.
 * Tapping a row, or a view carrying a row index as its tag, asks for confirmation and then runs
 * AuthorizeCameraAsyncTask with the camera and contact details.
 */
package com.selvenex.monitor.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.adapter.ContactItemAdapter;
import com.selvenex.monitor.asyncTask.AuthorizeCameraAsyncTask;
import com.selvenex.monitor.asyncTask.ReadContactAsyncTask;
import com.selvenex.monitor.struct.AuthorizeCameraParams;
import com.selvenex.monitor.struct.ContactInfo;
import com.selvenex.monitor.struct.EventCode;

import java.util.ArrayList;

public class ContactActivity extends SherlockActivity implements 
DialogInterface.OnCancelListener, AdapterView.OnItemClickListener, 
View.OnClickListener {
	
	/**
	 * The adapter and the read task both get this same instance, so it must not be replaced after
	 * initUI or the adapter would keep showing the old list.
	 */
	private ArrayList<ContactInfo>		mlstContacts	= null;
	private ContactItemAdapter 			mAdapter 		= null;
	private ListView					mContactView	= null;
	
	/**
	 * Built with the no-argument constructor on the main thread, so messages posted by the tasks
	 * are handled on the UI thread, where the adapter may be touched.
	 */
	private Handler						mEventHandler 	= null;
	/**
	 * One dialog serves both the read task and the authorize task, and onCancel decides which task
	 * a cancel stops.
	 */
	private ProgressDialog				mWaitingDlg		= null;
	private ReadContactAsyncTask		mReadContactTask 	= null;
	
	/**
	 * Replaced on every confirmed authorization, so only the most recent task can be cancelled
	 * through the dialog.
	 */
	private AuthorizeCameraAsyncTask	mAuthorizeTask	= null;
	
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The theme has to be set before super.onCreate and setContentView so that the inflated
    	// views and action bar use it.
    	setTheme(R.style.Sherlock___Theme_DarkActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        
        MonitorApp.app().addActivity(this);
        
        initUI();
        
        // This must run after initUI and before getContactFromCellphone, which hands the handler,
        // dialog and list to the read task; in any other order the task would receive nulls.
        initEventHandler();
        
        getContactFromCellphone();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean		bRet	= false;

    	// The up arrow enabled in initUI simply closes this screen.
    	if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			bRet = super.onOptionsItemSelected(item);
		}
    	
    	return bRet;
    }
    
    private void initUI() {
    	ActionBar	actionbar	= getSupportActionBar();
    	
    	if (null != actionbar) {
    		actionbar.setDisplayHomeAsUpEnabled(true);
    		actionbar.setTitle(getString(R.string.read_contact_title));
    	}
    	
    	mlstContacts	= new ArrayList<ContactInfo>();
    	mAdapter 		= new ContactItemAdapter(this, mlstContacts, this);
    	
    	mContactView	= (ListView)findViewById(R.id.contact_listview);
    	mContactView.setAdapter(mAdapter);
    	mContactView.setOnItemClickListener(this);
    	
    	mWaitingDlg		= new ProgressDialog(this);
    	
    	mWaitingDlg.setTitle(null);
    	mWaitingDlg.setMessage(getString(R.string.read_contact_tip));
    	// An outside touch does not dismiss the dialog, but a back press still cancels it and
    	// reaches onCancel.
    	mWaitingDlg.setCanceledOnTouchOutside(false);
    	mWaitingDlg.setOnCancelListener(this);
    }
    
    private void initEventHandler() {
    	mEventHandler	= new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EventCode.GET_CONTACT_EVENT:
					// contact list has been read, refresh the view
					if (null != mAdapter) {
						mAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
    	};
    }
    
    private void getContactFromCellphone() {
    	boolean		bHasPermission	= false;
    	int			iRet			= -1;
    	
    	// The check names the package literally, and only PERMISSION_GRANTED counts as allowed.
    	iRet	= getPackageManager().checkPermission("android.permission.READ_CONTACTS", "com.selvenex.monitor");
    	if (PackageManager.PERMISSION_GRANTED == iRet) {
    		bHasPermission	= true;
    	}
    	
    	if (!bHasPermission) {
    		// Without the permission no task starts, so the list stays empty.
    		Toast.makeText(this, getString(R.string.read_contact_failure), Toast.LENGTH_SHORT).show();
    	} else {
    		if (null != mWaitingDlg) {
    			// The dialog is shown before execute, so it is already visible while the
    			// background read runs.
    			mWaitingDlg.show();
    		}
    		mReadContactTask	= new ReadContactAsyncTask(this, mEventHandler, mWaitingDlg, mlstContacts);
    		mReadContactTask.execute();
    	}
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the shared dialog stops the read task if it is still live; the authorize task
		// is cancelled only when there is no unfinished, uncancelled read task.
		if (null != mReadContactTask && !mReadContactTask.isCancelled()
				&& mReadContactTask.getStatus() != AsyncTask.Status.FINISHED) {
			mReadContactTask.cancel(true);
		} else if (null != mAuthorizeTask && !mAuthorizeTask.isCancelled()) {
			mAuthorizeTask.cancel(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position indexes mlstContacts directly, because the adapter was built over that same
		// list.
		final ContactInfo	contact	= mlstContacts.get(position);
		if (null != contact) {
			String	strTip	= getString(R.string.read_contact_authorize_tip);
			// The contact name fills the format specifier in the localized template.
			strTip	= String.format(strTip, contact.mstrContact);
			
			new AlertDialog.Builder(this)
			.setTitle(null)
			.setMessage(strTip)
			.setPositiveButton(R.string.common_ok, 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					processAuthorizeCameraToFriend(contact);
				}
			})
			.setNegativeButton(R.string.common_cancel, null)
			.show();
		}
	}
	
	/**
	 * Combines the camera UID and title from CameraFrameActivity with the contact's phone number
	 * and name, so getCameraInfo must not return null here.
	 */
	private void processAuthorizeCameraToFriend(ContactInfo contact) {
		AuthorizeCameraParams	params	= new AuthorizeCameraParams();
		
		params.mstrUID		= CameraFrameActivity.getCameraInfo().mstrUID;
		params.mstrTitle	= CameraFrameActivity.getCameraInfo().mstrTitle;
		params.mstrPhone	= contact.mstrPhoneNumber;
		params.mstrUser		= contact.mstrContact;
		
		// The shared dialog is passed in, so a cancel during authorization stops this task, but
		// only when the read task has already finished or been cancelled.
		mAuthorizeTask	= new AuthorizeCameraAsyncTask(this, mEventHandler, mWaitingDlg);
		mAuthorizeTask.execute(params);
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must be an Integer list index; any other type fails the cast and
		// a null tag fails unboxing. After that the flow matches onItemClick.
		final ContactInfo	contact	= mlstContacts.get((Integer)v.getTag());
		if (null != contact) {
			String	strTip	= getString(R.string.read_contact_authorize_tip);
			strTip	= String.format(strTip, contact.mstrContact);
			
			new AlertDialog.Builder(this)
			.setTitle(null)
			.setMessage(strTip)
			.setPositiveButton(R.string.common_ok, 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					processAuthorizeCameraToFriend(contact);
				}
			})
			.setNegativeButton(R.string.common_cancel, null)
			.show();
		}
	}
}
