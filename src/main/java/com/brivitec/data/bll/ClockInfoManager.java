/*
 * Updates alarm rows, and finds the next enabled alarm by comparing each alarm's minute of the day
 * with the current minute.
 */
package com.brivitec.data.bll;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivitec.data.model.ClockInfoModel;

import java.util.Calendar;

/**
 * 闹钟表的读写
 */
public class ClockInfoManager {

	public static void update(ClockInfoModel m, SQLiteDatabase db) {
		ContentValues v = new ContentValues();
		v.put("status", m.MStatus);
		v.put("title", m.MTitle);
		v.put("hour", m.MHour);
		v.put("minite", m.MMinite);
		v.put("des", m.MDes);
		// Every column except id is overwritten, so the model must hold all the current values.
		db.update("clockinfo", v, "id = ?", new String[] { String.valueOf(m.MId) });
	}

	/**
	 * 当前闹钟：开启的闹钟中从现在起最先响的一个（跨过午夜），没有开启的返回null
	 */
	public static ClockInfoModel backCurren(SQLiteDatabase db) {
		Calendar now = Calendar.getInstance();
		int nowMinute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		ClockInfoModel next = null;
		int best = Integer.MAX_VALUE;
		// Any status above 0 counts as enabled.
		Cursor c = db.rawQuery("SELECT id, status, title, hour, minite, des FROM clockinfo WHERE status > 0", null);
		try {
			while (c.moveToNext()) {
				// Gives the minutes until the alarm, wrapped past midnight. At 23:50 (minute
				// 1430), an alarm at 00:10 gives (10 - 1430 + 1440) % 1440 = 20. An alarm at the
				// current minute gives 0 and wins.
				int wait = (c.getInt(3) * 60 + c.getInt(4) - nowMinute + 24 * 60) % (24 * 60);
				// The strict comparison keeps the earlier row when two alarms tie.
				if (wait < best) {
					best = wait;
					next = new ClockInfoModel();
					next.MId = c.getInt(0);
					next.MStatus = c.getInt(1);
					next.MTitle = c.getString(2);
					next.MHour = c.getInt(3);
					next.MMinite = c.getInt(4);
					next.MDes = c.getString(5);
				}
			}
		} finally {
			c.close();
		}
		return next;
	}
}
