package com.selvenex.monitor.home;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.selvenex.monitor.SavedLogin;
import com.selvenex.monitor.R;
import com.selvenex.monitor.act.HomeActivity;
import com.selvenex.monitor.start.Start;
import com.selvenex.monitor.struct.CameraManager;

/** What the Home tests share: a later run of the start with a saved account, and reading the screen. */
public final class Home {

    private Home() {
    }

    /** A later run: the saved configuration, then the launcher, as the phone starts the app. */
    public static Activity start(String user, String password, boolean autoLogin) throws Exception {
        // HomeActivity keeps its tab and the version check in statics, which outlive one test here
        setStatic("sVersionChecked", false);
        firstTab();
        CameraManager.getCamMgr().cleanup();

        Application app = RuntimeEnvironment.getApplication();
        SavedLogin.save(app, user, password, autoLogin);
        Activity screen = Start.launch(Start.launcherIntent(app));
        Start.settle();
        return screen;
    }

    /** Home opens on My cameras again, as in a new process (the tab is kept in a static). */
    public static void firstTab() throws Exception {
        setStatic("sCurrentTabIndex", R.id.home_cmd_my_camera_radio);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = HomeActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void tab(Activity home, int radio) {
        home.findViewById(radio).performClick();
        Start.settle();
    }

    /** The titles of the rows a list shows. */
    public static List<String> titles(Activity home, int list) {
        ListView view = home.findViewById(list);
        List<String> titles = new ArrayList<>();
        if (!view.isShown()) {
            return titles;
        }
        for (int i = 0; i < view.getChildCount(); i++) {
            titles.add(((TextView) view.getChildAt(i).findViewById(R.id.camera_item_title)).getText().toString());
        }
        return titles;
    }

    static View row(Activity home, int list, String title) {
        ListView view = home.findViewById(list);
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.camera_item_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    /** The action bar items the activity offers now, as the window asks for them. */
    static List<String> menu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** Presses a button of the dialog on top and lets what it starts run. */
    static AlertDialog press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        Start.settle();
        return dialog;
    }
}
