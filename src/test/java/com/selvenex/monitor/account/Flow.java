package com.selvenex.monitor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.selvenex.monitor.SavedLogin;
import com.selvenex.monitor.R;
import com.selvenex.monitor.act.LoginActivity;
import com.selvenex.monitor.act.PersonalActivity;
import com.selvenex.monitor.start.Start;
import com.selvenex.monitor.struct.ConfigMgr;
import com.selvenex.monitor.struct.LocaleConfiguration;

/** What the user does on the account screens, and the SMS lines the service prints. */
final class Flow {

	static final String USER = "13800000000";
	static final String PASSWORD = "123456";

	private static PrintStream sOut = null;
	private static ByteArrayOutputStream sSms = null;

	/** Saves the configuration of a user who logged in before, and catches what is printed. */
	static void savedUser() {
		SavedLogin.save(RuntimeEnvironment.getApplication());
		catchOutput();
	}

	static void catchOutput() {
		sOut = System.out;
		sSms = new ByteArrayOutputStream();
		final PrintStream out = sOut;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				sSms.write(b);
				out.write(b);
			}
		}, true));
	}

	static void release() {
		if (sOut != null) {
			System.setOut(sOut);
			sOut = null;
		}
	}

	/** The code of the last SMS sent to the phone. */
	static String smsCode(String phone) {
		Matcher m = Pattern.compile("SMS to " + phone + ": your verify code is (\\d{6})").matcher(sSms.toString());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		assertNotNull("no SMS to " + phone, code);
		return code;
	}

	static LocaleConfiguration config() {
		LocaleConfiguration config = new LocaleConfiguration();
		ConfigMgr.readConfiguration(RuntimeEnvironment.getApplication(), config);
		return config;
	}

	static Activity start() throws Exception {
		Activity activity = Start.launch(Start.launcherIntent(RuntimeEnvironment.getApplication()));
		Start.settle();
		return activity;
	}

	/** The next screen that was started, with the screens it starts in turn. */
	static Activity next(Activity from) throws Exception {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		Activity activity = Start.launch(intent);
		Start.settle();
		return activity;
	}

	static Activity click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Start.settle();
		return activity;
	}

	static Activity menu(Activity activity, int id) {
		Shadows.shadowOf(activity).clickMenuItem(id);
		Start.settle();
		return activity;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void ok() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void assertToast(int resId) {
		assertEquals(RuntimeEnvironment.getApplication().getString(resId), toast());
	}

	/** Home → Me: the personal center of the saved user. */
	static PersonalActivity personal() throws Exception {
		return (PersonalActivity) next(menu(start(), 3));
	}

	/** Logs the saved user out in the personal center and goes on to the login screen. */
	static LoginActivity loginScreen() throws Exception {
		PersonalActivity personal = personal();
		click(personal, R.id.presonal_account_logout_layout);
		ok();
		// Home logs in with no account after the logout, and its refusal leads to the login screen.
		Activity home = next(personal);
		ok();
		return (LoginActivity) next(home);
	}

	private Flow() {
	}
}
