package com.selvenex.monitor.alarm;

import static org.junit.Assert.assertNotNull;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvenex.monitor.SavedLogin;
import com.selvenex.monitor.R;
import com.selvenex.monitor.adapter.CalendarAdapter;
import com.selvenex.monitor.start.Start;

/** The steps the alarm and record tests share: reaching a camera from the start, the calendar grid. */
final class AlarmScreens {

    /** Front door's alarm days and record days, in days before today (cameras.json). */
    static final int[] FRONT_DOOR_ALARM_DAYS = {1, 3, 8, 40};
    static final int[] FRONT_DOOR_RECORD_DAYS = {1, 2, 3, 5, 8, 13, 40};

    private AlarmScreens() {
    }

    /** Starts the app logged in as 13800000000 and opens the camera of that title from Home's list. */
    static Activity openCamera(String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SavedLogin.save(app);
        Activity home = Start.launch(Start.launcherIntent(app));
        ListView list = home.findViewById(R.id.home_bind_device_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.camera_item_title)).getText())) {
                row.performClick();
            }
        }
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull(title + " opens", next);
        return Start.launch(next);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Start.settle();
    }

    static GridView grid(Activity activity) {
        return activity.findViewById(R.id.record_histroy_calendar_gridview);
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.record_histroy_date_title)).getText().toString();
    }

    /** The cell the user sees at a grid position. */
    static View cell(GridView grid, int position) {
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return cell != null ? cell : grid.getAdapter().getView(position, null, grid);
    }

    /** The days of the shown month whose cells are marked. */
    static Set<Integer> markedDays(GridView grid) {
        CalendarAdapter calendar = (CalendarAdapter) grid.getAdapter();
        Set<Integer> days = new TreeSet<>();
        for (int i = calendar.getStartPositon() - 7; i <= calendar.getEndPosition() - 7; i++) {
            if (Integer.valueOf(1).equals(cell(grid, i).getTag())) {
                days.add(Integer.parseInt(calendar.getDateByClickItem(i)));
            }
        }
        return days;
    }

    /** Taps the cell of a day of the shown month. */
    static void tapDay(GridView grid, int day) {
        CalendarAdapter calendar = (CalendarAdapter) grid.getAdapter();
        int position = calendar.getStartPositon() - 7 + day - 1;
        grid.performItemClick(cell(grid, position), position, position);
        Start.settle();
    }

    /** The days of a month that lie the given numbers of days before today. */
    static Set<Integer> daysBefore(int year, int month, int... daysBack) {
        Set<Integer> days = new TreeSet<>();
        for (int n : daysBack) {
            Calendar day = dayBefore(n);
            if (day.get(Calendar.YEAR) == year && day.get(Calendar.MONTH) + 1 == month) {
                days.add(day.get(Calendar.DAY_OF_MONTH));
            }
        }
        return days;
    }

    static Calendar dayBefore(int n) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -n);
        return day;
    }

    /** A horizontal swipe by a finger across a view, passed to the activity as the phone does. */
    static void swipe(Activity activity, View on, float dx) {
        int[] at = new int[2];
        on.getLocationInWindow(at);
        float x = at[0] + on.getWidth() / 2f - dx / 2;
        float y = at[1] + on.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch(activity, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        touch(activity, MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        Start.settle();
    }

    private static void touch(Activity activity, MotionEvent event) {
        activity.dispatchTouchEvent(event);
        event.recycle();
    }
}
