/*
 * Stores the current user and the blood pressure meter address in a private preferences file, and
 * each setter commits at once.
 */
package com.brivitec.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置：当前用户和血压计地址
 */
public class AppSite {

	private final SharedPreferences sp;

	private AppSite(Context context) {
		sp = context.getSharedPreferences("appsite", Context.MODE_PRIVATE);
	}

	public static AppSite getInstance(Context context) {
		// Each call returns a new wrapper, but all wrappers read and write the same preferences
		// file, so they see the same values.
		return new AppSite(context);
	}

	public int getUserID() {
		return sp.getInt("userid", 0);
	}

	public void setUserID(int id) {
		// commit writes synchronously, so a read that follows in any wrapper sees the new value.
		sp.edit().putInt("userid", id).commit();
	}

	public String getUserName() {
		return sp.getString("username", "");
	}

	public void setUserName(String name) {
		sp.edit().putString("username", name).commit();
	}

	public void setUserNo(String no) {
		sp.edit().putString("userno", no).commit();
	}

	public String getXueYaAddr() {
		return sp.getString("xueyaaddr", "");
	}

	public void setXueYaAddr(String addr) {
		sp.edit().putString("xueyaaddr", addr).commit();
	}

	public int getGest() {
		return sp.getInt("gest", 0);
	}

	public void setGest(int gest) {
		sp.edit().putInt("gest", gest).commit();
	}

	public void setIsAutoLogin(boolean auto) {
		sp.edit().putBoolean("isautologin", auto).commit();
	}
}
