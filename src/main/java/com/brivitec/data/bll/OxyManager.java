/*
 * Inserts blood pressure records and reads one user's records back, mapping each column to an
 * OxyInfoModel field by position.
 */
package com.brivitec.data.bll;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivitec.data.model.OxyInfoModel;
import com.brivitec.data.sql.DBOpenHelper;

import java.util.ArrayList;

/**
 * 血压记录表的读写
 */
public class OxyManager {

	/**
	 * 下一个可用的ID
	 */
	public static int GetMaxID(SQLiteDatabase db) {
		// Id allocation is left to DBOpenHelper, for the oxyinfo table.
		return DBOpenHelper.nextId(db, "oxyinfo");
	}

	/**
	 * The id column is written from mId, so the caller sets mId first, usually from GetMaxID.
	 */
	public static void insert(OxyInfoModel m, SQLiteDatabase db) {
		ContentValues v = new ContentValues();
		v.put("id", m.mId);
		v.put("userid", m.mUserID);
		v.put("highspo2", m.mHighSpO2);
		v.put("minspo2", m.mMinSpO2);
		v.put("pulse", m.mPulse);
		v.put("year", m.mYear);
		v.put("month", m.mMonth);
		v.put("day", m.mDay);
		v.put("date", m.mDate);
		v.put("hour", m.mHour);
		v.put("minite", m.mMinite);
		v.put("second", m.mSecond);
		v.put("time", m.mTime);
		v.put("wk", m.mWk);
		v.put("type", m.mType);
		v.put("tiwei", m.MTiWei);
		v.put("testtype", m.MTestType);
		v.put("state", m.mState);
		v.put("tiweiname", m.mTiWeiName);
		v.put("testname", m.mTestName);
		v.put("des", m.mDes);
		db.insert("oxyinfo", null, v);
	}

	/**
	 * 一个用户的记录，最新的在前
	 */
	public static ArrayList<OxyInfoModel> getTopByUser(int userId, SQLiteDatabase db) {
		ArrayList<OxyInfoModel> list = new ArrayList<OxyInfoModel>();
		// Records are ordered by date, then time, then id, all descending, so records with the
		// same date and time list the larger id first.
		Cursor c = db.rawQuery("SELECT id, userid, highspo2, minspo2, pulse, year, month, day, date, hour,"
				+ " minite, second, time, wk, type, tiwei, testtype, state, tiweiname, testname, des"
				+ " FROM oxyinfo WHERE userid = ? ORDER BY date DESC, time DESC, id DESC",
				new String[] { String.valueOf(userId) });
		try {
			while (c.moveToNext()) {
				OxyInfoModel m = new OxyInfoModel();
				// The indexes follow the column order of the SELECT, so adding or moving a column
				// in the query means shifting these indexes too.
				m.mId = c.getInt(0);
				m.mUserID = c.getInt(1);
				m.mHighSpO2 = c.getInt(2);
				m.mMinSpO2 = c.getInt(3);
				m.mPulse = c.getInt(4);
				m.mYear = c.getInt(5);
				m.mMonth = c.getInt(6);
				m.mDay = c.getInt(7);
				m.mDate = c.getInt(8);
				m.mHour = c.getInt(9);
				m.mMinite = c.getInt(10);
				m.mSecond = c.getInt(11);
				m.mTime = c.getInt(12);
				m.mWk = c.getInt(13);
				m.mType = c.getInt(14);
				m.MTiWei = c.getInt(15);
				m.MTestType = c.getInt(16);
				m.mState = c.getInt(17);
				m.mTiWeiName = c.getString(18);
				m.mTestName = c.getString(19);
				m.mDes = c.getString(20);
				list.add(m);
			}
		} finally {
			// The cursor is closed in finally, so it is released even if a read throws.
			c.close();
		}
		return list;
	}
}
