package com.selvenex.monitor.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.selvenex.monitor.SavedLogin;
import com.selvenex.monitor.R;
import com.selvenex.monitor.act.AuthContactActivity;
import com.selvenex.monitor.act.CameraFrameActivity;
import com.selvenex.monitor.start.Start;

/** The way into a camera as the user goes: the start with a saved login, Home, a camera's row. */
final class Flows {

	static final String USER = "13800000000";

	private Flows() {
	}

	/** Starts the app logged in as USER and opens the first camera of Home's list (online, own). */
	static CameraFrameActivity openCamera(Application app) throws Exception {
		SavedLogin.save(app);

		Activity home = Start.launch(Start.launcherIntent(app));
		ListView list = (ListView) home.findViewById(R.id.home_bind_device_list);
		list.getChildAt(0).performClick();
		return (CameraFrameActivity) Start.launch(shadowOf(home).getNextStartedActivity());
	}

	/** The camera's Settings tab, then its authorized contacts item. */
	static AuthContactActivity openAuthorizedContacts(CameraFrameActivity frame) throws Exception {
		shadowOf(frame).clearNextStartedActivities();
		frame.findViewById(R.id.real_fragment_cmd_setting).performClick();
		Start.settle();
		frame.findViewById(R.id.camera_setting_authorize_layout).performClick();
		return (AuthContactActivity) Start.launch(shadowOf(frame).getNextStartedActivity());
	}

	/** Each row of a list as its labels' texts (buttons left out), joined by a space. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			StringBuilder row = new StringBuilder();
			labels(list.getAdapter().getView(i, null, list), row);
			rows.add(row.toString().trim());
		}
		return rows;
	}

	private static void labels(View view, StringBuilder row) {
		if (view instanceof TextView && !(view instanceof Button)) {
			row.append(' ').append(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			labels(((ViewGroup) view).getChildAt(i), row);
		}
	}

	/** The button of a list's row, clicked. */
	static void clickRowButton(ListView list, int nPosition, int nButtonId) {
		list.getAdapter().getView(nPosition, null, list).findViewById(nButtonId).performClick();
		Start.settle();
	}
}
