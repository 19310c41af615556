/*
 * Robolectric tests for the edge cases of Home. Most start a later run through Home.start, act on
 * list rows, tabs and the latest dialog, then check the toast, the list titles, view visibility or
 * the next started activity. HomeActivity keeps some state in statics that outlive a single test,
 * so Home.start resets it and the @After hook puts the tab back. The update test points the
 * version check at a loopback server through a system property, which it clears in finally. The
 * last three tests build HomeActivity or the camera adapters directly and skip the launcher.
 */
package com.selvenex.monitor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selvenex.monitor.R;
import com.selvenex.monitor.SavedLogin;
import com.selvenex.monitor.act.HomeActivity;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.act.SearchMainActivity;
import com.selvenex.monitor.adapter.NotPrivateCameraItemAdapter;
import com.selvenex.monitor.adapter.PrivateCameraItemAdapter;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.start.Start;
import com.sun.net.httpserver.HttpServer;

/** The rules and error paths the Home jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @After
    public void backToTheFirstTab() throws Exception {
        // Puts the static tab back on My cameras so the next test's Home does not open on the tab
        // this test left.
        Home.firstTab();
    }

    @Test
    public void anUnbindTheServiceRefusesKeepsTheCameraListed() throws Exception {
        // Auto login is on, so Home logs in and lists this account's three cameras, as the final
        // assertion shows.
        Activity home = Home.start("13800000000", "123456", true);
        // meanwhile the camera was given up from another phone
        MonitorApp.app().component().unbindCamera("SVX100002");

        // A long press asks for confirmation, and the positive button sends the unbind that the
        // service now refuses.
        Home.row(home, R.id.home_bind_device_list, "Garage").performLongClick();
        Home.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Could not remove the camera", ShadowToast.getTextOfLatestToast());
        // The refusal changes nothing on screen: all three titles stay, in the same order as
        // before.
        assertEquals(Arrays.asList("Living room", "Front door", "Garage"), Home.titles(home, R.id.home_bind_device_list));
    }

    @Test
    public void anAccountWithoutAuthorizationsOrCamerasLeft() throws Exception {
        // This is a second saved account, which is logged in too.
        Activity home = Home.start("13900000000", "654321", true);
        Home.tab(home, R.id.home_cmd_share_camera_radio);
        // Home.titles also returns an empty list when the list view is not shown, so this check
        // passes whether the list is hidden or has no rows.
        assertEquals(Arrays.asList(), Home.titles(home, R.id.fragment_authorize_camera_listview));

        Home.tab(home, R.id.home_cmd_my_camera_radio);
        Home.row(home, R.id.home_bind_device_list, "Shop").performLongClick();
        // Pressing the positive button confirms the unbind of Shop.
        Home.press(DialogInterface.BUTTON_POSITIVE);

        // the last camera gone, the list gives way to the add-camera button, which opens the search
        assertEquals(View.GONE, home.findViewById(R.id.home_bind_device_list).getVisibility());
        View add = home.findViewById(R.id.add_camera_navi);
        // The add-camera button that replaces the list must be visible before it can be clicked.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(SearchMainActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notLoggedInThePublicCamerasShowButNoneAuthorized() throws Exception {
        // With auto login off, Home opens the dialog that sends the user to log in.
        Activity home = Home.start("13800000000", "123456", false);
        // the user is sent to log in but comes back without doing so
        Home.press(DialogInterface.BUTTON_POSITIVE);

        // The LoginActivity started by the press is never built, so the session stays logged out
        // for the rest of the test.
        Home.tab(home, R.id.home_cmd_share_camera_radio);
        assertEquals(Arrays.asList(), Home.titles(home, R.id.fragment_authorize_camera_listview));
        Home.tab(home, R.id.home_cmd_public_camera_radio);
        // The public list matches the logged-in run in HomeTest, so public cameras do not depend
        // on logging in.
        assertEquals(Arrays.asList("Shop", "Living room"), Home.titles(home, R.id.fragment_public_camera_listview));
    }

    @Test
    public void aFailedDownloadSaysSoInTheNotification() throws Exception {
        // Responds with 404 and an empty body. serve also sets the property the version check
        // reads, which is why finally clears it again.
        HttpServer server = HomeTest.serve(404, new byte[0]);
        try {
            Activity home = Home.start("13800000000", "123456", true);
            // The positive button on the version offer starts the download service, which is
            // picked up below.
            Home.press(DialogInterface.BUTTON_POSITIVE);

            // download returns only once the notification text equals the expected string and
            // throws otherwise, so index 1 (the text) matching is the condition it waited for.
            assertEquals("文件下载失败！", HomeTest.download(Shadows.shadowOf(home).getNextStartedService(), "文件下载失败！").get(1));
            // The failed download leaves no update file in the app's root path.
            assertFalse(new File(MonitorApp.app().getRootPath() + "update.apk").exists());
        } finally {
            // Stopping with a delay of 0 closes the server at once, so a later test can bind its
            // own.
            server.stop(0);
            System.clearProperty("monitor.update.url");
        }
    }

    @Test
    public void theVersionIsCheckedOncePerRun() throws Exception {
        // A fresh run checks the version, so an offer dialog must exist.
        Activity home = Home.start("13800000000", "123456", true);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null);
        // The reset clears the latest dialog, so the null check below sees only dialogs opened by
        // the second Home.
        ShadowAlertDialog.reset();

        // Home made again in the same run (as after logging in) asks no more
        Robolectric.buildActivity(home.getClass(), home.getIntent()).setup();
        Start.settle();
        // Home.start reset the static that marks the check as done, and nothing resets it between
        // the two Homes, so the second one stays silent.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Made again from its saved state on the Mall tab, Home offers the Mall's menu and keeps one Mall page. */
    @Test
    public void homeMadeAgainOnTheMallTabKeepsItsMenuAndOnePage() throws Exception {
        // NotNeedLogin is the same extra the live view puts on its way back to Home (see
        // LiveViewTest).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("NotNeedLogin", true);
        // setup runs create, start and resume, so the tabs exist before the click.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        Home.tab(controller.get(), R.id.home_cmd_mall_radio);
        // recreate saves the instance state and builds a new activity, and controller.get()
        // returns that new instance from here on.
        controller.recreate();
        Start.settle();
        // The recreated activity still knows it is on Mall, since its menu is the Mall's single
        // item.
        assertEquals(Arrays.asList("Home page"), Home.menu(controller.get()));
        Home.tab(controller.get(), R.id.home_cmd_my_camera_radio);
        // Once My cameras is chosen the Mall container holds zero child views, so the recreate
        // left no extra Mall page in it.
        assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.home_mall_fragment)).getChildCount());
    }

    /** A Home closed while it logs in shows no login dialog afterwards. */
    @Test
    public void aHomeClosedWhileLoggingInShowsNoLoginDialog() throws Exception {
        // The saved account with auto login makes the new Home start logging in by itself.
        SavedLogin.save(RuntimeEnvironment.getApplication(), "13800000000", "123456", true);
        // The latch returned by holdTasks is counted down only after the activity is gone, so the
        // login cannot finish while Home is alive.
        CountDownLatch held = Start.holdTasks();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Home is destroyed before the held work is released.
        controller.pause().stop().destroy();
        // Advances the main looper clock by three seconds while the work is still held.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        held.countDown();
        // The held work now finishes against a destroyed activity, and no dialog of any kind may
        // follow.
        Start.settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A missing camera in a list takes a hidden row in every camera list. */
    @Test
    public void aMissingCameraLeavesAHiddenRow() {
        // A plain Activity is enough as the adapters' context, and no Home is needed.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast makes asList build a one-element list holding null, instead of taking null as
        // the varargs array.
        ArrayList<CameraInfo> cameras = new ArrayList<>(Arrays.asList((CameraInfo) null));
        ListView list = new ListView(home);
        // Each adapter is asked for row 0 with no recycled view, and both must return a row that
        // keeps its space but is not drawn.
        assertEquals(View.INVISIBLE, new PrivateCameraItemAdapter(home, null, cameras).getView(0, null, list).getVisibility());
        assertEquals(View.INVISIBLE, new NotPrivateCameraItemAdapter(home, cameras).getView(0, null, list).getVisibility());
    }
}
