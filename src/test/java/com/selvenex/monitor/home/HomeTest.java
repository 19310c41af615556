/*
 * Robolectric tests that reach each job of Home the way a user does. Home.start saves an account
 * and runs the launcher, then the tests click tabs and rows, press dialog buttons and read titles,
 * menus and toasts through the Home helpers. The live view is built from the intent a row click
 * starts, because Robolectric does not run started activities by itself. The update test serves an
 * APK from a loopback HttpServer that serve points the version check at. download drives the
 * download service and polls its notification until an expected text appears. serve and download
 * are package-private because HomeRulesTest reuses them.
 */
package com.selvenex.monitor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.CameraFrameActivity;
import com.selvenex.monitor.act.HomeActivity;
import com.selvenex.monitor.act.LoginActivity;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.start.Start;
import com.selvenex.monitor.tools.DownloadServices;
import com.sun.net.httpserver.HttpServer;

/** The jobs of Home and its camera lists, each reached from the start as the user does. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The account all tests here log in with. HomeRulesTest uses a second one.
     */
    private static final String USER = "13800000000";

    /** The next test class's Home opens on My cameras, whichever tab a test here ended on. */
    @After
    public void backToTheFirstTab() throws Exception {
        Home.firstTab();
    }

    @Test
    public void aLaterRunGoesHomeAndLogsInWithTheSavedAccount() throws Exception {
        // The password is the one the account accepts, and auto login is on.
        Activity home = Home.start(USER, "123456", true);

        assertTrue(home instanceof HomeActivity);
        // the search item is offered only once logged in
        assertEquals(Arrays.asList("Add", "Me"), Home.menu(home));
        // The titles come in the order the rows are laid out in the list view.
        assertEquals(Arrays.asList("Living room", "Front door", "Garage"), Home.titles(home, R.id.home_bind_device_list));
        // The colours are read from resources, so the check follows any theme change.
        int online = home.getResources().getColor(R.color.online_device_text_color);
        int offline = home.getResources().getColor(R.color.offline_device_text_color);
        View frontDoor = Home.row(home, R.id.home_bind_device_list, "Front door");
        View garage = Home.row(home, R.id.home_bind_device_list, "Garage");
        // Online and offline rows differ in two ways: title colour, and whether the timestamp
        // block is shown.
        assertEquals(online, ((TextView) frontDoor.findViewById(R.id.camera_item_title)).getCurrentTextColor());
        assertEquals(View.GONE, frontDoor.findViewById(R.id.camera_item_timestamp_layout).getVisibility());
        assertEquals(offline, ((TextView) garage.findViewById(R.id.camera_item_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, garage.findViewById(R.id.camera_item_timestamp_layout).getVisibility());
    }

    @Test
    public void withoutAutoLoginTheUserIsSentToLogin() throws Exception {
        // Auto login off makes Home open its login-needed dialog instead of logging in.
        Activity home = Home.start(USER, "123456", false);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The message is compared with the resource string, not a literal.
        assertEquals(home.getString(R.string.login_login_failure_verify_tip), Shadows.shadowOf(dialog).getMessage().toString());
        // Not logged in, the menu has only "Me", against "Add" and "Me" when logged in.
        assertEquals(Arrays.asList("Me"), Home.menu(home));
        Home.press(DialogInterface.BUTTON_POSITIVE);
        // The positive button starts LoginActivity, which is read back from the started-activity
        // queue.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unbindingACameraTakesItOffTheList() throws Exception {
        // The account starts with three cameras, Garage last.
        Activity home = Home.start(USER, "123456", true);

        Home.row(home, R.id.home_bind_device_list, "Garage").performLongClick();
        Home.press(DialogInterface.BUTTON_POSITIVE);

        // The toast text is a literal, not a resource.
        assertEquals("Camera removed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Living room", "Front door"), Home.titles(home, R.id.home_bind_device_list));
        // the service no longer has it either: the next start lists two
        home = Home.start(USER, "123456", true);
        // Home.start resets the HomeActivity statics and the camera manager but not the service,
        // so this list shows what the service kept.
        assertEquals(Arrays.asList("Living room", "Front door"), Home.titles(home, R.id.home_bind_device_list));
    }

    @Test
    public void thePublicTabListsThePublicCameras() throws Exception {
        Activity home = Home.start(USER, "123456", true);
        // Home.tab clicks the radio and settles, so the tab's list is populated before it is read.
        Home.tab(home, R.id.home_cmd_public_camera_radio);

        // Public cameras come from the service, not from this account's list, so Living room shows
        // here as well.
        assertEquals(Arrays.asList("Shop", "Living room"), Home.titles(home, R.id.fragment_public_camera_listview));
    }

    @Test
    public void aCollectedCameraIsInFavoritesUntilUncollected() throws Exception {
        Activity home = Home.start(USER, "123456", true);
        Home.tab(home, R.id.home_cmd_collect_camera_radio);
        // Favorites start empty for this account.
        assertEquals(Arrays.asList(), Home.titles(home, R.id.fragment_collect_camera_listview));

        // a public camera is opened and collected from its live view
        Home.tab(home, R.id.home_cmd_public_camera_radio);
        // A click (not a long press) on a public row opens its live view.
        Home.row(home, R.id.fragment_public_camera_listview, "Shop").performClick();
        Intent live = Shadows.shadowOf(home).getNextStartedActivity();
        // The started intent is built by hand into CameraFrameActivity, and setup runs it to
        // resumed.
        Activity frame = Robolectric.buildActivity(CameraFrameActivity.class, live).setup().get();
        Start.settle();
        // Menu item 5 opens the collection popup. LiveViewTest's menu(frame, 5) uses the same id.
        Shadows.shadowOf(frame).clickMenuItem(5);
        // The popup is found through the application shadow, which records the latest popup window
        // shown.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.collection_pop_collection_layout).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());

        Home.tab(home, R.id.home_cmd_collect_camera_radio);
        assertEquals(Arrays.asList("Shop"), Home.titles(home, R.id.fragment_collect_camera_listview));

        Home.row(home, R.id.fragment_collect_camera_listview, "Shop").performLongClick();
        // Long-pressing the favorite and confirming removes it.
        Home.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), Home.titles(home, R.id.fragment_collect_camera_listview));
        Home.tab(home, R.id.home_cmd_mall_radio);
        // Leaving for Mall and coming back rebuilds the favorites view, so the removal must
        // persist, not just disappear from the current adapter.
        Home.tab(home, R.id.home_cmd_collect_camera_radio);
        assertEquals(Arrays.asList(), Home.titles(home, R.id.fragment_collect_camera_listview));
    }

    @Test
    public void theSharedTabListsTheCamerasAuthorizedToMe() throws Exception {
        Activity home = Home.start(USER, "123456", true);
        Home.tab(home, R.id.home_cmd_share_camera_radio);

        // Only Shop is authorized to this account.
        assertEquals(Arrays.asList("Shop"), Home.titles(home, R.id.fragment_authorize_camera_listview));
    }

    @Test
    public void theMallTabOpensTheMallAndItsHomePageItemGoesBackThere() throws Exception {
        Activity home = Home.start(USER, "123456", true);
        Home.tab(home, R.id.home_cmd_mall_radio);

        // The Mall tab hosts a WebView, which the shadow lets the test inspect.
        WebView web = home.findViewById(R.id.mall_webview);
        String mall = home.getString(R.string.mall_home_url);
        // The first page loaded is the resource URL, compared as a string.
        assertEquals(mall, Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals(Arrays.asList("Home page"), Home.menu(home));
        // Loading another page first means the next check proves the menu item reloads the home
        // URL rather than leaving the page unchanged.
        web.loadUrl("http://127.0.0.1:8000/other.html");
        // Item id 4 is the Mall's "Home page" action.
        Shadows.shadowOf(home).clickMenuItem(4);
        assertEquals(mall, Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aNewVersionIsOfferedAndDownloadedWithItsProgressInTheNotification() throws Exception {
        // 50000 bytes, each set to 7, so a short or zero-filled file cannot pass the byte
        // comparison below.
        byte[] apk = new byte[50000];
        Arrays.fill(apk, (byte) 7);
        // serve returns the started server and sets the update property. finally undoes both.
        HttpServer server = serve(200, apk);
        try {
            Activity home = Home.start(USER, "123456", true);
            AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // The offer dialog is identified by its literal title.
            assertEquals("App update", Shadows.shadowOf(offer).getTitle().toString());
            Home.press(DialogInterface.BUTTON_POSITIVE);

            // The service is run from the intent the positive button started. The string passed is
            // the completion text the notification must reach.
            List<String> texts = download(Shadows.shadowOf(home).getNextStartedService(), "下载完成，请点击安装！");
            // The notification ends with title, done text and a progress of 100.
            assertEquals(Arrays.asList("Monitor", "下载完成，请点击安装！", "100"), texts);
            // The served bytes must land unchanged as update.apk under the app's root path.
            assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(MonitorApp.app().getRootPath() + "update.apk").toPath())));
        } finally {
            server.stop(0);
            System.clearProperty("monitor.update.url");
        }
    }

    /** A loopback server for the app file, named by the setting the version check reads. */
    static HttpServer serve(int status, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers only /monitor.apk. Other paths get the server's default not-found reply.
        server.createContext("/monitor.apk", exchange -> {
            // A length of 0 means chunked encoding, so the empty 404 body sends no bytes and ends
            // when the stream closes.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The chosen port is read back after start and written into the URL the version check
        // reads.
        System.setProperty("monitor.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/monitor.apk");
        return server;
    }

    /** Runs the download service for the intent until its notification says the text; returns title, text, progress. */
    static List<String> download(Intent intent, String done) throws Exception {
        // The application context is needed to inflate the notification's RemoteViews.
        Context app = RuntimeEnvironment.getApplication();
        // killed and restarted, the service is handed the same intent again
        assertEquals(Service.START_REDELIVER_INTENT, Robolectric.buildService(DownloadServices.class, intent).create().get()
                .onStartCommand(intent, 0, 1));
        // The notification manager's shadow records what the service posted.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to 500 rounds with a 10 ms sleep each, so roughly five seconds or more before giving
        // up.
        for (int i = 0; i < 500; i++) {
            // Running the main looper lets work posted from the download thread update the
            // notification.
            ShadowLooper.idleMainLooper();
            // The service posts under id 1, and each round reads its latest version.
            Notification notification = Shadows.shadowOf(manager).getNotification(1);
            // The RemoteViews are inflated into a throwaway FrameLayout parent, so their texts and
            // progress can be read like normal views.
            View view = notification.contentView.apply(app, new FrameLayout(app));
            String text = ((TextView) view.findViewById(R.id.notification_text)).getText().toString();
            if (text.equals(done)) {
                // Progress is returned as a string so all three values fit one List<String>; a
                // finished download reads "100".
                return Arrays.asList(((TextView) view.findViewById(R.id.notification_title)).getText().toString(), text,
                        String.valueOf(((ProgressBar) view.findViewById(R.id.notification_progress)).getProgress()));
            }
            Thread.sleep(10);
        }
        // Reached only if the text never matched in 500 rounds.
        throw new AssertionError("the download did not end with " + done);
    }
}
