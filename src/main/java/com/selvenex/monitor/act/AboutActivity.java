/*
 * Shows the about screen. It applies the dark action bar theme, registers itself with MonitorApp
 * and enables the up arrow with the about title. It then fills a text view with the app's version
 * name inserted into a format string.
 */
package com.selvenex.monitor.act;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;

/**
 * 关于Activity
 */
public class AboutActivity extends SherlockActivity{

	private TextView mVersionText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is applied before super.onCreate and setContentView so the inflated layout
		// uses it.
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		MonitorApp.app().addActivity(this);
		
		initUI();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		//Handle item clicks
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		// Reached only after the home case has finished the activity.
		return false;
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI(){
		//是否需要返回
		ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.personal_about));
		}
		
    	mVersionText = (TextView) findViewById(R.id.about_app_title);
    	
    	String strVersion = getString(R.string.about_version_info);
    	String strVersionName = "";
    	
    	// If the package lookup throws, the version name stays empty, so the format string is
    	// filled with an empty value instead.
    	try {
			String pkName = getPackageName();
			strVersionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (Exception e) {
			
		}
    	
    	strVersion = String.format(strVersion, strVersionName);
    	
    	mVersionText.setText(strVersion);
	}
}
