/*
 * Robolectric tests that add cameras from Home's search menu in three ways: by LAN search, by a QR
 * code decoded from camera preview frames, and through the four add-device guides. startAtHome
 * saves a login, sets a connected Wi-Fi network and a back camera, and launches the app until Home
 * has logged in. Screens are followed with next, which launches the started intent and waits until
 * no progress dialog is showing. bindAs answers the title dialog that each bind opens. Results are
 * checked through toasts, alert messages and CameraManager's list of bound cameras.
 */
package com.selvenex.monitor.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.code.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvenex.monitor.SavedLogin;
import com.selvenex.monitor.R;
import com.selvenex.monitor.act.AddDeviceGuideActivity;
import com.selvenex.monitor.act.CameraSearchActivity;
import com.selvenex.monitor.start.Start;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.CameraManager;

/** Adding a camera by LAN search, by QR code and through the add-device guides. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

    /**
     * Id of the Home menu item that opens the search screen.
     */
    private static final int MENU_SEARCH = 2;

    private Application mApp;
    private Activity mHome;

    /** Saved login, the phone on Wi-Fi with a back camera, then the app from its launcher to Home. */
    @Before
    public void startAtHome() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        SavedLogin.save(mApp);
        ConnectivityManager manager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one, so the app sees the phone on Wi-Fi.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Camera id 0 faces back with orientation 90, so the QR capture screen has a camera to
        // open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);

        mHome = Start.launch(Start.launcherIntent(mApp));
        // Waits until Home's private mbHasLogin field turns true, meaning the saved login has
        // finished.
        settleUntil(() -> ReflectionHelpers.<Boolean>getField(mHome, "mbHasLogin"));
    }

    /**
     * Start.settle until done holds (at most about ten seconds more): on a busy machine a task
     * handed to a sleeping worker thread can look idle for a moment.
     */
    private static void settleUntil(BooleanSupplier done) {
        Start.settle();
        // Stops as soon as done holds. After 200 more rounds it returns anyway, and the caller's
        // assertions then report what is missing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Start.settle();
        }
    }

    /** Whether the waiting dialog that a task shows while it runs has gone. */
    private static boolean tasksDone() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Also true when no dialog was ever shown, since null is not a ProgressDialog.
        return !(latest instanceof ProgressDialog) || !latest.isShowing();
    }

    private Activity searchMain() throws Exception {
        shadowOf(mHome).clickMenuItem(MENU_SEARCH);
        return next(mHome);
    }

    /** The screen that from started, as the phone would show it. */
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started screen is launched
        // only once.
        Activity activity = Start.launch(shadowOf(from).getNextStartedActivity());
        settleUntil(AddCameraTest::tasksDone);
        return activity;
    }

    private static List<String> texts(Activity activity) {
        return Start.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Answers the title dialog that every bind starts with. */
    private static void bindAs(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText editor = (EditText) shadowOf(dialog).getView();
        // null keeps the text the dialog opens with. The QR and plain-UID tests show that this
        // text is the camera UID.
        if (title != null) {
            editor.setText(title);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleUntil(AddCameraTest::tasksDone);
    }

    private static void addRow(Activity lan, int row) {
        ListView list = (ListView) lan.findViewById(R.id.camera_search_result_list);
        // getChildAt counts rows laid out on screen, so row 0 is the top row.
        list.getChildAt(row).findViewById(R.id.camera_search_item_add_icon).performClick();
    }

    /** The title of a camera in the app's list of bound cameras, null when it is not there. */
    private static String boundTitle(String uid) {
        for (CameraInfo camera : CameraManager.getCamMgr().getBindCameraList()) {
            if (camera.mstrUID.equals(uid)) {
                return camera.mstrTitle;
            }
        }
        return null;
    }

    @Test
    public void lanSearchListsOnlineCamerasFirstAndBindsThePickedOneUnderItsNewTitle() throws Exception {
        Activity search = searchMain();
        search.findViewById(R.id.search_main_lan_sub_layout).performClick();
        Activity lan = next(search);

        // Lists online cameras first, each title followed by its UID, then the refresh label.
        assertEquals(List.of("Hallway", "SVX300001", "Front door", "SVX100001", "Backyard", "SVX300002", "Search LAN"),
                texts(lan));

        // Row 0 is Hallway, SVX300001.
        addRow(lan, 0);
        bindAs("Porch");
        assertEquals("Camera added", ShadowToast.getTextOfLatestToast());
        assertEquals("Porch", boundTitle("SVX300001"));

        // Closing the two screens is not enough; Home is then paused and resumed through its
        // Instrumentation, after which its list shows the new title.
        lan.finish();
        search.finish();
        Instrumentation instrumentation = ReflectionHelpers.getField(mHome, "mInstrumentation");
        instrumentation.callActivityOnPause(mHome);
        instrumentation.callActivityOnResume(mHome); // back on Home
        Start.settle();
        // If Porch is missing, the failure message prints the texts that were found.
        assertTrue(texts(mHome).toString(), texts(mHome).contains("Porch"));
    }

    /** Cancelling the wait of a bind stops that bind, not the finished search; a refresh empties the list at once. */
    @Test
    public void aCancelledBindIsNotMadeAndARefreshShowsTheEmptiedList() throws Exception {
        Activity search = searchMain();
        search.findViewById(R.id.search_main_lan_sub_layout).performClick();
        Activity lan = next(search);
        addRow(lan, 0);
        // Cancels the latest alert dialog, the one opened by the add click; the bind must then not
        // happen.
        Start.cancelWait(ShadowAlertDialog.getLatestAlertDialog());
        settleUntil(AddCameraTest::tasksDone);
        // The search screen stays open and nothing is bound.
        assertFalse(lan.isFinishing());
        assertNull(boundTitle("SVX300001"));

        // Start.holdTasks returns a latch. The refreshed list is checked once before the latch is
        // counted down and once after.
        CountDownLatch held = Start.holdTasks();
        // Menu item 2 on the LAN screen refreshes the search.
        shadowOf(lan).clickMenuItem(2);
        ListView list = (ListView) lan.findViewById(R.id.camera_search_result_list);
        // laid out again (as the screen does on a touch) before the results come
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
        // The list is emptied at once, before any result arrives.
        assertEquals(0, list.getChildCount());
        held.countDown();
        settleUntil(AddCameraTest::tasksDone);
        // Three rows are back once the released search finishes.
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void aQrCodeInAPreviewFrameIsDecodedAndItsUidBound() throws Exception {
        Activity search = searchMain();
        search.findViewById(R.id.search_main_code_sub_layout).performClick();
        // Kept so the capture result can be handed back to the search screen later.
        Intent scan = shadowOf(search).peekNextStartedActivityForResult().intent;
        CaptureActivity capture = (CaptureActivity) next(search);

        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Calls surfaceCreated on each registered callback by hand, so the capture screen can open
        // the camera and start its preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Read from the private field so preview frames can be fed to that camera.
        Camera camera = ReflectionHelpers.getField(capture.getCameraManager(), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The camera keeps delivering frames: an empty one first, then the code.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        byte[] code = qrFrame("x/y/SVX300002", size.width, size.height);
        // Sends five blank frames first, then the code, for up to 200 frames. The sleep and settle
        // give the decoder time between frames, and the loop stops once the capture screen
        // finishes.
        for (int i = 0; i < 200 && !capture.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(i < 5 ? blank : code);
            Thread.sleep(20);
            Start.settle();
        }

        assertTrue(capture.isFinishing());
        Intent result = shadowOf(capture).getResultIntent();
        // The whole decoded text comes back; boundTitle below shows that the camera is bound as
        // SVX300002.
        assertEquals("x/y/SVX300002", result.getStringExtra("content"));
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, result);
        // No title is typed, so the camera is bound under its UID.
        bindAs(null);

        assertEquals("Camera added", ShadowToast.getTextOfLatestToast());
        assertEquals("SVX300002", boundTitle("SVX300002"));
    }

    /** A square QR code in the top left of an NV21 frame of white luminance. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code's side is half the frame height, so it fits in the frame's top-left corner.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels outside the code are white. Only luminance is written, and the chroma
                // bytes stay zero.
                boolean dark = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
                frame[y * width + x] = dark ? 0 : (byte) 0xFF;
            }
        }
        return frame;
    }

    @Test
    public void eachGuideShowsItsTwoStepsAndTheNvrGuideGoesToTheLanSearch() throws Exception {
        Activity search = searchMain();
        // views, images and the scanType extra all use the same index, type 0 to 3.
        int[] views = { R.id.search_main_add_pc_textview, R.id.search_main_add_mobile_textview,
                R.id.search_main_add_camera_textview, R.id.search_main_add_nvr_textview };
        int[][] images = { { R.drawable.add_pc_camera_step_1, R.drawable.add_pc_camera_step_2 },
                { R.drawable.add_mobile_camera_step_1, R.drawable.add_mobile_camera_step_2 },
                { R.drawable.add_network_camera_step_1, R.drawable.add_network_camera_step_2 },
                { R.drawable.add_nvr_step_1, R.drawable.add_nvr_step_2 } };
        for (int type = 0; type < 4; type++) {
            search.findViewById(views[type]).performClick();
            AddDeviceGuideActivity guide = (AddDeviceGuideActivity) next(search);
            assertEquals(type, guide.getIntent().getIntExtra("scanType", -1));
            ImageView image = (ImageView) guide.findViewById(R.id.add_device_guide_image);
            Button nextButton = (Button) guide.findViewById(R.id.add_device_guide_next_btn);
            Button scanButton = (Button) guide.findViewById(R.id.add_device_guide_scan_btn);
            // Step one shows its own image, with the next button visible and the scan button gone.
            assertEquals(images[type][0], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, nextButton.getVisibility());
            assertEquals(View.GONE, scanButton.getVisibility());

            nextButton.performClick();
            assertEquals(images[type][1], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(View.GONE, nextButton.getVisibility());
            assertEquals(View.VISIBLE, scanButton.getVisibility());
            // Only the NVR guide, type 3, leads to the LAN search instead of the QR scanner.
            assertEquals(type == 3 ? "Search LAN" : "Scan QR code", scanButton.getText().toString());

            scanButton.performClick();
            Intent started = shadowOf(guide).getNextStartedActivity();
            assertEquals(type == 3 ? CameraSearchActivity.class.getName() : CaptureActivity.class.getName(),
                    started.getComponent().getClassName());

            // Pressing home on step two goes back to step one; pressing home again on step one
            // finishes the guide.
            shadowOf(guide).clickMenuItem(android.R.id.home);
            assertEquals(images[type][0], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, nextButton.getVisibility());
            assertFalse(guide.isFinishing());
            shadowOf(guide).clickMenuItem(android.R.id.home);
            assertTrue(guide.isFinishing());
        }
    }

    @Test
    public void aCancelledOrEmptyScanIsIgnoredAndAPlainUidIsBoundUnderItself() throws Exception {
        Activity search = searchMain();
        search.findViewById(R.id.search_main_add_camera_textview).performClick();
        Activity guide = next(search);
        guide.findViewById(R.id.add_device_guide_next_btn).performClick();
        guide.findViewById(R.id.add_device_guide_scan_btn).performClick();
        // Kept so the test can answer the guide's scan request.
        Intent scan = shadowOf(guide).peekNextStartedActivityForResult().intent;

        search.findViewById(R.id.search_main_code_sub_layout).performClick();
        Intent searchScan = shadowOf(search).peekNextStartedActivityForResult().intent;

        // Clears earlier dialogs, so the null check below sees only dialogs that these results
        // could open.
        ShadowAlertDialog.reset();
        shadowOf(search).receiveResult(searchScan, Activity.RESULT_CANCELED, null);
        shadowOf(guide).receiveResult(scan, Activity.RESULT_CANCELED, null);
        shadowOf(guide).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("content", ""));
        // Neither a cancelled scan nor empty content starts a bind.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A plain UID without slashes is bound as it is.
        shadowOf(guide).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("content", "SVX300001"));
        bindAs(null);
        // The guide's own waiting dialog was shown during the bind.
        ProgressDialog waiting = ReflectionHelpers.getField(guide, "mWaitingDlg");
        assertTrue(ShadowDialog.getShownDialogs().contains(waiting));
        assertEquals("Camera added", ShadowToast.getTextOfLatestToast());
        assertEquals("SVX300001", boundTitle("SVX300001"));
    }

    @Test
    public void bindingACameraAlreadyBoundOrUnknownFailsWithItsMessage() throws Exception {
        Activity search = searchMain();
        search.findViewById(R.id.search_main_lan_sub_layout).performClick();
        Activity lan = next(search);
        addRow(lan, 1); // Front door, bound to this account already
        bindAs(null);
        // A camera that is already bound is refused with an alert message, while the unknown
        // camera below gets a toast.
        assertEquals("This camera is already bound to an account",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        search.findViewById(R.id.search_main_code_sub_layout).performClick();
        Intent scan = shadowOf(search).peekNextStartedActivityForResult().intent;
        // A UID that the service does not know.
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("content", "x/y/SVX999999"));
        bindAs(null);
        assertEquals("Could not add the camera", ShadowToast.getTextOfLatestToast());
        assertNull(boundTitle("SVX999999"));
        // The list still holds only the three cameras of the saved account.
        assertEquals(3, CameraManager.getCamMgr().getBindCameraList().size());
    }
}
