/*
 * Drives the app from Home to the Front door camera and checks its alarm screens: the month
 * calendar that marks alarm days, the per-day alarm list, the alarm picture review and the jump
 * from an alarm into recorded playback. Every screen test first reaches the camera through
 * AlarmScreens.openCamera, and most then press the alarm button and menu item 2 to reach the
 * calendar grid. Expected marks come from FRONT_DOOR_ALARM_DAYS, turned into days of a given month
 * by daysBefore, so the tests hold whatever today's date is. Two tests use Start.holdTasks to hold
 * back asynchronous work while the screen under it is closed. The last test checks the
 * CalendarAdapter layout arithmetic directly, with fixed dates.
 */
package com.selvenex.monitor.alarm;

import static com.selvenex.monitor.alarm.AlarmScreens.FRONT_DOOR_ALARM_DAYS;
import static com.selvenex.monitor.alarm.AlarmScreens.click;
import static com.selvenex.monitor.alarm.AlarmScreens.dayBefore;
import static com.selvenex.monitor.alarm.AlarmScreens.daysBefore;
import static com.selvenex.monitor.alarm.AlarmScreens.grid;
import static com.selvenex.monitor.alarm.AlarmScreens.markedDays;
import static com.selvenex.monitor.alarm.AlarmScreens.openCamera;
import static com.selvenex.monitor.alarm.AlarmScreens.swipe;
import static com.selvenex.monitor.alarm.AlarmScreens.tapDay;
import static com.selvenex.monitor.alarm.AlarmScreens.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.AlarmReviewActivity;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.act.RecordViewActivity;
import com.selvenex.monitor.adapter.CalendarAdapter;
import com.selvenex.monitor.start.Start;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmTest {

    /**
     * Opens Front door, presses the alarm button and then menu item 2, which brings up the
     * calendar grid. Settling after the menu click lets the alarm-day request finish, so the grid
     * is marked before the caller reads it.
     */
    private static Activity alarmCalendar() throws Exception {
        Activity frame = openCamera("Front door");
        click(frame, R.id.real_fragment_cmd_alarm);
        Shadows.shadowOf(frame).clickMenuItem(2);
        Start.settle();
        return frame;
    }

    /**
     * Reads only the rows the ListView has attached as children, so rows scrolled out of view are
     * left out of the result.
     */
    private static List<String> shownTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void theAlarmCalendarMarksTheDaysWithAlarmsAndPagesBackAndForth() throws Exception {
        Activity frame = alarmCalendar();
        Calendar now = Calendar.getInstance();
        // Only the year and month of this Calendar are read; they give the month one swipe back,
        // with a January today rolling the year back as well.
        Calendar before = Calendar.getInstance();
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.MONTH, -1);
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        int yearBefore = before.get(Calendar.YEAR), monthBefore = before.get(Calendar.MONTH) + 1;

        // The title is year, an unpadded month and a trailing dash, for example "2024-2-".
        assertEquals(year + "-" + month + "-", title(frame));
        assertEquals(daysBefore(year, month, FRONT_DOOR_ALARM_DAYS), markedDays(grid(frame)));

        // A positive dx moves the finger left to right, which pages this calendar back one month.
        swipe(frame, grid(frame), 200);
        assertEquals(yearBefore + "-" + monthBefore + "-", title(frame));
        assertEquals(daysBefore(yearBefore, monthBefore, FRONT_DOOR_ALARM_DAYS), markedDays(grid(frame)));

        // A swipe the other way must bring back the current month, with the same marks as at
        // first.
        swipe(frame, grid(frame), -200);
        assertEquals(year + "-" + month + "-", title(frame));
        assertEquals(daysBefore(year, month, FRONT_DOOR_ALARM_DAYS), markedDays(grid(frame)));
    }

    @Test
    public void leavingTheCameraStartsItsAlarmCalendarAfreshOnThisMonth() throws Exception {
        Activity frame = alarmCalendar();
        swipe(frame, grid(frame), 200);
        // Menu item 3 closes the calendar while it still shows last month. The back key then
        // leaves the camera, and the activity it starts is launched so that Home is showing again.
        Shadows.shadowOf(frame).clickMenuItem(3);
        Start.settle();
        frame.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.launch(Shadows.shadowOf(frame).getNextStartedActivity());

        // The camera is reached afresh, so the calendar must show this month and not the month it
        // was left on.
        frame = alarmCalendar();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        assertEquals(year + "-" + month + "-", title(frame));
        assertEquals(daysBefore(year, month, FRONT_DOOR_ALARM_DAYS), markedDays(grid(frame)));
    }

    @Test
    public void aMarkedDayListsItsAlarmsNewestFirstAndADayWithoutAlarmsShowsTheEmptyTip() throws Exception {
        Activity frame = alarmCalendar();
        Calendar yesterday = dayBefore(1);
        // On the first of a month yesterday falls in the month before, so the grid is paged back
        // to the month that holds it.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            swipe(frame, grid(frame), 200);
        }
        Set<Integer> marked = markedDays(grid(frame));
        // Finds the smallest day of the shown month that has no mark. FRONT_DOOR_ALARM_DAYS has
        // only four entries, so the loop stops long before the end of the month.
        int unmarked = 1;
        while (marked.contains(unmarked)) {
            unmarked++;
        }

        // Tapping a day with no mark shows the toast and leaves the calendar in place, which the
        // non-null grid below confirms.
        tapDay(grid(frame), unmarked);
        assertEquals("No alarms this month", ShadowToast.getTextOfLatestToast());
        assertNotNull(grid(frame));

        tapDay(grid(frame), yesterday.get(Calendar.DAY_OF_MONTH));
        String date = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        ListView list = frame.findViewById(R.id.alarm_query_result_list);
        // Yesterday's two alarms are listed with the later time first.
        assertEquals(Arrays.asList(date + " 14:02:40", date + " 06:30:15"),
                shownTexts(list, R.id.alarm_query_result_item_timestamp));
    }

    @Test
    public void anAlarmPictureIsShownSavedAsJpegAndPlaybackOpensTheRecordingAtItsTime() throws Exception {
        Activity frame = openCamera("Front door");
        click(frame, R.id.real_fragment_cmd_alarm);
        ListView list = frame.findViewById(R.id.alarm_query_result_list);
        // Pressing the alarm button by itself shows the alarm list without going through the
        // calendar.
        int count = list.getAdapter().getCount();
        assertEquals(2 + 1 + 3 + 2, count);
        // Row 0 is the newest alarm, but the intent carries it as the last search index, so the
        // list shows the search results in reverse.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = Shadows.shadowOf(frame).getNextStartedActivity();
        // the newest alarm: yesterday 14:02:40, the last index of the search
        assertEquals(count - 1, open.getIntExtra("index", -1));
        // The timestamp counts milliseconds since midnight: 14:02:40 is 14*3600 + 2*60 + 40 =
        // 50,560 seconds, which is 50,560,000 ms.
        assertEquals((14 * 3600 + 2 * 60 + 40) * 1000L, open.getLongExtra("timestamp", 0));

        Activity review = Start.launch(open);
        assertTrue(review instanceof AlarmReviewActivity);
        // The review screen decodes the alarm picture into a bitmap of 640 by 360 pixels.
        Bitmap picture = ((BitmapDrawable) ((ImageView) review.findViewById(R.id.alarm_review_imageview)).getDrawable()).getBitmap();
        assertEquals(640, picture.getWidth());
        assertEquals(360, picture.getHeight());

        Shadows.shadowOf(review).clickMenuItem(2);
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        // The saved file is named by the alarm's date and time, for example yesterday plus
        // "140240.jpg", under the logged-in account's alarm folder in the app's files directory.
        String name = new SimpleDateFormat("yyyyMMdd").format(dayBefore(1).getTime()) + "140240.jpg";
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "13800000000/alarm/" + name);
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        // JPEG files begin with the start-of-image marker bytes 0xFF 0xD8.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));

        click(review, R.id.alarm_review_play_btn);
        Intent play = Shadows.shadowOf(review).getNextStartedActivity();
        assertEquals(RecordViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals((14 * 3600 + 2 * 60 + 40) * 1000L, play.getLongExtra("timestamp", 0));
        // Starting playback finishes the review screen rather than leaving it on the back stack.
        assertTrue(review.isFinishing());
        Activity player = Start.launch(play);
        android.widget.SeekBar bar = player.findViewById(R.id.record_view_seekbar);
        int at = bar.getProgress();
        // The progress must lie inside the twenty seconds from 14:02:40 up to 14:03:00, which
        // allows for some playback before the bar is read.
        assertTrue("playback starts at the alarm: " + at, at >= (14 * 3600 + 2 * 60 + 40) * 1000 && at < (14 * 3600 + 3 * 60) * 1000);

        // paused and played again, it goes on from where it was, not from the alarm
        Thread.sleep(1200);
        click(player, R.id.layout_video_play_record_btn);
        int paused = bar.getProgress();
        click(player, R.id.layout_video_play_record_btn);
        at = bar.getProgress();
        assertTrue("resumed at " + at + ", paused at " + paused, at >= paused);
    }

    /** A calendar closed while it asks for the alarm days asks again when it is opened next. */
    @Test
    public void aCalendarClosedWhileAskingAsksAgain() throws Exception {
        Activity frame = openCamera("Front door");
        click(frame, R.id.real_fragment_cmd_alarm);
        // The latch keeps the alarm-day request from finishing. idleMainLooper runs only
        // main-thread work, so menu item 2 opens the calendar and item 3 closes it while that
        // request is still outstanding.
        CountDownLatch held = Start.holdTasks();
        Shadows.shadowOf(frame).clickMenuItem(2);
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(frame).clickMenuItem(3);
        ShadowLooper.idleMainLooper();
        // The held request is released only after the calendar has closed; reopening it must still
        // produce the marks.
        held.countDown();
        Start.settle();

        Shadows.shadowOf(frame).clickMenuItem(2);
        Start.settle();
        Calendar now = Calendar.getInstance();
        assertEquals(daysBefore(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, FRONT_DOOR_ALARM_DAYS), markedDays(grid(frame)));
    }

    /** The alarm list left while it searches drops the search: its failure (the session ended) is not shown on a gone list. */
    @Test
    public void anAlarmSearchLeftBehindIsDropped() throws Exception {
        Activity frame = openCamera("Front door");
        // Holding tasks here keeps the alarm search started by the button from completing, while
        // menu item 2 switches the screen to the calendar.
        CountDownLatch held = Start.holdTasks();
        frame.findViewById(R.id.real_fragment_cmd_alarm).performClick();
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(frame).clickMenuItem(2);
        ShadowLooper.idleMainLooper();
        // Logging out ends the session, so the held search fails once it is released.
        MonitorApp.app().component().logout();
        held.countDown();
        Start.settle();
        // The failed search leaves the calendar grid on screen rather than bringing its failure
        // back onto the alarm list.
        assertTrue(frame.findViewById(R.id.record_histroy_calendar_gridview).isShown());
    }

    @Test
    public void theCalendarGridFollowsMonthLengthsLeapYearsAndYearEdges() {
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).get();
        // The first cells check Sunday-first weekdays: 1 Feb 2024 was a Thursday, in cell 4. The
        // cases cover February in a leap year (2024), a common year (2023), a century that is not
        // a leap year (1900) and one that is (2000).
        int[][] cases = {
            // year, month, jump, shown year, shown month, days, first cell (Sunday first)
            {2024, 2, 0, 2024, 2, 29, 4}, {2023, 2, 0, 2023, 2, 28, 3}, {1900, 2, 0, 1900, 2, 28, 4},
            {2000, 2, 0, 2000, 2, 29, 2}, {2015, 1, -1, 2014, 12, 31, 1}, {2015, 12, 1, 2016, 1, 31, 5},
            {2015, 3, -15, 2013, 12, 31, 0},
        };
        for (int[] c : cases) {
            // The jump is added to the month: 2015-1 with -1 shows 2014-12, 2015-12 with +1 shows
            // 2016-1, and 2015-3 with -15 lands fifteen months back on 2013-12.
            CalendarAdapter calendar = new CalendarAdapter(activity, c[2], 0, c[0], c[1]);
            String what = Arrays.toString(c);
            assertEquals(what, String.valueOf(c[3]), calendar.getShowYear());
            assertEquals(what, String.valueOf(c[4]), calendar.getShowMonth());
            // getStartPositon and getEndPosition run seven ahead of the grid cells, which is why
            // AlarmScreens subtracts 7. For February 2024, day 1 is in cell 4, start is 11 and end
            // is 4 + 29 + 6 = 39.
            assertEquals(what, c[6] + 7, calendar.getStartPositon());
            assertEquals(what, c[6] + c[5] + 6, calendar.getEndPosition());
            assertEquals(what, "1", calendar.getDateByClickItem(c[6]));
            assertEquals(what, String.valueOf(c[5]), calendar.getDateByClickItem(c[6] + c[5] - 1));
            // The cell right after the last day holds day 1 of the following month.
            assertEquals(what, "1", calendar.getDateByClickItem(c[6] + c[5]));
        }
        // flags go to the days of the month in order; the other months' cells stay unmarked
        CalendarAdapter february = new CalendarAdapter(activity, 2024, 2);
        // Flags are indexed by day minus one, so flags[0] and flags[28] mark 1 and 29 February,
        // which are cells 4 and 32.
        int[] flags = new int[29];
        flags[0] = 1;
        flags[28] = 1;
        february.updateSchDateTagFlag(flags);
        GridView grid = new GridView(activity);
        assertEquals(1, february.getView(4, null, grid).getTag());
        assertEquals(0, february.getView(5, null, grid).getTag());
        assertEquals(1, february.getView(32, null, grid).getTag());
        assertEquals(0, february.getView(3, null, grid).getTag());
        // Cell 3 before 1 February holds 31 January, and its tag stays 0 even though flags were
        // set.
        assertEquals("31", february.getDateByClickItem(3));
        february.updateSchDateTagFlag(null);
        // Passing null flags clears every mark.
        assertEquals(0, february.getView(4, null, grid).getTag());
    }
}
