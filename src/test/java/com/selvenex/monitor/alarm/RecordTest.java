/*
 * Opens Front door's recordings and checks the calendar of recorded days, the intent that opens a
 * day in RecordViewActivity, and the player itself: frames arriving, the timestamp moving, pause
 * and resume, seeking by dragging the bar, and reloading after a full-store event.
 * openYesterdaysRecording reaches yesterday's day from the record button, and the player is then
 * launched from the intent it returns. Playback runs on real time, so checks wait with
 * Thread.sleep and then settle before reading the seek bar. The last test also pages the alarm
 * calendar to a month with no alarms, and opens today's recording, which has none yet.
 */
package com.selvenex.monitor.alarm;

import static com.selvenex.monitor.alarm.AlarmScreens.FRONT_DOOR_RECORD_DAYS;
import static com.selvenex.monitor.alarm.AlarmScreens.click;
import static com.selvenex.monitor.alarm.AlarmScreens.dayBefore;
import static com.selvenex.monitor.alarm.AlarmScreens.daysBefore;
import static com.selvenex.monitor.alarm.AlarmScreens.grid;
import static com.selvenex.monitor.alarm.AlarmScreens.markedDays;
import static com.selvenex.monitor.alarm.AlarmScreens.openCamera;
import static com.selvenex.monitor.alarm.AlarmScreens.swipe;
import static com.selvenex.monitor.alarm.AlarmScreens.tapDay;
import static com.selvenex.monitor.alarm.AlarmScreens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.RecordViewActivity;
import com.selvenex.monitor.start.Start;
import com.selvenex.monitor.struct.CameraConnectCode;
import com.selvenex.monitor.struct.CameraEventReceiver;
import com.selvenex.monitor.struct.EventCode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class RecordTest {

    /** Opens Front door's record calendar, goes to yesterday's month and taps yesterday. */
    private static Intent openYesterdaysRecording(Activity frame) {
        // Returns the intent without launching it, so the caller can check its extras first or
        // launch it.
        click(frame, R.id.real_fragment_cmd_record);
        Calendar yesterday = dayBefore(1);
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            // the record calendar goes back a month on a swipe from right to left
            swipe(frame, grid(frame), -400);
        }
        // Yesterday always has a recording, since it is one day back and FRONT_DOOR_RECORD_DAYS
        // includes 1.
        tapDay(grid(frame), yesterday.get(Calendar.DAY_OF_MONTH));
        return Shadows.shadowOf(frame).getNextStartedActivity();
    }

    /**
     * Real time has to pass for playback to move forward; settling afterwards runs the UI work
     * queued during that time.
     */
    private static void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
        Start.settle();
    }

    /** Drags the seek bar's thumb to a share of its width, as a finger does. */
    private static void drag(Activity activity, SeekBar bar, float share) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        // The share is taken across the track between the paddings, so 0 is the left end of the
        // track and 1 is its right end.
        float x = at[0] + bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // All three events use the same point and time, so the thumb lands at the target in one
        // step, with no path in between.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        Start.settle();
    }

    @Test
    public void theRecordCalendarMarksTheRecordedDaysAndOpensADaysRecordings() throws Exception {
        Activity frame = openCamera("Front door");
        click(frame, R.id.real_fragment_cmd_record);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        assertEquals(year + "-" + month + "-", title(frame));
        Set<Integer> marked = markedDays(grid(frame));
        assertEquals(daysBefore(year, month, FRONT_DOOR_RECORD_DAYS), marked);
        // Today, zero days back, is not in FRONT_DOOR_RECORD_DAYS, so tapping it gives the empty
        // toast.
        tapDay(grid(frame), now.get(Calendar.DAY_OF_MONTH));
        assertEquals("No recordings this month", ShadowToast.getTextOfLatestToast());

        Calendar yesterday = dayBefore(1);
        // The month extra is one-based, unlike Calendar.MONTH, which the checks below allow for by
        // adding 1.
        Intent open = openYesterdaysRecording(frame);
        assertEquals(RecordViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("SVX100001", open.getStringExtra("uid"));
        assertEquals(yesterday.get(Calendar.YEAR), open.getIntExtra("year", 0));
        assertEquals(yesterday.get(Calendar.MONTH) + 1, open.getIntExtra("month", 0));
        assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), open.getIntExtra("day", 0));
        Activity player = Start.launch(open);
        // The player stays open and shows its seek bar when the day has recordings.
        assertTrue(!player.isFinishing());
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_video_play_seekbar_layout).getVisibility());
    }

    @Test
    public void playbackShowsFramesPausesSeeksAndTheTimestampMoves() throws Exception {
        Activity player = Start.launch(openYesterdaysRecording(openCamera("Front door")));
        SeekBar bar = player.findViewById(R.id.record_view_seekbar);
        sleep(300);
        // The loading image disappears once frames have arrived.
        assertEquals("frames arrived", View.GONE, player.findViewById(R.id.layout_video_play_loading_image).getVisibility());
        int first = bar.getProgress();
        sleep(1200);
        int later = bar.getProgress();
        // Progress is in milliseconds, so 1200 ms of playing must move it by at least 1000.
        assertTrue("the time moves while playing: " + first + " -> " + later, later >= first + 1000);

        click(player, R.id.layout_video_play_record_btn);
        // The same button toggles between pause and play.
        int paused = bar.getProgress();
        sleep(700);
        // While paused, 700 ms of waiting must leave the progress exactly where it was.
        assertEquals("paused", paused, bar.getProgress());
        click(player, R.id.layout_video_play_record_btn);
        sleep(700);
        assertTrue("playing again", bar.getProgress() > paused);

        // three quarters of the day is 17:59:59, inside the 12:00 to 18:30 recording
        drag(player, bar, 0.75f);
        sleep(600);
        int at = bar.getProgress();
        // The lower bound of 64,790,000 ms is 17:59:50, and the upper bound is 64,829,250 ms,
        // about 18:00:29, allowing for the 600 ms of playback after the seek.
        assertTrue("seeked to " + at, at > 64790000 && at < 64799250 + 30000);

        // the camera's record store is full: OK loads the day's recordings again, in place of the old list
        List<?> records = ReflectionHelpers.getField(player, "mlstRecordTime");
        // The list is read by reflection from the player's mlstRecordTime field, before the event
        // arrives.
        int count = records.size();
        // The broadcast reports a connect event whose code says the camera's record store is full,
        // and the player answers by showing a dialog.
        player.sendBroadcast(new Intent(CameraEventReceiver.EVENT_RECEIVE)
                .putExtra("event", EventCode.CONNECT_CAMERA_CODE).putExtra("code", CameraConnectCode.RECORD_MAX_SIZE));
        Start.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        // The list read earlier keeps its size, so reloading does not add the day's recordings to
        // it a second time.
        assertEquals(count, records.size());
    }

    @Test
    public void aMonthWithoutAlarmsHasNoMarksAndADayWithoutRecordingsClosesThePlayer() throws Exception {
        Activity frame = openCamera("Front door");
        click(frame, R.id.real_fragment_cmd_alarm);
        Shadows.shadowOf(frame).clickMenuItem(2);
        Start.settle();
        // Each swipe pages the alarm calendar back one month. The oldest alarm is 40 days back,
        // which can reach at most two months back, so the third month back has no alarms.
        for (int i = 0; i < 3; i++) {
            swipe(frame, grid(frame), 200);
        }
        assertTrue(markedDays(grid(frame)).isEmpty());
        tapDay(grid(frame), 1);
        assertEquals("No alarms this month", ShadowToast.getTextOfLatestToast());

        // today has no recordings yet: the player says so and closes
        Calendar today = Calendar.getInstance();
        // The player intent is built here with today's date.
        Intent open = new Intent(frame, RecordViewActivity.class).putExtra("uid", "SVX100001")
                .putExtra("year", today.get(Calendar.YEAR)).putExtra("month", today.get(Calendar.MONTH) + 1)
                .putExtra("day", today.get(Calendar.DAY_OF_MONTH));
        Activity player = Start.launch(open);
        assertEquals("Could not open the recording", ShadowToast.getTextOfLatestToast());
        // Since today has no recordings, the player shows a toast and finishes itself.
        assertTrue(player.isFinishing());
    }
}
