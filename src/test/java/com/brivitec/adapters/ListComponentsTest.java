/*
 * Checks the list adapters and the alarm lookup against a real database. The alarm rows show their
 * time, store their on/off switch and report delete and edit taps. ClockInfoManager.backCurren
 * picks the next enabled alarm across midnight. Settings rows get icons by position, and music
 * rows report play, stop and select through a callback. Callback calls are recorded as text in
 * calls and compared in order.
 */
package com.brivitec.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.soruibaoapp.R;
import com.brivitec.data.bll.ClockInfoManager;
import com.brivitec.data.model.ClockInfoModel;
import com.brivitec.data.model.ClockSetModel;
import com.brivitec.data.model.MusicInfoModel;
import com.brivitec.data.sql.DBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListComponentsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each test gets a new application, so this opens a fresh database for it.
	 */
	private final SQLiteDatabase db = DBOpenHelper.getSQLiteDatabase(app);
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Inserts a clockinfo row directly and returns a model with the same values for the adapter.
	 */
	private ClockInfoModel alarm(int id, int status, int hour, int minute) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("status", status);
		v.put("title", "闹钟" + id);
		v.put("hour", hour);
		v.put("minite", minute);
		db.insert("clockinfo", null, v);
		ClockInfoModel m = new ClockInfoModel();
		m.MId = id;
		m.MStatus = status;
		m.MTitle = "闹钟" + id;
		m.MHour = hour;
		m.MMinite = minute;
		return m;
	}

	private int storedStatus(int id) {
		Cursor c = db.rawQuery("SELECT status FROM clockinfo WHERE id = ?", new String[] { "" + id });
		c.moveToFirst();
		int s = c.getInt(0);
		c.close();
		return s;
	}

	/**
	 * Icons are compared by the resource id their drawable was created from.
	 */
	private static int image(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void alarmRowShowsItsTimeSavesItsSwitchAndReportsDeleteAndEdit() {
		ArrayList<ClockInfoModel> items = new ArrayList<ClockInfoModel>(Arrays.asList(alarm(1, 1, 6, 0), alarm(2, 1, 7, 5)));
		// The listener receives the action type, the row position and the alarm.
		ClockListAdapter adapter = new ClockListAdapter(app, items,
				(type, position, info) -> calls.add(type + " " + position + " " + info.MId));
		View row = adapter.getView(1, null, null);
		// The title is followed by the time as zero-padded HH:MM in brackets, so hour 7, minute 5
		// shows as 07:05.
		assertEquals("闹钟2(07:05)", ((TextView) row.findViewById(R.id.lst_title)).getText());
		assertEquals(R.drawable.schecked, image(row, R.id.img_view));

		// Each tap flips the stored status between 1 and -1 and swaps the icon.
		row.findViewById(R.id.img_view).performClick();
		assertEquals(-1, storedStatus(2));
		assertEquals(R.drawable.scheckno, image(row, R.id.img_view));
		row.findViewById(R.id.img_view).performClick();
		assertEquals(1, storedStatus(2));

		// Delete and description taps report deltype and edittype, each with position 1 and alarm
		// id 2.
		row.findViewById(R.id.img_del).performClick();
		row.findViewById(R.id.lst_desp).performClick();
		assertEquals(Arrays.asList(ClockListAdapter.deltype + " 1 2", ClockListAdapter.edittype + " 1 2"), calls);
	}

	@Test
	public void currentAlarmIsTheNextEnabledOneAcrossMidnight() {
		Calendar now = Calendar.getInstance();
		Calendar before = (Calendar) now.clone();
		before.add(Calendar.MINUTE, -2);
		Calendar justBefore = (Calendar) now.clone();
		justBefore.add(Calendar.MINUTE, -1);
		Calendar after = (Calendar) now.clone();
		after.add(Calendar.MINUTE, 30);
		// Alarm 1 is a minute ago, alarm 2 two minutes ago, and alarm 3 half an hour ahead but
		// switched off. Going forward from now past midnight, alarm 2 is next, about 23 h 58 min
		// away, ahead of alarm 1 at about 23 h 59 min.
		alarm(1, 1, justBefore.get(Calendar.HOUR_OF_DAY), justBefore.get(Calendar.MINUTE));
		alarm(2, 1, before.get(Calendar.HOUR_OF_DAY), before.get(Calendar.MINUTE));
		alarm(3, -1, after.get(Calendar.HOUR_OF_DAY), after.get(Calendar.MINUTE));
		assertEquals(2, ClockInfoManager.backCurren(db).MId);

		// With every alarm switched off there is no current alarm.
		db.execSQL("UPDATE clockinfo SET status = -1");
		assertNull(ClockInfoManager.backCurren(db));
	}

	@Test
	public void settingRowsGetTheirIconsUnlessIconsAreOff() {
		ArrayList<ClockSetModel> items = new ArrayList<ClockSetModel>();
		for (int i = 0; i < 6; i++) {
			ClockSetModel m = new ClockSetModel();
			m.mTitle = "t" + i;
			m.mInfo = "i" + i;
			items.add(m);
		}
		ClockSetListAdapter adapter = new ClockSetListAdapter(app, items);
		// Expected icon for positions 0 to 5.
		int[] icons = { R.drawable.time, R.drawable.time, R.drawable.music1, R.drawable.label, R.drawable.remark, R.drawable.time };
		for (int i = 0; i < 6; i++)
			assertEquals(icons[i], image(adapter.getView(i, null, null), R.id.img_icon));
		assertEquals("i3", ((TextView) adapter.getView(3, null, null).findViewById(R.id.txt_info)).getText());

		// With isLoadIcon false the icon view is hidden.
		adapter.isLoadIcon = false;
		assertEquals(View.GONE, adapter.getView(2, null, null).findViewById(R.id.img_icon).getVisibility());
	}

	@Test
	public void musicRowPlaysStopsAndIsSelected() {
		MusicInfoModel song = new MusicInfoModel();
		song.mTitle = "晨曲";
		song.mSinger = "乐队";
		MusicSelectAdapter adapter = new MusicSelectAdapter(app, new ArrayList<MusicInfoModel>(Arrays.asList(song)),
				(type, position, info) -> calls.add(type + " " + position + " " + info.mTitle));
		View row = adapter.getView(0, null, null);
		// Tapping the title plays (type 0) and shows stop. Tapping the icon stops (type 2) and
		// shows play. Checking the radio selects (type 1) and sets mStatus to 1.
		row.findViewById(R.id.lst_title).performClick();
		assertEquals(R.drawable.stop, image(row, R.id.img_view));
		row.findViewById(R.id.img_view).performClick();
		assertEquals(R.drawable.play, image(row, R.id.img_view));
		((RadioButton) row.findViewById(R.id.ch_status)).setChecked(true);
		assertEquals(Arrays.asList("0 0 晨曲", "2 0 晨曲", "1 0 晨曲"), calls);
		assertEquals(1, song.mStatus);
		assertSame(false, song.mIsPlaying);
	}

	@Test
	public void playingAnotherRowLeavesTheFirstReadyToPlayAgain() {
		MusicInfoModel first = new MusicInfoModel(), second = new MusicInfoModel();
		MusicSelectAdapter adapter = new MusicSelectAdapter(app, new ArrayList<MusicInfoModel>(Arrays.asList(first, second)),
				(type, position, info) -> calls.add(type + " " + position));
		View row0 = adapter.getView(0, null, null), row1 = adapter.getView(1, null, null);
		row0.findViewById(R.id.img_view).performClick();
		// Playing row 1 clears row 0's playing flag. Row 0 then shows play again, and its next tap
		// plays (type 0) instead of stopping.
		row1.findViewById(R.id.img_view).performClick();
		assertSame(false, first.mIsPlaying);
		assertEquals(R.drawable.play, image(adapter.getView(0, null, null), R.id.img_view));
		row0.findViewById(R.id.img_view).performClick();
		assertEquals(Arrays.asList("0 0", "0 1", "0 0"), calls);
	}
}
