package com.brivitec.standin;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.soruibaoapp.R;
import com.brivitec.adapters.ClockListAdapter;
import com.brivitec.adapters.ClockSetListAdapter;
import com.brivitec.adapters.MusicSelectAdapter;
import com.brivitec.data.model.ClockInfoModel;
import com.brivitec.data.model.ClockSetModel;
import com.brivitec.data.model.MusicInfoModel;
import com.brivitec.data.sql.DBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * README example: the three list components, whose screens are not in this code, shown in lists
 * of a plain host screen with a few items each. A person taps an alarm's switch, delete and title,
 * and a tune's title, icon and radio button; it prints what the listeners received and what the
 * alarms table holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ListExample {

	@Test
	public void example() {
		Activity host = Robolectric.setupActivity(Activity.class);
		SQLiteDatabase db = DBOpenHelper.getSQLiteDatabase(host);
		ArrayList<ClockInfoModel> alarms = new ArrayList<ClockInfoModel>();
		String[] titles = { "起床", "吃药", "量血压" };
		for (int i = 0; i < 3; i++) {
			ClockInfoModel m = new ClockInfoModel();
			m.MId = i + 1;
			m.MStatus = 1;
			m.MTitle = titles[i];
			m.MHour = 7 + i * 5;
			m.MMinite = 5 * i;
			m.MDes = "每天";
			alarms.add(m);
			ContentValues v = new ContentValues();
			v.put("id", m.MId);
			v.put("status", m.MStatus);
			v.put("title", m.MTitle);
			v.put("hour", m.MHour);
			v.put("minite", m.MMinite);
			v.put("des", m.MDes);
			db.insert("clockinfo", null, v);
		}
		ListView alarmList = show(host, new ClockListAdapter(host, alarms,
				(type, position, info) -> System.out.println("alarm listener: type " + type + ", row " + position + ", " + info.MTitle)));
		for (int i = 0; i < 3; i++)
			System.out.println("alarm row: " + ((TextView) alarmList.getChildAt(i).findViewById(R.id.lst_title)).getText());
		alarmList.getChildAt(1).findViewById(R.id.img_view).performClick();
		alarmList.getChildAt(2).findViewById(R.id.img_del).performClick();
		alarmList.getChildAt(0).findViewById(R.id.lst_title).performClick();

		ArrayList<ClockSetModel> rows = new ArrayList<ClockSetModel>();
		String[][] settings = { { "时间", "07:00" }, { "重复", "每天" }, { "铃声", "晨曲" }, { "标签", "起床" } };
		for (String[] s : settings) {
			ClockSetModel m = new ClockSetModel();
			m.mTitle = s[0];
			m.mInfo = s[1];
			rows.add(m);
		}
		ListView setList = show(host, new ClockSetListAdapter(host, rows));
		for (int i = 0; i < rows.size(); i++)
			System.out.println("setting row: " + ((TextView) setList.getChildAt(i).findViewById(R.id.txt_title)).getText()
					+ " " + ((TextView) setList.getChildAt(i).findViewById(R.id.txt_info)).getText());

		ArrayList<MusicInfoModel> tunes = new ArrayList<MusicInfoModel>();
		for (String t : new String[] { "晨曲", "小夜曲" }) {
			MusicInfoModel m = new MusicInfoModel();
			m.mTitle = t;
			m.mSinger = "乐队";
			tunes.add(m);
		}
		ListView tuneList = show(host, new MusicSelectAdapter(host, tunes,
				(type, position, info) -> System.out.println("music listener: type " + type + ", row " + position + ", " + info.mTitle)));
		tuneList.getChildAt(0).findViewById(R.id.lst_title).performClick();
		tuneList.getChildAt(0).findViewById(R.id.img_view).performClick();
		((RadioButton) tuneList.getChildAt(1).findViewById(R.id.ch_status)).setChecked(true);

		Cursor c = db.rawQuery("SELECT id, title, hour, minite, status FROM clockinfo ORDER BY id", null);
		while (c.moveToNext())
			System.out.println("alarms table: " + c.getInt(0) + " " + c.getString(1) + " " + c.getInt(2) + ":"
					+ c.getInt(3) + " status " + c.getInt(4));
		c.close();
	}

	/** The host screen shows the list, laid out as on a phone. */
	private static ListView show(Activity host, BaseAdapter adapter) {
		ListView list = new ListView(host);
		list.setAdapter(adapter);
		host.setContentView(list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}
}
