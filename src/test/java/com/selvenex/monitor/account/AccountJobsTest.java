/*
 * Robolectric tests that drive each account flow through the real screens: first-run landing
 * pages, registration, password reset, login refusals, password change and the personal center.
 * Each test sets up its state with Flow helpers, moves between screens with click and next, and
 * checks both what is shown and what ConfigMgr stored. Verification codes are read from SMS lines
 * the app prints to System.out, which savedUser starts capturing. For that reason tearDown must
 * hand System.out back after each test.
 */
package com.selvenex.monitor.account;

import static com.selvenex.monitor.account.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvenex.monitor.start.Start;
import com.selvenex.monitor.R;
import com.selvenex.monitor.act.AboutActivity;
import com.selvenex.monitor.act.ChangeUserPasswordActivity;
import com.selvenex.monitor.act.HelpActivity;
import com.selvenex.monitor.act.HomeActivity;
import com.selvenex.monitor.act.LandingPageActivity;
import com.selvenex.monitor.act.LoginActivity;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.act.PasswordInputActivity;
import com.selvenex.monitor.act.PersonalActivity;
import com.selvenex.monitor.act.PhoneInputActivity;
import com.selvenex.monitor.act.VerifyCodeInputActivity;
import com.selvenex.monitor.jazzyviewpager.JazzyViewPager;

