/*
 * Robolectric tests of the live camera screen, each reached from Home as the user does. Helpers
 * open CameraFrameActivity from a row click or a hand-built intent, drive views with synthetic
 * touches and clicks, and wait in real time for frames. The photo helper turns the current picture
 * into file bytes, so two photos can be compared to tell stream quality, PTZ position or a preset
 * apart. mFrame holds the open screen's controller, so the @After hook can close it with Back and
 * remove the audio listener. Native graphics mode makes bitmaps really decode and draw pixels,
 * which the photo size and frame-drawing checks rely on.
 */
package com.selvenex.monitor.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvenex.monitor.SavedLogin;
import com.selvenex.monitor.R;
import com.selvenex.monitor.act.CameraFrameActivity;
import com.selvenex.monitor.act.FullscreenViewActivity;
import com.selvenex.monitor.act.MediaHandle;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.act.ShareToActivity;
import com.selvenex.monitor.home.Home;
import com.selvenex.monitor.start.Start;
import com.selvenex.monitor.struct.BitmapTool;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.CameraService;

/** Live view, PTZ, photo and video, fullscreen, screen off, collect and publish. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

    /**
     * The application every service, broadcast and popup lookup goes through.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<CameraFrameActivity> mFrame = null;
    /**
     * The total bytes written to any AudioTrack while the listener is registered.
     */
    private final AtomicInteger mSound = new AtomicInteger();
    /**
     * The listener adds each written buffer's length, so any sound makes the count greater than
     * zero.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener mSoundListener =
            (track, audio, format) -> mSound.addAndGet(audio.length);

    @After
    public void closeCamera() throws Exception {
        // Resets Home's static tab, because these tests also go through Home.
        Home.firstTab();
        // Removing the listener keeps it from counting audio in later tests.
        ShadowAudioTrack.removeAudioDataListener(mSoundListener);
        // A screen the test already closed, or that closed itself, is skipped. Others get Back so
        // the camera is released before the next test.
        if (mFrame != null && !mFrame.get().isFinishing()) {
            mFrame.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            Start.settle();
        }
    }

    // ------------------------------------------------------------------------------ the way there

    /** Starts the app logged in as user and returns Home. */
    private Activity home(String user, String password) throws Exception {
        // Auto login is always on here, so Home logs in before any row is tapped.
        SavedLogin.save(mApp, user, password, true);
        Activity home = Start.launch(Start.launcherIntent(mApp));
        // Lets Home finish logging in and fill its lists.
        Start.settle();
        return home;
    }

    /** Taps the camera's row in My cameras and opens the live view it starts. */
    private CameraFrameActivity open(String user, String password, String title) throws Exception {
        Activity home = home(user, password);
        // The first camera row with this title is tapped, which queues the live view intent on
        // Home.
        tapRow(home, title);
        return open(Shadows.shadowOf(home).getNextStartedActivity());
    }

    /**
     * Finds the first TextView with the title in the decor view, then walks up to the nearest
     * ancestor with a click listener, which is the row itself.
     */
    private static void tapRow(Activity home, String title) {
        View row = withText(home.getWindow().getDecorView(), title);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        // The click goes to the row, not the title text.
        row.performClick();
    }

    private CameraFrameActivity open(Intent intent) {
        // The controller is kept in mFrame, so other tests and the @After hook can drive its
        // lifecycle.
        mFrame = Robolectric.buildActivity(CameraFrameActivity.class, intent).setup();
        // setup resumes the screen, and the settle lets its first work run.
        Start.settle();
        return mFrame.get();
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the given string, or
     * null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop runs only for ViewGroups, so leaf views end the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Sends one touch at (10, 10) in the view's coordinates, with down time and event time both
     * now.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        // Settling after each event lets handlers posted by the touch run before the next event.
        Start.settle();
    }

    /**
     * Used for controls that act on touch events rather than clicks, such as PTZ buttons and the
     * player surface.
     */
    private static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    private static void click(View view) {
        view.performClick();
        Start.settle();
    }

    /** Waits (the frames come in real time) until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 750 rounds of 20 ms, about 15 seconds, with the looper settled after each sleep.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            Start.settle();
        }
        // Checked once more after the loop, so a timeout fails with the message given.
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Frames count as shown when the loading image is gone and the surface is visible.
     */
    private static boolean playing(Activity activity) {
        return activity.findViewById(R.id.layout_video_play_loading_image).getVisibility() == View.GONE
                && activity.findViewById(R.id.layout_video_play_surfaceview).getVisibility() == View.VISIBLE;
    }

    /** Photo / Video, Take photo: the photo handed to the share screen, then back to the PTZ pad. */
    private File photo(Activity frame) {
        // The snapshot button opens the photo pad, and the pad's snapshot button takes the photo
        // and starts the share screen.
        click(frame.findViewById(R.id.real_fragment_snapshot_btn));
        click(frame.findViewById(R.id.layout_photo_share_snapshot_btn));
        Intent share = Shadows.shadowOf(frame).getNextStartedActivity();
        assertEquals(ShareToActivity.class.getName(), share.getComponent().getClassName());
        // Type 0 marks a photo. The record test expects 1 for a video.
        assertEquals(0, share.getIntExtra("type", -1));
        // Going back returns to the PTZ pad, so the next photo or PTZ step starts from the same
        // place.
        click(frame.findViewById(R.id.layout_photo_share_back_btn));
        // The saved file is the path carried in the share intent.
        return new File(share.getStringExtra("file"));
    }

    /**
     * Returns the view's bounds in screen coordinates, so controls in different parents can be
     * compared.
     */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The right and bottom edges add width and height to the on-screen origin.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Clicks an action bar item by id and returns the popup it opened, failing if that popup is
     * not showing.
     */
    private PopupWindow menu(Activity frame, int item) {
        click(frame.findViewById(item));
        PopupWindow popup = Shadows.shadowOf(mApp).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    // ------------------------------------------------------------------------------ the jobs

    @Test
    public void liveViewPlaysFramesWithSoundAndBothQualities() throws Exception {
        // Front door is online and starts on the low stream, as checked below.
        CameraFrameActivity frame = open("13800000000", "123456", "Front door");
        waitFor("frames shown", () -> playing(frame));

        // Touching the player shows its control bar.
        press(frame.findViewById(R.id.layout_video_play_surfaceview));
        assertEquals(View.VISIBLE, frame.findViewById(R.id.layout_video_play_menu_layout).getVisibility());

        // The listener is added only now, so the count starts with the audio button.
        ShadowAudioTrack.addAudioDataListener(mSoundListener);
        click(frame.findViewById(R.id.layout_video_play_audio_btn));
        // Any written audio is enough to pass.
        waitFor("sound played", () -> mSound.get() > 0);
        click(frame.findViewById(R.id.layout_video_play_audio_btn));
        // 100 ms lets buffered audio drain after sound is turned off. From then on the count must
        // not move for 200 ms.
        Thread.sleep(100);
        int heard = mSound.get();
        Thread.sleep(200);
        assertEquals(heard, mSound.get());

        // an HD camera starts on the low stream; the high one carries the full resolution
        assertTrue(((RadioButton) frame.findViewById(R.id.layout_video_play_quality_low_btn)).isChecked());
        // A photo from the low stream.
        byte[] low = bytes(photo(frame));
        click(frame.findViewById(R.id.layout_video_play_quality_high_btn));
        byte[] high = bytes(photo(frame));
        // The high stream gives different bytes.
        assertFalse(java.util.Arrays.equals(low, high));
        click(frame.findViewById(R.id.layout_video_play_quality_low_btn));
        // Back on low, the photo matches the first low one byte for byte.
        assertArrayEquals(low, bytes(photo(frame)));
    }

    /** Back closes the camera and goes Home; the next camera opens in the same (single-task) screen. */
    @Test
    public void backGoesHomeAndTheNextCameraReusesTheScreen() throws Exception {
        // Front door opens first. The second camera must reuse this same activity.
        CameraFrameActivity frame = open("13800000000", "123456", "Front door");
        waitFor("frames shown", () -> playing(frame));
        // Back is sent as a key-up event.
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.settle();
        // Back clears the static camera info.
        assertNull(CameraFrameActivity.getCameraInfo());
        Intent back = Shadows.shadowOf(frame).getNextStartedActivity();
        // The intent back to Home carries NotNeedLogin, so Home skips logging in again.
        assertTrue(back.getBooleanExtra("NotNeedLogin", false));
        // Pausing and stopping the screen matches Home coming to the front.
        mFrame.pause().stop();

        // Home is launched from the intent the live view started.
        Activity home = Start.launch(back);
        tapRow(home, "Living room");
        // The new intent goes to the existing controller, which is restarted and resumed, as a
        // single-task screen is reused.
        mFrame.newIntent(Shadows.shadowOf(home).getNextStartedActivity()).restart().start().resume();
        Start.settle();
        // The same frame object now shows the new camera's title.
        assertEquals("Living room", frame.getSupportActionBar().getTitle().toString());
        waitFor("the other camera's frames", () -> playing(frame));
        // Photos go to a folder named after the camera's UID, so this one names the second camera.
        assertEquals("SVX100003", photo(frame).getParentFile().getName());
    }

    /** Living room zooms too: the whole pad fits under the player, and a preset keeps the zoom. */
    @Test
    public void ptzMovesTheCameraAndAPresetBringsItBack() throws Exception {
        // Living room supports zoom, so the zoom buttons take part in the layout check.
        CameraFrameActivity frame = open("13800000000", "123456", "Living room");
        // The panel under the player that must hold every control.
        Rect panel = onScreen(frame.findViewById(R.id.real_fragment_share_layout));
        List<Rect> drawn = new ArrayList<>();
        // Eleven controls, each checked in turn against the panel and against every control
        // checked before it.
        for (int id : new int[] {R.id.real_fragment_preset_first, R.id.real_fragment_preset_second, R.id.real_fragment_preset_third,
                R.id.real_fragment_preset_fourth, R.id.real_fragment_up_btn, R.id.real_fragment_down_btn, R.id.real_fragment_left_btn,
                R.id.real_fragment_right_btn, R.id.camera_zoom_in_btn, R.id.camera_zoom_out_btn, R.id.real_fragment_snapshot_btn}) {
            View control = frame.findViewById(id);
            Rect rect = onScreen(control);
            String name = frame.getResources().getResourceEntryName(id);
            // A control must be shown, have a non-empty area, and lie fully inside the panel.
            assertTrue(name + " drawn whole under the player", control.isShown() && !rect.isEmpty() && panel.contains(rect));
            for (Rect other : drawn) {
                // Rect.intersects is true only for a real overlap, so controls that merely touch
                // edges pass.
                assertFalse(name + " over another control", Rect.intersects(rect, other));
            }
            drawn.add(rect);
        }
        // A photo at the start position.
        byte[] start = bytes(photo(frame));

        // A long press on the first preset saves the current position.
        frame.findViewById(R.id.real_fragment_preset_first).performLongClick();
        assertEquals(frame.getString(R.string.real_fragment_preset_saved), ShadowToast.getTextOfLatestToast());
        // Press and release each of the three controls, so every move stops on release.
        press(frame.findViewById(R.id.real_fragment_left_btn));
        press(frame.findViewById(R.id.real_fragment_up_btn));
        press(frame.findViewById(R.id.camera_zoom_in_btn));
        byte[] moved = bytes(photo(frame));
        // The moves changed the picture.
        assertFalse(java.util.Arrays.equals(start, moved));

        click(frame.findViewById(R.id.real_fragment_preset_first));
        // Clicking the preset brings back a picture identical to the one saved, zoom included.
        assertArrayEquals(start, bytes(photo(frame)));

        // a press taken from the button (cancelled) stops the camera as a release does
        touch(frame.findViewById(R.id.real_fragment_right_btn), MotionEvent.ACTION_DOWN);
        touch(frame.findViewById(R.id.real_fragment_right_btn), MotionEvent.ACTION_CANCEL);
        // Taken right after the cancel.
        byte[] stopped = bytes(photo(frame));
        // Advances the looper clock by one second. A camera still moving would give a different
        // photo.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertArrayEquals(stopped, bytes(photo(frame)));
    }

    @Test
    public void photoAndVideoAreSavedUnderTheAppFolder() throws Exception {
        CameraFrameActivity frame = open("13800000000", "123456", "Front door");
        // Photos and videos for Front door go under the app's files dir, in a folder named after
        // its UID.
        File dir = new File(mApp.getFilesDir(), "SVX100001");

        File photo = photo(frame);
        assertEquals(dir, photo.getParentFile());
        // Decodes the whole file as a bitmap.
        Bitmap picture = BitmapFactory.decodeByteArray(bytes(photo), 0, (int) photo.length());
        // The stored photo has the stream's full width and wide height, the same constants as the
        // 640x360 frame in the last test.
        assertEquals(CameraInfo.DEFAULT_WIDTH, picture.getWidth());
        assertEquals(CameraInfo.WIDE_HEIGHT, picture.getHeight());

        // Switches from the PTZ pad to the record pad.
        toRecord(frame);
        // Five seconds is over the minimum length and under the 30 s limit, so this recording is
        // kept and handed to the share screen.
        record(frame, Duration.ofSeconds(5));
        Intent share = Shadows.shadowOf(frame).getNextStartedActivity();
        assertEquals(ShareToActivity.class.getName(), share.getComponent().getClassName());
        // Type 1 marks a video.
        assertEquals(1, share.getIntExtra("type", -1));
        File saved = new File(share.getStringExtra("file"));
        assertEquals(dir, saved.getParentFile());
        // The video must be more than 100 times the photo's size.
        assertTrue(saved.length() > photo.length() * 100);
    }

    /** From the PTZ pad to the record pad: Photo / Video, Video. */
    private static void toRecord(Activity frame) {
        // The snapshot button opens the photo pad. From there the record button opens the record
        // pad.
        click(frame.findViewById(R.id.real_fragment_snapshot_btn));
        click(frame.findViewById(R.id.layout_photo_share_record_btn));
    }

    /** Holds the record button for the given time; the progress bar follows up to its limit. */
    private static void record(Activity frame, Duration hold) {
        // Needs the record pad open, which toRecord does.
        View button = frame.findViewById(R.id.layout_record_share_record_btn);
        ProgressBar progress = (ProgressBar) frame.findViewById(R.id.layout_record_share_progress);
        touch(button, MotionEvent.ACTION_DOWN);
        // The looper clock moves by the hold time, so no real waiting happens.
        ShadowLooper.idleMainLooper(hold.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        // Progress counts in milliseconds up to 30000. A 5 s hold needs at least 4880, and a 31 s
        // hold at least 29880, allowing 120 ms of slack.
        assertTrue(progress.getProgress() >= Math.min(hold.toMillis(), 30000) - 120);
        // Releasing ends the recording. What follows depends on its length.
        touch(button, MotionEvent.ACTION_UP);
    }

    @Test
    public void fullscreenPlaysAndGoesBack() throws Exception {
        CameraFrameActivity frame = open("13800000000", "123456", "Front door");
        // The screen button sits in the control bar, which a touch on the player shows.
        press(frame.findViewById(R.id.layout_video_play_surfaceview));
        click(frame.findViewById(R.id.layout_video_play_screen_btn));
        Intent intent = Shadows.shadowOf(frame).getNextStartedActivity();
        assertEquals(FullscreenViewActivity.class.getName(), intent.getComponent().getClassName());

        // The live view is paused before the fullscreen one is built and stopped after, in the
        // order Android uses when one activity covers another.
        mFrame.pause();
        ActivityController<FullscreenViewActivity> full =
                Robolectric.buildActivity(FullscreenViewActivity.class, intent).setup();
        mFrame.stop();
        // in landscape, with no bar over the picture
        assertNull(full.get().getActionBar());
        // Landscape comes from the activity's manifest entry, read through the package manager.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                mApp.getPackageManager().getActivityInfo(full.get().getComponentName(), 0).screenOrientation);
        waitFor("fullscreen frames", () -> playing(full.get()));

        // In fullscreen the control bar is also shown by a touch, and its screen button finishes
        // that activity.
        press(full.get().findViewById(R.id.layout_video_play_surfaceview));
        click(full.get().findViewById(R.id.layout_video_play_screen_btn));
        assertTrue(full.get().isFinishing());
        // Fullscreen pauses, the live view comes back, then fullscreen stops and is destroyed,
        // matching Android's order for going back.
        full.pause();
        mFrame.restart().start().resume();
        full.stop().destroy();
        Start.settle();
        // The live view must show frames again after being stopped and restarted.
        waitFor("frames again", () -> playing(frame));
    }

    @Test
    public void screenOffFreezesTheStreamAndScreenOnResumesIt() throws Exception {
        CameraFrameActivity frame = open("13800000000", "123456", "Front door");
        waitFor("frames shown", () -> playing(frame));

        // The broadcast is sent through the application, reaching receivers registered there.
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Frames must stop while the screen is off.
        waitFor("no frames while the screen is off", () -> !playing(frame));
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor("frames once it is on", () -> playing(frame));
    }

    @Test
    public void aPublicCameraIsCollectedAndShown() throws Exception {
        // Only the logged-in session is needed. The live view is opened from a hand-built intent.
        home("13800000000", "123456");
        // the public list isn't this area's: the intent NotPrivateCameraItemAdapter builds for a row
        CameraInfo info = new CameraInfo();
        // A public, online camera with every capability bit set.
        info.mstrUID = "SVX100003";
        info.mstrTitle = "Living room";
        info.miOnlineStatus = 1;
        info.mSetPublic = 1;
        info.mCapability = 255;
        // Called after the fields are set, since it reads mCapability.
        info.analyzeCapability();
        // The camera goes to the screen as the "info" extra.
        CameraFrameActivity frame = open(new Intent(mApp, CameraFrameActivity.class).putExtra("info", info));
        // The PTZ command area is hidden for this public camera.
        assertEquals(View.GONE, frame.findViewById(R.id.real_fragment_cmd_layout).getVisibility());
        // No view carries id 4, the publish menu id used in the next test.
        assertNull(frame.findViewById(4));

        // Menu item 5's popup holds the collect action.
        click(menu(frame, 5).getContentView().findViewById(R.id.collection_pop_collection_layout));
        assertEquals(frame.getString(R.string.home_collect_menu_success), ShadowToast.getTextOfLatestToast());

        click(menu(frame, 5).getContentView().findViewById(R.id.collection_pop_show_layout));
        // The show option opens a list dialog, and its first item is chosen.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Start.settle();
        // The test environment has no app for that share target, so the screen reports it with
        // this toast.
        assertEquals(frame.getString(R.string.share_not_install_qq), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOwnCameraIsPublishedAndMadePrivateAgain() throws Exception {
        CameraFrameActivity frame = open("13800000000", "123456", "Front door");

        // Menu item 4 opens the publish popup for this account's own camera.
        PopupWindow share = menu(frame, 4);
        // The label offers to make the camera public, so it starts private.
        assertEquals(frame.getString(R.string.share_pop_set_public),
                ((TextView) share.getContentView().findViewById(R.id.share_pop_public_content)).getText().toString());
        click(share.getContentView().findViewById(R.id.share_pop_public_layout));
        assertEquals(frame.getString(R.string.share_pop_set_public_success), ShadowToast.getTextOfLatestToast());
        AlertDialog show = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(frame.getString(R.string.show_tip), Shadows.shadowOf(show).getTitle().toString());
        // The negative button dismisses the show prompt that follows publishing.
        show.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        share = menu(frame, 4);
        // The label now offers to undo it, so the public state is stored.
        assertEquals(frame.getString(R.string.share_pop_unset_public),
                ((TextView) share.getContentView().findViewById(R.id.share_pop_public_content)).getText().toString());
        click(share.getContentView().findViewById(R.id.share_pop_public_layout));
        assertEquals(frame.getString(R.string.share_pop_unset_public_success), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------------------ the rules

    /** Shop's password was changed on the camera: two wrong tries are asked again, a third gives up. */
    @Test
    public void aRefusedCameraPasswordIsAskedForAndTheRightOnePlays() throws Exception {
        // The second account's own camera, Shop.
        CameraFrameActivity frame = open("13900000000", "654321", "Shop");
        // the phone runs the service the screen starts
        Intent started = Shadows.shadowOf(mApp).getNextStartedService();
        assertEquals(CameraService.class.getName(), started.getComponent().getClassName());
        // Built and started by hand with flags 0 and start id 1, because Robolectric does not run
        // started services. finally destroys it.
        ServiceController<CameraService> service = Robolectric.buildService(CameraService.class, started).create().startCommand(0, 1);
        try {
            // The first dialog has the first-try title and gets a password that is refused. The
            // second dialog has the again title.
            assertEquals(frame.getString(R.string.camera_frame_relogin_title), relogin(frame, "shop88"));
            assertEquals(frame.getString(R.string.camera_frame_relogin_again_title), relogin(frame, "shop99"));
            // The second password typed is accepted, and frames start.
            waitFor("frames after the right password", () -> playing(frame));
            // The password dialog is closed once the camera plays.
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            service.destroy();
        }
    }

    /** Shop is authorized to 13800000000 (and public): from the Shared tab it connects, with its tabs. */
    @Test
    public void threeRefusedPasswordsCloseTheCamera() throws Exception {
        // This account sees Shop only on the Shared tab.
        Activity home = home("13800000000", "123456");
        Home.tab(home, R.id.home_cmd_share_camera_radio);
        tapRow(home, "Shop");
        // Opened from the intent the Shared row started, like a user would.
        CameraFrameActivity frame = open(Shadows.shadowOf(home).getNextStartedActivity());
        // The command area is shown for a camera authorized to this account.
        assertTrue(frame.findViewById(R.id.real_fragment_cmd_layout).isShown());
        relogin(frame, "1");
        relogin(frame, "2");
        // Both passwords are refused. The screen finishes by itself, with no third dialog
        // answered.
        waitFor("closed", frame::isFinishing);
        // The closing toast is the relogin-failure string.
        assertEquals(frame.getString(R.string.camera_frame_relogin_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(playing(frame));
        // closed without Back, the screen still lets the camera go: it is no longer connected
        mFrame.pause().stop().destroy();
        // A disconnect call returns -1 when the camera is no longer connected.
        assertEquals(-1, MonitorApp.app().component().cameraDisconnect("SVX200001"));
    }

    /** Waits for the password dialog, types the password and sends it; returns the dialog's message. */
    private String relogin(Activity frame, String password) throws InterruptedException {
        // The dialog must exist and be showing, because a previous, dismissed dialog may still be
        // the latest one.
        waitFor("password asked", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before typing, so it is the prompt this round showed.
        String message = Shadows.shadowOf(dialog).getMessage().toString();
        // The dialog's only text field is found by searching its window views.
        EditText edit = (EditText) findEdit(dialog.getWindow().getDecorView());
        edit.setText(password);
        // The positive button sends the typed password.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        return message;
    }

    /**
     * The same depth-first search as withText, but for the first EditText.
     */
    private static View findEdit(View view) {
        if (view instanceof EditText) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anOfflineCameraIsNotOpenedAndAForeignOneClosesWithTheUidMessage() throws Exception {
        Activity home = home("13800000000", "123456");
        // Garage is offline.
        tapRow(home, "Garage");
        assertEquals(home.getString(R.string.bind_camera_item_connect_offline), ShadowToast.getTextOfLatestToast());
        // The offline row shows a toast and starts nothing.
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());

        // a camera of another account, as if it were in this account's list
        CameraInfo info = new CameraInfo();
        info.mstrUID = "SVX200001";
        info.mstrTitle = "Shop";
        info.miOnlineStatus = 1;
        info.mBound = 1;
        CameraFrameActivity frame = open(new Intent(mApp, CameraFrameActivity.class).putExtra("info", info));
        // The service turns it down by UID, and the screen closes itself.
        waitFor("closed", frame::isFinishing);
        assertEquals(frame.getString(R.string.login_login_uid_error_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShortRecordingIsDroppedAndOneAtTheLimitEndsByItself() throws Exception {
        // Recording uses Front door, whose files go in its UID folder.
        CameraFrameActivity frame = open("13800000000", "123456", "Front door");
        File dir = new File(mApp.getFilesDir(), "SVX100001");

        toRecord(frame);
        // Two seconds is below the minimum length.
        record(frame, Duration.ofSeconds(2));
        assertEquals(frame.getString(R.string.record_min_time_tip), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(frame).getNextStartedActivity());
        // The dropped recording leaves no .mjpeg file.
        assertEquals(0, dir.list((d, name) -> name.endsWith(".mjpeg")).length);

        // Thirty-one seconds passes the 30 s limit, so the recording stops by itself at the limit
        // and the release finds nothing to end.
        record(frame, Duration.ofSeconds(31));
        assertNull(Shadows.shadowOf(frame).getNextStartedActivity());
        File[] videos = dir.listFiles((d, name) -> name.endsWith(".mjpeg"));
        // The recording at the limit is saved as one file, with no share screen.
        assertEquals(1, videos.length);

        // a press taken from the button (cancelled) ends the recording as a release does
        View button = frame.findViewById(R.id.layout_record_share_record_btn);
        // A new recording starts on the same pad.
        touch(button, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        // After five seconds of looper time, a cancel ends the recording as a release would, and
        // the share screen starts.
        touch(button, MotionEvent.ACTION_CANCEL);
        assertEquals(ShareToActivity.class.getName(), Shadows.shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
    }

    /** A frame as the camera sends it (RGB565, low byte first) is drawn fitted and centred. */
    @Test
    public void aFrameIsDecodedAndDrawnFittedAndCentred() {
        // The screen is painted blue first, so cleared areas show as transparent rather than still
        // blue.
        Bitmap screen = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLUE);
        // getHolder is overridden so MediaHandle draws into the screen bitmap instead of a real
        // surface.
        SurfaceView surface = new SurfaceView(mApp) {
            @Override
            public SurfaceHolder getHolder() {
                return new SurfaceHolder() {
                    // Each lock returns a canvas on the same bitmap, so drawing lands in the
                    // pixels checked below.
                    public Canvas lockCanvas() { return new Canvas(screen); }
                    public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
                    public void unlockCanvasAndPost(Canvas canvas) {}
                    public void addCallback(Callback callback) {}
                    public void removeCallback(Callback callback) {}
                    public boolean isCreating() { return false; }
                    public void setType(int type) {}
                    public void setFixedSize(int width, int height) {}
                    public void setSizeFromLayout() {}
                    public void setFormat(int format) {}
                    public void setKeepScreenOn(boolean screenOn) {}
                    // The holder reports a 320x240 frame, matching the bitmap.
                    public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 240); }
                    public Surface getSurface() { return null; }
                };
            }
        };
        // Lays the view out at 320x240 so its size agrees with the holder.
        surface.layout(0, 0, 320, 240);
        // Two bytes per pixel for RGB565 at the stream's full size.
        byte[] frame = new byte[CameraInfo.DEFAULT_WIDTH * CameraInfo.WIDE_HEIGHT * 2];
        for (int i = 0; i < frame.length; i += 2) {
            // Low byte 0 and high byte 0xf8 give 0xf800, meaning red 31, green 0, blue 0, so every
            // pixel is pure red.
            frame[i + 1] = (byte) 0xf8;
        }
        // The decoded bitmap goes through the same drawing path the live view uses.
        new MediaHandle(surface).showBitMap(BitmapTool.rgb565ToBitmap(null, frame, 1));
        // 640x360 at half size is 320x180, 30 pixels from the top; the rest is cleared
        assertEquals(Color.RED, screen.getPixel(160, 120));
        // Five pixels inside the left edge and the picture's top edge at 30.
        assertEquals(Color.RED, screen.getPixel(5, 35));
        // Above the picture, in the cleared top band of 30 pixels.
        assertEquals(Color.TRANSPARENT, screen.getPixel(160, 25));
        // Below it: the picture ends at 30 + 180 = 210, so 215 is in the cleared bottom band.
        assertEquals(Color.TRANSPARENT, screen.getPixel(160, 215));
    }
}
