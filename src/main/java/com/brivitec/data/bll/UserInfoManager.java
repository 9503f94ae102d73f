/*
 * Inserts, deletes and lists user rows, mapping columns to UserInfoModel fields by position.
 */
package com.brivitec.data.bll;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivitec.data.model.UserInfoModel;
import com.brivitec.data.sql.DBOpenHelper;

import java.util.ArrayList;

/**
 * 用户表的读写
 */
public class UserInfoManager {

	/**
	 * 下一个可用的ID
	 */
	public static int GetMaxID(SQLiteDatabase db) {
		// Id allocation is left to DBOpenHelper, for the userinfo table.
		return DBOpenHelper.nextId(db, "userinfo");
	}

	public static void insert(UserInfoModel m, SQLiteDatabase db) {
		ContentValues v = new ContentValues();
		// The id is written explicitly, so callers take it from GetMaxID first, as the user form
		// does.
		v.put("id", m.mId);
		v.put("username", m.mUserName);
		v.put("usersex", m.mUserSex);
		v.put("userkg", m.mUserKg);
		v.put("userhigh", m.mUserHigh);
		v.put("userage", m.mUserAge);
		v.put("usercode", m.mUserCode);
		v.put("groupid", m.mGroupID);
		db.insert("userinfo", null, v);
	}

	public static void delete(int id, SQLiteDatabase db) {
		// Deleting an id that is not present changes no rows.
		db.delete("userinfo", "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 全部用户，按ID排序
	 */
	public static ArrayList<UserInfoModel> getAll(SQLiteDatabase db) {
		ArrayList<UserInfoModel> list = new ArrayList<UserInfoModel>();
		Cursor c = db.rawQuery("SELECT id, username, usersex, userkg, userhigh, userage, usercode, groupid"
				+ " FROM userinfo ORDER BY id", null);
		try {
			while (c.moveToNext()) {
				UserInfoModel m = new UserInfoModel();
				// The indexes follow the column order of the SELECT, so the query and these lines
				// must change together.
				m.mId = c.getInt(0);
				m.mUserName = c.getString(1);
				m.mUserSex = c.getInt(2);
				m.mUserKg = c.getInt(3);
				m.mUserHigh = c.getInt(4);
				m.mUserAge = c.getInt(5);
				m.mUserCode = c.getString(6);
				m.mGroupID = c.getInt(7);
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