/** The account jobs, each from the start as the user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@After
	public void tearDown() {
		// Restores System.out after savedUser replaced it. It does nothing when no capture began,
		// as in the first-run test.
		release();
	}

	@Test
	public void firstRunShowsTheLandingPagesUntilStartIsPressedAndNeverAgain() throws Exception {
		// No configuration is saved in this test, so the launcher opens the landing pages instead
		// of Home.
		Activity landing = start();
		assertTrue(landing instanceof LandingPageActivity);
		assertNull(landing.getActionBar());
		JazzyViewPager pager = landing.findViewById(R.id.landing_page_viewpage);
		View startBtn = landing.findViewById(R.id.landing_page_start_btn);
		assertEquals(4, pager.getAdapter().getCount());
		// The start button stays hidden on the first of the four pages.
		assertFalse(startBtn.isShown());
		// Visits pages 1, 2 and 3 in turn and ends on the last page, where the button appears.
		for (int i = 1; i < 4; i++) {
			pager.setCurrentItem(i);
			Start.settle();
		}
		assertTrue(startBtn.isShown());

		Activity home = next(click(landing, R.id.landing_page_start_btn));
		assertTrue(home instanceof HomeActivity);
		assertTrue(landing.isFinishing());
		// Pressing start clears the first-login flag, which is why the second launch below goes
		// straight to Home.
		assertFalse(config().mbFirstLogin);
		assertTrue(start() instanceof HomeActivity);
	}

	@Test
	public void registerByPhoneVerifyCodeAndPasswordThenLogIn() throws Exception {
		// Saves a user; loginScreen then logs that user out and lands on the login screen.
		savedUser();
		String phone = "13700000001";
		Activity phoneInput = next(click(loginScreen(), R.id.login_register_new_user));
		assertTrue(phoneInput instanceof PhoneInputActivity);
		type(phoneInput, R.id.register_phone_edittext, phone);
		Activity verify = next(click(phoneInput, R.id.register_phone_next_btn));
		assertTrue(verify instanceof VerifyCodeInputActivity);

		// the resend button counts down from 60 seconds before it can be used
		Button resend = verify.findViewById(R.id.register_verifycode_resend_btn);
		// The countdown starts at 60 and needs more than 59 seconds. After 59 seconds the button
		// is still disabled; after 61 it reads Resend and works.
		assertEquals("Resend(60)", resend.getText().toString());
		assertFalse(resend.isEnabled());
		ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		assertFalse(resend.isEnabled());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("Resend", resend.getText().toString());
		assertTrue(resend.isEnabled());
		click(verify, R.id.register_verifycode_resend_btn);
		assertToast(R.string.register_resend_verify_code);
		// smsCode takes the last printed SMS line for this number, so this is the code from the
		// resend.
		String code = smsCode(phone);

		type(verify, R.id.register_verifycode_edittext, code);
		Activity password = next(click(verify, R.id.register_verifycode_next_btn));
		assertTrue(password instanceof PasswordInputActivity);
		type(password, R.id.register_password_edittext, "pass77");
		Activity login = next(click(password, R.id.register_password_done_btn));

		assertTrue(login instanceof LoginActivity);
		// The login screen opens with the new number already filled in.
		assertEquals(phone, ((TextView) login.findViewById(R.id.login_user_edit)).getText().toString());
		assertTrue(next(click(login, R.id.login_login_btn)) instanceof HomeActivity);
		// Only a successful login writes the account into the saved configuration.
		assertEquals(phone, config().mstrUser);
		assertEquals("pass77", config().mstrPassword);
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		savedUser();
		Activity phoneInput = next(click(loginScreen(), R.id.login_forget_password));
		type(phoneInput, R.id.register_phone_edittext, USER);
		Activity verify = next(click(phoneInput, R.id.register_phone_next_btn));
		type(verify, R.id.register_verifycode_edittext, smsCode(USER));
		Activity password = next(click(verify, R.id.register_verifycode_next_btn));
		type(password, R.id.register_password_edittext, "fresh9");
		Activity login = next(click(password, R.id.register_password_done_btn));

		// The user field keeps USER from the reset flow. The old password is now refused, and the
		// screen stays open.
		type(login, R.id.login_password_edit, PASSWORD);
		click(login, R.id.login_login_btn);
		assertToast(R.string.login_login_failure_verify_tip);
		assertFalse(login.isFinishing());
		type(login, R.id.login_password_edit, "fresh9");
		assertTrue(next(click(login, R.id.login_login_btn)) instanceof HomeActivity);
		assertEquals("fresh9", config().mstrPassword);
	}

	@Test
	public void loginRefusesAWrongPasswordAndEmptyFields() throws Exception {
		savedUser();
		// loginScreen logged the saved user out, so nothing is saved until a login succeeds, and
		// none here does.
		LoginActivity login = loginScreen();
		type(login, R.id.login_user_edit, USER);
		type(login, R.id.login_password_edit, "654321");
		click(login, R.id.login_login_btn);
		assertToast(R.string.login_login_failure_verify_tip);

		// Each empty field has its own message. The user check below types a valid password, so
		// only the user field can be at fault.
		type(login, R.id.login_password_edit, "");
		click(login, R.id.login_login_btn);
		assertToast(R.string.login_password_error_tip);

		type(login, R.id.login_user_edit, "");
		type(login, R.id.login_password_edit, PASSWORD);
		click(login, R.id.login_login_btn);
		assertToast(R.string.login_user_error_tip);
		assertFalse(login.isFinishing());
		// The failed attempts left the user that the logout emptied unchanged.
		assertEquals("", config().mstrUser);
	}

	@Test
	public void changeThePasswordOfTheAccount() throws Exception {
		savedUser();
		Activity change = next(click(personal(), R.id.presonal_account_pwd_layout));
		assertTrue(change instanceof ChangeUserPasswordActivity);
		type(change, R.id.personal_pwd_change_pwd_orig_edit, PASSWORD);
		type(change, R.id.personal_pwd_change_pwd_edit, "secret8");
		type(change, R.id.personal_pwd_change_comfire_pwd_edit, "secret8");
		// Menu item 2 submits the change.
		menu(change, 2);

		assertToast(R.string.personal_password_change_success);
		assertTrue(change.isFinishing());
		assertEquals("secret8", config().mstrPassword);
		// The service answers -1 for the old password and 0 for the new one, the same codes
		// LoginTaskTest reads.
		assertEquals(-1, MonitorApp.app().component().login(USER, PASSWORD));
		assertEquals(0, MonitorApp.app().component().login(USER, "secret8"));
	}

	@Test
	public void personalCenterShowsTheAccountAboutHelpAndLogsOut() throws Exception {
		savedUser();
		PersonalActivity personal = personal();
		assertEquals(USER, ((TextView) personal.findViewById(R.id.presonal_account_title)).getText().toString());

		Activity about = next(click(personal, R.id.presonal_account_about_layout));
		assertTrue(about instanceof AboutActivity);
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_app_title)).getText().toString());
		Activity help = next(click(personal, R.id.presonal_account_help_layout));
		assertTrue(help instanceof HelpActivity);
		assertEquals("Help", ((HelpActivity) help).getSupportActionBar().getTitle());
		assertTrue(Start.visibleTexts(help.getWindow().getDecorView()).contains(help.getString(R.string.help_content)));
		// feedback by mail on a phone without a mail app
		Shadows.shadowOf(personal.getApplication()).checkActivities(true);
		click(personal, R.id.presonal_account_email_layout);
		Shadows.shadowOf(personal.getApplication()).checkActivities(false);
		assertEquals(personal.getString(R.string.personal_email_no_app), ShadowToast.getTextOfLatestToast());

		click(personal, R.id.presonal_account_logout_layout);
		// Confirms the logout dialog.
		ok();
		assertTrue(personal.isFinishing());
		// Logging out also closes the About screen opened earlier from here.
		assertTrue(about.isFinishing());
		assertTrue(next(personal) instanceof HomeActivity);
		assertEquals("", config().mstrUser);
		assertFalse(config().mbAutoLogin);
		// The bound camera list is dropped together with the account.
		assertEquals(null, MonitorApp.app().component().getBindCameras());
	}
}
