/*
 * Robolectric tests of the refusals on each account screen: the phone step, the code step, the
 * password step and the password change. Each refusal is checked by its toast and by the screen
 * neither starting another screen nor finishing. Where data could change, the test also checks
 * that the saved configuration and the service's login answer stay as they were. setUp saves a
 * logged-in user and starts capturing printed SMS lines, and tearDown restores System.out.
 */
package com.selvenex.monitor.account;

import static com.selvenex.monitor.account.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.LoginActivity;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.act.PasswordInputActivity;

/** The checks the account screens and the service make, and the messages they show. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Before
	public void setUp() {
		// Runs before each test, so each one starts with USER saved and SMS capture on.
		savedUser();
	}

	@After
	public void tearDown() {
		release();
	}

	/** The phone number is typed, sent, and refused: the screen stays with the code's message. */
	private static void refusedPhone(Activity phoneInput, String phone, int tip) {
		type(phoneInput, R.id.register_phone_edittext, phone);
		click(phoneInput, R.id.register_phone_next_btn);
		assertToast(tip);
		// A refusal must not start the next screen.
		assertNull(Shadows.shadowOf(phoneInput).getNextStartedActivity());
	}

	@Test
	public void phoneStepRefusesEmptyMalformedTakenAndUnknownNumbers() throws Exception {
		LoginActivity login = loginScreen();
		Activity register = next(click(login, R.id.login_register_new_user));
		refusedPhone(register, "", R.string.register_phone_error_tip);
		// Five digits fail the format check, which has a different message from the empty field
		// above.
		refusedPhone(register, "12345", R.string.register_phone_format_err_tip);
		// On the register path, a number that already has an account is refused.
		refusedPhone(register, USER, R.string.register_user_exist_tip);

		// Same login screen, now on the reset path, where only known numbers pass.
		Activity reset = next(click(login, R.id.login_forget_password));
		refusedPhone(reset, "13700000002", R.string.register_user_not_exist_tip);
	}

	@Test
	public void codeStepRefusesEmptyWrongAndReplacedCodesAndPasswordStepAnEmptyPassword() throws Exception {
		String phone = "13700000003";
		Activity phoneInput = next(click(loginScreen(), R.id.login_register_new_user));
		type(phoneInput, R.id.register_phone_edittext, phone);
		Activity verify = next(click(phoneInput, R.id.register_phone_next_btn));
		String first = smsCode(phone);

		// Pressing next with no code typed gives the input message, not the wrong-code message.
		click(verify, R.id.register_verifycode_next_btn);
		assertToast(R.string.register_verify_code_input_err);
		// Picks a code certain to differ from the real one: 000001 when the real one is 000000,
		// otherwise 000000.
		type(verify, R.id.register_verifycode_edittext, first.equals("000000") ? "000001" : "000000");
		click(verify, R.id.register_verifycode_next_btn);
		assertToast(R.string.register_verify_code_err_tip);

		// a resent code replaces the first one
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		click(verify, R.id.register_verifycode_resend_btn);
		String second = smsCode(phone);
		// Only when the resent code differs can the old one be shown to fail; if both are the
		// same, this check is skipped.
		if (!second.equals(first)) {
			type(verify, R.id.register_verifycode_edittext, first);
			click(verify, R.id.register_verifycode_next_btn);
			assertToast(R.string.register_verify_code_err_tip);
		}
		assertNull(Shadows.shadowOf(verify).getNextStartedActivity());
		assertFalse(verify.isFinishing());

		type(verify, R.id.register_verifycode_edittext, second);
		Activity password = next(click(verify, R.id.register_verifycode_next_btn));
		assertTrue(password instanceof PasswordInputActivity);
		// Pressed with no password typed.
		click(password, R.id.register_password_done_btn);
		assertToast(R.string.register_password_input_err);
		assertFalse(password.isFinishing());
	}

	@Test
	public void changePasswordRefusesAWrongCurrentPasswordAShortOneAndAMismatch() throws Exception {
		Activity change = next(click(personal(), R.id.presonal_account_pwd_layout));
		// Row i pairs with tips[i]: a wrong current password, a five-character new password, then
		// a confirmation that differs.
		String[][] cases = {
			{"654321", "secret8", "secret8"},
			{PASSWORD, "abc12", "abc12"},
			{PASSWORD, "secret8", "secret9"},
		};
		int[] tips = {
			R.string.personal_password_orig_error,
			R.string.camera_change_password_error,
			R.string.camera_change_password_comfire_error,
		};
		for (int i = 0; i < cases.length; i++) {
			type(change, R.id.personal_pwd_change_pwd_orig_edit, cases[i][0]);
			type(change, R.id.personal_pwd_change_pwd_edit, cases[i][1]);
			type(change, R.id.personal_pwd_change_comfire_pwd_edit, cases[i][2]);
			menu(change, 2);
			assertToast(tips[i]);
		}
		assertFalse(change.isFinishing());
		// None of the refused attempts changed either the saved password or the service's
		// password.
		assertEquals(PASSWORD, config().mstrPassword);
		assertEquals(0, MonitorApp.app().component().login(USER, PASSWORD));
	}
}
