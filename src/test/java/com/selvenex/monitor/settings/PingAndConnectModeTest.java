/*
 * Checks two screens reached from Home's personal page. One is the ping screen, whose list grows
 * one row per sample until a final "Ping finished" row, with slow or lost replies in red. The
 * other is the connect-mode choice, which is kept in the app's component and selected again when
 * the screen is reopened. The ping test runs in real time, sleeping and polling with Start.settle,
 * so it can take tens of seconds.
 */
package com.selvenex.monitor.settings;

import static com.selvenex.monitor.settings.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.start.Start;

@RunWith(RobolectricTestRunner.class)
public class PingAndConnectModeTest {

	private final Screens mScreens = new Screens();

	/** Home's "Me" item, then a row of the personal page. */
	private Activity openFromPersonal(int row) throws Exception {
		Activity home = mScreens.startLoggedIn();
		// Menu item id 3 is Home's "Me" item, which opens the personal page.
		Shadows.shadowOf(home).clickMenuItem(3);
		Start.settle();
		Activity personal = mScreens.next(home);
		click(personal, row);
		return mScreens.next(personal);
	}

	/** Settles until the ping list has at least that many rows (ten samples take about 20 s). */
	private static ListAdapter awaitRows(Activity ping, int count) {
		ListAdapter adapter = ((ListView) ping.findViewById(R.id.ping_result_listview)).getAdapter();
		// The 60-second deadline is three times the expected 20 s; on timeout the adapter is
		// returned short, so the caller's assertion fails instead of the loop spinning.
		for (long end = System.currentTimeMillis() + 60000; adapter.getCount() < count && System.currentTimeMillis() < end; ) {
			Start.settle();
		}
		return adapter;
	}

	@Test
	public void pingResultsAppearOneByOneThenTheEnd() throws Exception {
		Activity ping = openFromPersonal(R.id.presonal_account_network_check_layout);
		ListView list = (ListView) ping.findViewById(R.id.ping_result_listview);
		// a sample (one each 2 s) reaches the list only when the main thread takes it
		int shown = list.getAdapter().getCount();
		// The sleep outlasts one 2 s sample interval without settling, so an unchanged count shows
		// rows arrive only through the main thread.
		Thread.sleep(2500);
		assertEquals(shown, list.getAdapter().getCount());

		ListAdapter adapter = awaitRows(ping, 1);
		// After the first row there are still fewer than the eleven final rows, so results are not
		// added all at once.
		assertTrue(adapter.getCount() < 11);
		adapter = awaitRows(ping, 11);
		List<String> rows = new ArrayList<>();
		List<Integer> colors = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView row = (TextView) adapter.getView(i, null, list).findViewById(R.id.ping_result_item_content);
			rows.add(row.getText().toString());
			colors.add(row.getCurrentTextColor());
		}
		// cameras.json's round trips: 32, 35, lost, 41, 75 ms ...; slow (60 ms and more) and lost ones in red
		assertEquals(11, rows.size());
		assertEquals("Reply: time=32 ms", rows.get(0));
		assertEquals("Request timed out", rows.get(2));
		assertEquals("Reply: time=75 ms", rows.get(4));
		assertEquals("Ping finished", rows.get(10));
		int red = ping.getResources().getColor(R.color.ping_red);
		// Per the fixture, rows 2 (lost) and 4 (75 ms, over 60) are red, while 32, 35 and 41 ms
		// are not.
		assertEquals(List.of(false, false, true, false, true), List.of(colors.get(0) == red, colors.get(1) == red,
				colors.get(2) == red, colors.get(3) == red, colors.get(4) == red));
	}

	@Test
	public void theChosenConnectModeIsKeptAndReadBack() throws Exception {
		Activity mode = openFromPersonal(R.id.presonal_account_connect_layout);
		click(mode, R.id.connect_mode_radio_3);
		Activity personal = mScreens.back(mode);
		click(personal, R.id.presonal_account_connect_layout);
		mode = mScreens.next(personal);
		assertEquals(R.id.connect_mode_radio_3, ((RadioGroup) mode.findViewById(R.id.connect_mode_group)).getCheckedRadioButtonId());
		// The test expects the third radio button to be stored as connect mode 2.
		assertEquals(2, MonitorApp.app().component().getConnectMode());
	}
}
