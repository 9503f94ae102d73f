/*
 * Creates a version 1 SQLite schema with three tables: userinfo for users, oxyinfo for readings
 * and clockinfo for alarms. It also hands out one shared writable database. Callers get the
 * database through getSQLiteDatabase, which keeps one helper for each application context. They
 * compute the next row id for a table with nextId.
 */
package com.brivitec.data.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库：用户、血压记录和闹钟三张表。
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "soapp.db";
	private static DBOpenHelper helper = null;
	private final Context mContext;

	private DBOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	/**
	 * 返回应用共用的数据库连接，换了应用上下文时重新打开
	 */
	public static synchronized SQLiteDatabase getSQLiteDatabase(Context context) {
		// The static helper holds the application context, not the caller's, so it keeps no
		// activity alive. When a different application context arrives, such as a fresh app
		// instance, a new helper replaces the old one.
		Context app = context.getApplicationContext();
		if (helper == null || helper.mContext != app)
			helper = new DBOpenHelper(app);
		return helper.getWritableDatabase();
	}

	/**
	 * 表中下一个可用的ID
	 */
	public static int nextId(SQLiteDatabase db, String table) {
		// MAX(id) is null on an empty table, so IFNULL turns it into 0 and the first id is 1. With
		// ids 1, 2 and 5 the next id is 6. The finally block closes the cursor even when reading
		// fails.
		Cursor c = db.rawQuery("SELECT IFNULL(MAX(id), 0) + 1 FROM " + table, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE userinfo (id INTEGER PRIMARY KEY, username TEXT, usersex INTEGER,"
				+ " userkg INTEGER, userhigh INTEGER, userage INTEGER, usercode TEXT, groupid INTEGER)");
		db.execSQL("CREATE TABLE oxyinfo (id INTEGER PRIMARY KEY, userid INTEGER, highspo2 INTEGER,"
				+ " minspo2 INTEGER, pulse INTEGER, year INTEGER, month INTEGER, day INTEGER, date INTEGER,"
				+ " hour INTEGER, minite INTEGER, second INTEGER, time INTEGER, wk INTEGER, type INTEGER,"
				+ " tiwei INTEGER, testtype INTEGER, state INTEGER, tiweiname TEXT, testname TEXT, des TEXT)");
		db.execSQL("CREATE TABLE clockinfo (id INTEGER PRIMARY KEY, status INTEGER, title TEXT,"
				+ " hour INTEGER, minite INTEGER, des TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
