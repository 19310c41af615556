/*
 * Shows the help layout with the action bar titled from personal_help, and closes when the up
 * arrow is tapped. It adds itself to MonitorApp's list of activities, so destroyActivitys also
 * finishes it.
 */
package com.selvenex.monitor.act;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;

/**
 * 帮助Activity
 */
public class HelpActivity extends SherlockActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView, so the window and views are
		// built with it.
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		MonitorApp.app().addActivity(this);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.personal_help));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate arrives with this id.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
