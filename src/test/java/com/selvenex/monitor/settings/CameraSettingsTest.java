/*
 * Drives the camera screens end to end under Robolectric, checking both what each screen shows and
 * what the app's component reports for camera SVX100001 or what a later start lists. Each test
 * starts logged in and opens the "Front door" camera's settings through the Screens helper. It
 * then clicks views or menu items and follows each started activity with mScreens.next.
 * Start.settle is called after actions whose results arrive later, so the assertions that follow
 * see the updated screen. The expected values, such as the record state, the rates and the
 * firmware offer, come from the cameras.json fixture named in the test comments.
 */
package com.selvenex.monitor.settings;

import static com.selvenex.monitor.settings.Screens.click;
import static com.selvenex.monitor.settings.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.CameraFrameActivity;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.start.Start;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

	/**
	 * JUnit builds a new test-class instance for every test method, so each test gets its own
	 * Screens.
	 */
	private final Screens mScreens = new Screens();

	/** Closes the camera with the up button, as the user leaves it; the app opens Home again. */
	private Activity closeCamera(Activity frame) throws Exception {
		// android.R.id.home is the platform id of the action bar's up button.
		Shadows.shadowOf(frame).clickMenuItem(android.R.id.home);
		// Settling before mScreens.next lets the activity that closing starts be recorded, so next
		// can return it.
		Start.settle();
		return mScreens.next(frame);
	}

	@Test
	public void aNewTitleIsSavedAndShownInMyCameras() throws Exception {
		Activity frame = mScreens.openSettings(mScreens.startLoggedIn(), "Front door");
		assertEquals("Front door", text(frame, R.id.camera_setting_title_content));

		click(frame, R.id.camera_setting_title_layout);
		// Peeking leaves the started activity in place for mScreens.next, and keeps its intent so
		// the result can be matched back at the receiveResult call.
		ShadowActivity.IntentForResult request = Shadows.shadowOf(frame).peekNextStartedActivityForResult();
		Activity rename = mScreens.next(frame);
		assertEquals("Front door", text(rename, R.id.camera_title_edit));
		((EditText) rename.findViewById(R.id.camera_title_edit)).setText("Back door");
		// Menu item id 2 is what the test clicks to submit the typed title; the same id is used on
		// the password screen.
		Shadows.shadowOf(rename).clickMenuItem(2);
		Start.settle();

		assertTrue(rename.isFinishing());
		// The result code and intent are captured before going back, so receiveResult hands the
		// frame exactly what the rename screen set.
		ShadowActivity result = Shadows.shadowOf(rename);
		mScreens.back(rename);
		// Robolectric does not deliver onActivityResult by itself; receiveResult passes the
		// earlier request's intent so the frame gets the result for that request.
		Shadows.shadowOf(frame).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
		Start.settle();
		assertEquals("Back door", text(frame, R.id.camera_setting_title_content));
		// The new title also reaches the action bar, not just the settings row.
		assertEquals("Back door", ((CameraFrameActivity) frame).getSupportActionBar().getTitle());

		Activity home = closeCamera(frame);
		assertTrue(Start.visibleTexts(home.getWindow().getDecorView()).contains("Back door"));
		// the service keeps it: a later start lists the camera under its new name
		assertTrue(Start.visibleTexts(new Screens().startLoggedIn().getWindow().getDecorView()).contains("Back door"));
	}

	@Test
	public void anEmptyTitleIsRefused() throws Exception {
		Activity frame = mScreens.openSettings(mScreens.startLoggedIn(), "Front door");
		click(frame, R.id.camera_setting_title_layout);
		Activity rename = mScreens.next(frame);
		((EditText) rename.findViewById(R.id.camera_title_edit)).setText("");
		Shadows.shadowOf(rename).clickMenuItem(2);
		Start.settle();

		// An empty title keeps the rename screen open, and the refusal comes only as a toast.
		assertFalse(rename.isFinishing());
		assertEquals(rename.getString(R.string.camera_rename_empty_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCameraSettingsShowWhatTheCameraReports() throws Exception {
		Activity frame = mScreens.openSettings(mScreens.startLoggedIn(), "Front door");

		// cameras.json: Front door records, has no alarm, and no one else is watching
		assertEquals("On", text(frame, R.id.camera_setting_record_status_textview));
		assertEquals("Off", text(frame, R.id.camera_setting_alarm_status_textview));
		// The user count is shown as a plain number, "1" for the one viewer.
		assertEquals("1", text(frame, R.id.camera_setting_user_count_content));

		click(frame, R.id.camera_setting_status_layout);
		Activity status = mScreens.next(frame);
		// Rates are shown with one decimal and a percent sign, for example 98.0%, and the delay
		// gets an "ms" suffix.
		assertEquals("98.0%", text(status, R.id.camera_setting_rate72_content));
		assertEquals("100.0%", text(status, R.id.camera_setting_rate1_content));
		assertEquals("35ms", text(status, R.id.camera_setting_delay_content));
		assertEquals("Direct (P2P)", text(status, R.id.camera_setting_connect_mode));
		assertEquals("SV-100", text(status, R.id.camera_setting_model_content));
		assertEquals("100", text(status, R.id.camera_setting_software_content));
	}

	@Test
	public void aSwitchedSettingReachesTheCameraAndIsShownNextTime() throws Exception {
		Activity home = mScreens.startLoggedIn();
		Activity frame = mScreens.openSettings(home, "Front door");
		// The label switches to "On" right after the click; reopening below reads the state again,
		// so it must outlast the screen.
		click(frame, R.id.camera_setting_alarm_status_check);
		assertEquals("On", text(frame, R.id.camera_setting_alarm_status_textview));

		home = closeCamera(frame);
		frame = mScreens.openSettings(home, "Front door");
		assertEquals("On", text(frame, R.id.camera_setting_alarm_status_textview));
	}

	@Test
	public void theChosenDirectionReachesTheCameraAndIsKept() throws Exception {
		Activity home = mScreens.startLoggedIn();
		Activity frame = mScreens.openSettings(home, "Front door");
		click(frame, R.id.camera_setting_direction_layout);
		Activity direction = mScreens.next(frame);
		// Before any change, the fixture's direction selects the first radio button.
		assertEquals(R.id.camera_direction_radio_1, ((RadioGroup) direction.findViewById(R.id.camera_direction_group)).getCheckedRadioButtonId());

		click(direction, R.id.camera_direction_radio_2);
		// No confirm step: the direction is applied on the click, and back just leaves.
		mScreens.back(direction);
		// the camera keeps it: opened again from Home, its settings read the direction back
		home = closeCamera(frame);
		frame = mScreens.openSettings(home, "Front door");
		click(frame, R.id.camera_setting_direction_layout);
		direction = mScreens.next(frame);
		assertEquals(R.id.camera_direction_radio_2, ((RadioGroup) direction.findViewById(R.id.camera_direction_group)).getCheckedRadioButtonId());
		// getCameraParameters returns text, and choosing the second button puts
		// "NEGATIVE_DIRECTION" into it.
		assertTrue(MonitorApp.app().component().getCameraParameters("SVX100001").contains("NEGATIVE_DIRECTION"));
	}

	/** Types the password in the dialog the camera's refused login brings up, and confirms. */
	private void reloginWith(Activity frame, String password) {
		// the camera refuses the login: its notification reaches the screen as event 6, code 12
		Message.obtain(((CameraFrameActivity) frame).getEventHandler(), 6, 12, 0).sendToTarget();
		// Settling lets the frame's handler take the message and show the relogin dialog.
		Start.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();
	}

	@Test
	public void aChangedCameraPasswordIsTheOneTheNextConnectNeeds() throws Exception {
		Activity frame = mScreens.openSettings(mScreens.startLoggedIn(), "Front door");
		click(frame, R.id.camera_setting_password_layout);
		Activity password = mScreens.next(frame);
		((EditText) password.findViewById(R.id.camera_password_edit)).setText("newpw1");
		((EditText) password.findViewById(R.id.camera_password_comfire_edit)).setText("newpw1");
		Shadows.shadowOf(password).clickMenuItem(2);
		// Checked without settling, so the matching passwords are accepted and the screen closes
		// synchronously.
		assertTrue(password.isFinishing());
		assertEquals(password.getString(R.string.camera_password_success_tip), ShadowToast.getTextOfLatestToast());
		mScreens.back(password);

		Activity home = closeCamera(frame);
		frame = mScreens.openCamera(home, "Front door");
		// Reconnecting with the old password "admin" fails after the change, so a second dialog
		// with the relogin-again title must appear.
		reloginWith(frame, "admin");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(frame.getString(R.string.camera_frame_relogin_again_subject_title), Shadows.shadowOf(again).getTitle());
		((EditText) Shadows.shadowOf(again).getView()).setText("newpw1");
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();
		// With the new password the dialog is dismissed and the camera screen stays open, showing
		// the camera accepted it.
		assertFalse(again.isShowing());
		assertFalse(frame.isFinishing());
		// Closing returns to Home so the test ends with no camera screen left open.
		closeCamera(frame);
	}

	@Test
	public void unequalOrEmptyCameraPasswordsAreRefused() throws Exception {
		Activity frame = mScreens.openSettings(mScreens.startLoggedIn(), "Front door");
		click(frame, R.id.camera_setting_password_layout);
		Activity password = mScreens.next(frame);
		EditText first = (EditText) password.findViewById(R.id.camera_password_edit);
		EditText again = (EditText) password.findViewById(R.id.camera_password_comfire_edit);

		// First field empty, confirm filled: the general password error is shown.
		again.setText("newpw1");
		Shadows.shadowOf(password).clickMenuItem(2);
		assertEquals(password.getString(R.string.camera_change_password_error), ShadowToast.getTextOfLatestToast());
		first.setText("newpw1");
		// Both filled but different: the confirm error is shown.
		again.setText("newpw2");
		Shadows.shadowOf(password).clickMenuItem(2);
		assertEquals(password.getString(R.string.camera_change_password_comfire_error), ShadowToast.getTextOfLatestToast());
		// A filled first field with an empty confirm also gets the confirm error, so an empty
		// confirm counts as a mismatch.
		again.setText("");
		Shadows.shadowOf(password).clickMenuItem(2);
		assertEquals(password.getString(R.string.camera_change_password_comfire_error), ShadowToast.getTextOfLatestToast());
		assertFalse(password.isFinishing());
		// the camera still takes its old password
		assertEquals(0, MonitorApp.app().component().cameraRelogin("SVX100001", "admin"));
	}

	@Test
	public void thePhonesWiFiAndTheTypedPasswordReachTheCamera() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both the active network and the TYPE_WIFI entry are set to a connected Wi-Fi network, so
		// the phone looks joined to Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(wifi);
		Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID set here is the name the Wi-Fi screen puts in its title.
		Shadows.shadowOf(info).setSSID("HomeNet");
		Shadows.shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);

		Activity frame = mScreens.openSettings(mScreens.startLoggedIn(), "Front door");
		click(frame, R.id.camera_setting_wifi_layout);
		Activity setting = mScreens.next(frame);
		assertEquals("Enter the password for Wi-Fi network HomeNet", text(setting, R.id.wifi_setting_title));
		((EditText) setting.findViewById(R.id.wifi_setting_password_edit)).setText("secret88");
		click(setting, R.id.wifi_setting_password_btn);

		assertEquals(setting.getString(R.string.wifi_setting_success), ShadowToast.getTextOfLatestToast());
		// After a successful send the password field is cleared.
		assertEquals("", text(setting, R.id.wifi_setting_password_edit));
		// The camera stores the Wi-Fi setting under KEY_WIFI as "SSID:password", here "HomeNet"
		// joined to the typed password by a colon.
		assertEquals("HomeNet:secret88", new JSONObject(MonitorApp.app().component()
				.getCameraParameters("SVX100001")).getString("KEY_WIFI"));

		// the phone has left Wi-Fi meanwhile: nothing is sent and the user is told why
		Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		((EditText) setting.findViewById(R.id.wifi_setting_password_edit)).setText("other88");
		click(setting, R.id.wifi_setting_password_btn);
		assertEquals(setting.getString(R.string.camera_setting_wifi_not_connect), ShadowToast.getTextOfLatestToast());
		// KEY_WIFI still holds the first value, so the second password was never sent.
		assertEquals("HomeNet:secret88", new JSONObject(MonitorApp.app().component()
				.getCameraParameters("SVX100001")).getString("KEY_WIFI"));
	}

	@Test
	public void withoutWiFiThePhoneIsToldToJoinOneFirst() throws Exception {
		Activity frame = mScreens.openSettings(mScreens.startLoggedIn(), "Front door");
		click(frame, R.id.camera_setting_wifi_layout);

		// With no Wi-Fi network set up in this test, the click starts no screen and shows a dialog
		// instead.
		assertNull(Shadows.shadowOf(frame).getNextStartedActivity());
		assertEquals(frame.getString(R.string.camera_setting_wifi_not_connect),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aNewerFirmwareIsOfferedAndInstalled() throws Exception {
		Activity frame = mScreens.openSettings(mScreens.startLoggedIn(), "Front door");
		click(frame, R.id.camera_setting_status_layout);
		Activity status = mScreens.next(frame);

		// The first check offers the fixture's newer firmware in a dialog.
		click(status, R.id.camera_setting_check_btn);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(status.getString(R.string.check_firmware_content), Shadows.shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();
		// Confirming starts the update and reports it with a toast.
		assertEquals(status.getString(R.string.check_firmware_updating_tip), ShadowToast.getTextOfLatestToast());

		// A second check finds no newer firmware, so installing changed what the camera reports.
		click(status, R.id.camera_setting_check_btn);
		assertEquals(status.getString(R.string.check_firmware_no_need), ShadowToast.getTextOfLatestToast());
	}
}
