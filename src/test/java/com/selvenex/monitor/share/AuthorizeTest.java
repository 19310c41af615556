/*
 * Tests authorizing the open camera to phone contacts, listing whom it is authorized to, and
 * revoking them. Each test fills PhoneContacts and reaches the camera through Flows, while the
 * service side is changed directly through the app's component by authorize. Contacts come in two
 * ways: picked through the Share menu and the system picker (pick), which asks which mobile number
 * to use and offers an SMS, or chosen in ContactActivity's list. Dialogs are answered with ok, and
 * toasts and list rows are read after Start.settle.
 */
package com.selvenex.monitor.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.AuthContactActivity;
import com.selvenex.monitor.act.CameraFrameActivity;
import com.selvenex.monitor.act.ContactActivity;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.home.Home;
import com.selvenex.monitor.start.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Authorizing the current camera to contacts, listing and revoking them. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeTest {

	private Application mApp;
	private PhoneContacts mContacts;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// A provider registered under ContactsContract.AUTHORITY, so the app's contact queries
		// land on the rows each test adds.
		mContacts = PhoneContacts.install();
	}

	@Test
	public void authorizesAPickedContactAndOffersToTellThemBySms() throws Exception {
		// The "+86" prefix and the spaces are expected to be stripped: the choice dialog below
		// offers only "13900000000".
		Uri lee = mContacts.add("Lee", "+86 139 0000 0000");
		CameraFrameActivity frame = Flows.openCamera(mApp);
		assertTrue(Start.visibleTexts(frame.getWindow().getDecorView()).contains(mApp.getString(R.string.alarm_detail_share_menu)));

		// The choice dialog then the SMS dialog are each confirmed with ok; the SMS goes out
		// through the shadow SmsManager.
		pick(frame, lee);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] {"13900000000"}, shadowOf(choice).getItems());
		ok(choice);
		AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.authorize_camera_send_sms), shadowOf(sms).getMessage());
		ok(sms);
		assertEquals("13900000000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		AuthContactActivity list = Flows.openAuthorizedContacts(frame);
		assertEquals(Arrays.asList("Lee 13900000000"), Flows.rows((ListView) list.findViewById(R.id.authorize_contact_listview)));

		// Lee's account now finds the camera among those authorized to it
		Activity home = Home.start("13900000000", "654321", true);
		Home.tab(home, R.id.home_cmd_share_camera_radio);
		assertEquals(Arrays.asList("Living room"), Home.titles(home, R.id.fragment_authorize_camera_listview));
		Home.firstTab();
	}

	@Test
	public void theContactListAuthorizesTheContactChosen() throws Exception {
		// Casting null picks the varargs overload with one null number, so Nil gets a phone row
		// with no number. Bob's "12345" is no mobile number either; only Ann and Cid are listed.
		mContacts.add("Nil", (String) null);
		mContacts.add("Ann", " 139 0000 0000 ");
		mContacts.add("Bob", "12345");
		mContacts.add("Cid", "138 1111 2222");
		CameraFrameActivity frame = Flows.openCamera(mApp);
		// nothing in the app starts this screen yet: it is opened as its manifest entry allows
		ContactActivity contacts = (ContactActivity) Start.launch(new Intent(frame, ContactActivity.class));
		ListView view = (ListView) contacts.findViewById(R.id.contact_listview);
		assertEquals(Arrays.asList("Ann 13900000000", "Cid 13811112222"), Flows.rows(view));

		// Row 1 is Cid, so the confirmation names Cid.
		Flows.clickRowButton(view, 1, R.id.contact_item_authorize_btn);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(String.format(mApp.getString(R.string.read_contact_authorize_tip), "Cid"), shadowOf(confirm).getMessage());
		ok(confirm);
		// Closed before Flows.openAuthorizedContacts, which takes the next activity the camera
		// screen started.
		contacts.finish();

		AuthContactActivity list = Flows.openAuthorizedContacts(frame);
		assertEquals(Arrays.asList("Cid 13811112222"), Flows.rows((ListView) list.findViewById(R.id.authorize_contact_listview)));
	}

	@Test
	public void revokingAContactTakesItOffTheList() throws Exception {
		CameraFrameActivity frame = Flows.openCamera(mApp);
		// Made on the service directly, so the list fetched below starts with three rows in
		// authorizing order.
		authorize("Ann", "13900000000");
		authorize("Bob", "13811112222");
		authorize("Cid", "13722223333");
		AuthContactActivity list = Flows.openAuthorizedContacts(frame);
		ListView view = (ListView) list.findViewById(R.id.authorize_contact_listview);
		assertEquals(Arrays.asList("Ann 13900000000", "Bob 13811112222", "Cid 13722223333"), Flows.rows(view));

		// Row 1 is Bob; the revocation's confirmation follows.
		Flows.clickRowButton(view, 1, R.id.authorize_contact_del_btn);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(mApp.getString(R.string.unauthorize_camera_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Ann 13900000000", "Cid 13722223333"), Flows.rows(view));
		// the service has forgotten Bob too: the list as fetched again
		list.finish();
		// A fresh screen fetches the list from the service again, so this checks the service state
		// and not only the adapter.
		list = Flows.openAuthorizedContacts(frame);
		assertEquals(Arrays.asList("Ann 13900000000", "Cid 13722223333"),
				Flows.rows((ListView) list.findViewById(R.id.authorize_contact_listview)));
	}

	/** Cancelling the wait of a revocation or an authorization stops that one, not the finished list task. */
	@Test
	public void aCancelledRevocationOrAuthorizationIsNotMade() throws Exception {
		mContacts.add("Bob", "13811112222");
		CameraFrameActivity frame = Flows.openCamera(mApp);
		authorize("Ann", "13900000000");
		AuthContactActivity list = Flows.openAuthorizedContacts(frame);
		ListView view = (ListView) list.findViewById(R.id.authorize_contact_listview);
		// Clicked directly, unlike Flows.clickRowButton: no Start.settle runs between the click
		// and Start.cancelWait.
		view.getAdapter().getView(0, null, view).findViewById(R.id.authorize_contact_del_btn).performClick();
		Start.cancelWait(ShadowAlertDialog.getLatestAlertDialog());
		list.finish();

		ContactActivity contacts = (ContactActivity) Start.launch(new Intent(frame, ContactActivity.class));
		ListView people = (ListView) contacts.findViewById(R.id.contact_listview);
		// PhoneContacts holds only Bob, so row 0 is Bob's authorize button.
		people.getAdapter().getView(0, null, people).findViewById(R.id.contact_item_authorize_btn).performClick();
		Start.cancelWait(ShadowAlertDialog.getLatestAlertDialog());
		contacts.finish();

		// Neither the revocation of Ann nor the authorization of Bob may have reached the service.
		list = Flows.openAuthorizedContacts(frame);
		assertEquals(Arrays.asList("Ann 13900000000"), Flows.rows((ListView) list.findViewById(R.id.authorize_contact_listview)));
	}

	@Test
	public void pickedNumbersAreCleanedUpAndOnlyMobileNumbersOffered() throws Exception {
		// A number that is no mobile number counts as none, as Nobody's empty list does; both give
		// the same toast.
		Uri office = mContacts.add("Office", "6666 1234");
		Uri nobody = mContacts.add("Nobody");
		Uri dan = mContacts.add("Dan", "6666 1234", "+86 137 2222 3333", "13811112222");
		CameraFrameActivity frame = Flows.openCamera(mApp);

		pick(frame, office);
		assertEquals(mApp.getString(R.string.read_contact_no_mobile), ShadowToast.getTextOfLatestToast());
		pick(frame, nobody);
		assertEquals(mApp.getString(R.string.read_contact_no_mobile), ShadowToast.getTextOfLatestToast());

		pick(frame, dan);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Dan's landline is dropped and "+86 137 2222 3333" becomes 13722223333; item 1 is
		// 13811112222.
		assertArrayEquals(new CharSequence[] {"13722223333", "13811112222"}, shadowOf(choice).getItems());
		shadowOf(choice).clickOnItem(1);
		ok(choice);
		// The SMS offer, confirmed.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("13811112222", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void refusedAuthorizationsAndRevocationsShowTheirMessages() throws Exception {
		Uri ann = mContacts.add("Ann", "13900000000");
		Uri eve = mContacts.add("Eve", "13544445555");
		CameraFrameActivity frame = Flows.openCamera(mApp);
		authorize("Ann", "13900000000");

		// Ann is already authorized, so the service answers ERR_AUTH_EXISTS and only the choice
		// dialog is confirmed before the toast.
		pick(frame, ann);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(mApp.getString(R.string.authorize_camera_completed), ShadowToast.getTextOfLatestToast());

		// Four more numbers 13600000000 to 13600000003 bring the camera to five contacts,
		// ShadowComponent.MAX_CONTACTS, so Eve is refused with the max toast.
		for (int i = 0; i < 4; i++) {
			authorize("Friend " + i, "1360000000" + i);
		}
		pick(frame, eve);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(mApp.getString(R.string.authorize_camera_max), ShadowToast.getTextOfLatestToast());

		// a revocation the service refuses (Ann was revoked elsewhere meanwhile) keeps the row
		AuthContactActivity list = Flows.openAuthorizedContacts(frame);
		ListView view = (ListView) list.findViewById(R.id.authorize_contact_listview);
		// Mode 0 revokes Ann on the service behind the list's back; the shown list still has her
		// row, and clicking its delete makes the service answer ERR.
		MonitorApp.app().component().authorizeCameraToContact(CameraFrameActivity.getCameraInfo().mstrUID, "", "", "13900000000", 0);
		Flows.clickRowButton(view, 0, R.id.authorize_contact_del_btn);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(mApp.getString(R.string.unauthorize_camera_failure), ShadowToast.getTextOfLatestToast());
		// Still five rows: the failed revocation removes nothing.
		assertEquals(5, view.getCount());
	}

	/** The Share menu's authorize item, then the contact picker answering with the contact. */
	private void pick(CameraFrameActivity frame, Uri contact) {
		// Cleared so each pick's toast check sees only that pick's toast.
		ShadowToast.reset();
		shadowOf(frame).clickMenuItem(4);
		shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.share_pop_authorize_layout).performClick();
		// The app asks for a result; receiveResult below answers it with the contact URI as the
		// system picker would.
		ShadowActivity.IntentForResult picker = shadowOf(frame).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
		shadowOf(frame).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
		// Lets the app query PhoneContacts and show its dialog or toast.
		Start.settle();
	}

	/** What the owner's other phone could have done: authorize the open camera on the service. */
	private static void authorize(String strName, String strPhone) {
		// The UID of the camera Flows.openCamera opened.
		String strUID = CameraFrameActivity.getCameraInfo().mstrUID;
		// Mode 1 authorizes; 0 is the service's OK. The logged-in user must own the camera or it
		// refuses.
		assertEquals(0, MonitorApp.app().component().authorizeCameraToContact(strUID, "", strName, strPhone, 1));
	}

	private static void ok(AlertDialog dialog) {
		// Start.settle after the click lets the dialog's work finish before the next assertion.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.settle();
	}
}
