package com.selvenex.monitor.settings;

import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvenex.monitor.SavedLogin;
import com.selvenex.monitor.R;
import com.selvenex.monitor.start.Start;

/** The way a user goes through the app in the tests of this area: every screen started is kept. */
class Screens {

	private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();

	/** Starts the app with the saved account 13800000000 logged in automatically; returns Home. */
	Activity startLoggedIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SavedLogin.save(app);
		Activity activity = open(Start.launcherIntent(app));
		Intent next;
		while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
			activity = open(next);
		}
		return activity;
	}

	/** Starts the activity of the intent as the phone would and lets it settle. */
	Activity open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!mControllers.isEmpty()) {
			mControllers.get(mControllers.size() - 1).pause().stop();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		mControllers.add(controller);
		Start.settle();
		return controller.get();
	}

	/** Opens the screen that the activity has just started. */
	Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		return open(intent);
	}

	/** Taps the row with that title in My cameras and opens the camera. */
	Activity openCamera(Activity home, String title) throws ClassNotFoundException {
		ListView list = (ListView) home.findViewById(R.id.home_bind_device_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (title.equals(((TextView) row.findViewById(R.id.camera_item_title)).getText().toString())) {
				row.performClick();
				return next(home);
			}
		}
		throw new AssertionError("no camera " + title + " in My cameras");
	}

	/** Opens the camera and its settings tab. */
	Activity openSettings(Activity home, String title) throws ClassNotFoundException {
		Activity frame = openCamera(home, title);
		frame.findViewById(R.id.real_fragment_cmd_setting).performClick();
		Start.settle();
		return frame;
	}

	/** Taps a view and lets the app settle. */
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Start.settle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Closes the screen (finishing it unless it finished itself); returns the one below, now shown. */
	Activity back(Activity activity) {
		for (int i = mControllers.size() - 1; i >= 0; i--) {
			if (mControllers.get(i).get() == activity) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
				mControllers.get(i).pause().stop().destroy();
				mControllers.remove(i);
				if (i > 0) {
					mControllers.get(i - 1).restart().resume();
				}
				break;
			}
		}
		Start.settle();
		return mControllers.isEmpty() ? null : mControllers.get(mControllers.size() - 1).get();
	}
}
