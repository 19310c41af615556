/*
 * Sends the phone's current Wi-Fi SSID and a typed password to the camera exposed by
 * CameraFrameActivity. They go as one ssid:password value under the KEY_WIFI parameter key,
 * through the app's shared Component. The SSID fills the title when the screen opens and is read
 * again on every click.
 */
package com.selvenex.monitor.act;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.sdk.Component;

public class WiFiSettingActivity extends SherlockActivity implements View.OnClickListener{
	
	/**
	 * Parameter key passed to Component.setCameraParameters with the ssid:password value.
	 */
	private static String KEY_WIFI = "KEY_WIFI";
	
	/**
	 * Taken from the MonitorApp singleton when the activity object is constructed, so
	 * MonitorApp.app() must already work at that point.
	 */
	private Component mComponent = MonitorApp.app().component();
	private TextView mSettingTitle = null;
	private EditText mPassworEditText = null;
	private Button mSettingBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 显示SherlockActionBar
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_setting);
		MonitorApp.app().addActivity(this);
		
		initUI();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				finish();
				return false;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void initUI(){
		// 设置标题
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.wifi_setting_title));
		}
		
		mSettingTitle = (TextView) findViewById(R.id.wifi_setting_title);
		String strSSID = getWiFiSsid();
		String strTitle = getString(R.string.wifi_setting_tip);
		// The SSID replaces the format placeholder in the wifi_setting_tip string.
		strTitle = String.format(strTitle, strSSID);
		mSettingTitle.setText(strTitle);
		
		mPassworEditText = (EditText) findViewById(R.id.wifi_setting_password_edit);
		mSettingBtn = (Button) findViewById(R.id.wifi_setting_password_btn);
		mSettingBtn.setOnClickListener(this);
		
	}
	
	private String getWiFiSsid(){
		String strSSID = null;
		// Connection info is read before the connectivity check, but it is used only when the
		// Wi-Fi network reports CONNECTED.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null unless Wi-Fi is connected, so the title can contain "null"; onClick then
		// sends nothing.
		if(connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED){
			if(null != info.getSSID()){
				strSSID = info.getSSID();
				// from API 16 the SSID is wrapped in quotes
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !strSSID.isEmpty()){
					// Removes the first and last character, so a raw "Home" in quotes becomes
					// Home. An empty SSID is skipped, because substring(1, -1) would throw.
					strSSID = strSSID.substring(1, strSSID.length()-1);
				}
			}
			
		}
		
		return strSSID;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.wifi_setting_password_btn){
			String strPassword = mPassworEditText.getText().toString();
			if(null == strPassword){
				strPassword = "";
			}
			// The target UID comes from the camera info that CameraFrameActivity exposes through a
			// static method.
			String strUID = CameraFrameActivity.getCameraInfo().mstrUID;
			// Value format is ssid:password; the SSID is read again at click time, so it can
			// differ from the title shown. Without Wi-Fi nothing is sent.
			String strSSID = getWiFiSsid();
			if(null == strSSID){
				Toast.makeText(this, getString(R.string.camera_setting_wifi_not_connect), Toast.LENGTH_SHORT).show();
				return;
			}
			// Example: SSID Home with password abc gives Home:abc. An empty password gives Home:
			// with nothing after the colon.
			String strValue = strSSID + ":" + strPassword;
			mComponent.setCameraParameters(strUID, KEY_WIFI, strValue);
			// Clears the typed password once the value has been handed to the component.
			mPassworEditText.setText("");
			Toast.makeText(this, getString(R.string.wifi_setting_success), Toast.LENGTH_SHORT).show();
		}
	}

}
