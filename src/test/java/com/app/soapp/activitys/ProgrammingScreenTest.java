/*
 * Checks the day and night schedule screen, DevWorkTimeSetExActivity. The first test shows saved
 * spinner and checkbox choices come back when the screen reopens. The second shows how sending
 * splits the schedule into separate frames to the monitor and reports success or failure in a
 * dialog.
 */
package com.app.soapp.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.app.soruibaoapp.R;
import com.brivitec.standin.AppStart;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ProgrammingScreenTest extends ScreenTestBase {

	private ActivityController<DevWorkTimeSetExActivity> open() {
		return AppStart.launch(DevWorkTimeSetExActivity.class);
	}

	private static Spinner spinner(DevWorkTimeSetExActivity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/** Day on from 09:00 to 18:00 every 45 minutes; night as given, 22:00 to 06:00 every 2 hours. */
	private static void choose(DevWorkTimeSetExActivity a, boolean night) {
		((CheckBox) a.findViewById(R.id.chk_baitian)).setChecked(true);
		// Position 3 gives a 09:00 start and position 12 an 18:00 end, the item text the reopen
		// test reads back.
		spinner(a, R.id.sp_bs).setSelection(3);
		spinner(a, R.id.sp_be).setSelection(12);
		// Position 2 is a 45-minute interval.
		spinner(a, R.id.sp_bi).setSelection(2);
		((CheckBox) a.findViewById(R.id.chk_wanshang)).setChecked(night);
		spinner(a, R.id.sp_ws).setSelection(4);
		spinner(a, R.id.sp_we).setSelection(12);
		// Night: position 4 is 22:00, position 12 is 06:00 and position 5 is an interval of 120
		// minutes.
		spinner(a, R.id.sp_wi).setSelection(5);
	}

	@Test
	public void savedChoicesAreShownWhenTheScreenReopens() {
		ActivityController<DevWorkTimeSetExActivity> c = open();
		choose(c.get(), false);
		// Save stores the choices, and cancel only finishes the screen.
		c.get().findViewById(R.id.btn_save).performClick();
		c.get().findViewById(R.id.btn_cancel).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();

		DevWorkTimeSetExActivity a = open().get();
		assertTrue(((CheckBox) a.findViewById(R.id.chk_baitian)).isChecked());
		assertEquals(false, ((CheckBox) a.findViewById(R.id.chk_wanshang)).isChecked());
		assertEquals(3, spinner(a, R.id.sp_bs).getSelectedItemPosition());
		assertEquals(12, spinner(a, R.id.sp_be).getSelectedItemPosition());
		assertEquals(2, spinner(a, R.id.sp_bi).getSelectedItemPosition());
		assertEquals(5, spinner(a, R.id.sp_wi).getSelectedItemPosition());
		assertEquals("18:00", spinner(a, R.id.sp_be).getSelectedItem());
	}

	@Test
	public void sendDeliversTheScheduleAndShowsTheResult() throws Exception {
		openConnected();
		DevWorkTimeSetExActivity a = open().get();
		choose(a, true);
		a.findViewById(R.id.btn_send).performClick();
		waitFor(() -> str(R.string.str_biancheng_ok).equals(dialogMessage()));
		// Each part goes out in its own frame. 0x21 and 0x23 carry the day and night switches, and
		// 0x22 and 0x24 carry start hour, end hour and interval in minutes. The 120-minute
		// interval still fits in a signed byte.
		assertArrayEquals(new byte[] { 1 }, monitor.received(0x21).get(0));
		assertArrayEquals(new byte[] { 9, 18, 45 }, monitor.received(0x22).get(0));
		assertArrayEquals(new byte[] { 1 }, monitor.received(0x23).get(0));
		assertArrayEquals(new byte[] { 22, 6, 120 }, monitor.received(0x24).get(0));
		// Each successful send ends with one 0x2A frame.
		assertEquals(1, monitor.received(0x2A).size());

		// With night off, the night switch frame carries 0 and no second 0x24 frame is sent.
		choose(a, false);
		a.findViewById(R.id.btn_send).performClick();
		waitFor(() -> monitor.received(0x2A).size() == 2);
		assertArrayEquals(new byte[] { 0 }, monitor.received(0x23).get(1));
		assertEquals(1, monitor.received(0x24).size());

		// The monitor stops answering from 0x22 on, so the send fails before 0x2A and the 0x2A
		// count stays at 2.
		monitor.silentTo = 0x22;
		a.findViewById(R.id.btn_send).performClick();
		waitFor(() -> str(R.string.str_biancheng_fail).equals(dialogMessage()));
		assertEquals(2, monitor.received(0x2A).size());
	}
}
