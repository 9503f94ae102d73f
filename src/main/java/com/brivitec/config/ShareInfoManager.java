/*
 * Reads and writes alarm and schedule settings in the "shareinfo" preferences file through static
 * methods, each of which opens the file from the given context. The schedule getters return list
 * positions, with defaults that index the programming screen's tables.
 */
package com.brivitec.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 报警和编程设置。编程的时间和间隔存的是列表位置（见 DevWorkTimeSetExActivity）。
 */
public class ShareInfoManager {

	// 5–11：等级0–6的颜色
	private static final int[] COLORS = { 0, 0, 0, 0, 0, 0xffa5d6a7, 0xffc5e1a5, 0xffe6ee9c,
			0xffffe082, 0xffffcc80, 0xffef9a9a, 0xffce93d8 };

	private static SharedPreferences sp(Context c) {
		return c.getSharedPreferences("shareinfo", Context.MODE_PRIVATE);
	}

	public static int getColor(Context c, int index) {
		// The context is not used. Valid indexes run from 0 to 11, and any other index throws
		// ArrayIndexOutOfBoundsException.
		return COLORS[index];
	}

	public static boolean isOpenBaoJing(Context c) {
		return sp(c).getBoolean("openbaojing", true);
	}

	public static int getShouShuYaMaxValue(Context c) {
		// When nothing is stored, the systolic alarm limit defaults to 140 and the diastolic limit
		// to 90.
		return sp(c).getInt("shoushuyamax", 140);
	}

	public static int getShuZhangYaMaxValue(Context c) {
		return sp(c).getInt("shuzhangyamax", 90);
	}

	public static boolean isOpenShiBaiBaoJing(Context c) {
		return sp(c).getBoolean("openshibaibaojing", true);
	}

	public static boolean isOpenBaiTian(Context c) {
		return sp(c).getBoolean("openbaitian", true);
	}

	public static boolean isOpenWanShang(Context c) {
		return sp(c).getBoolean("openwanshang", true);
	}

	public static int getSBaiTianValue(Context c) {
		// The day defaults are positions: start 2 is 8:00, end 14 is 20:00 and interval 1 is 30
		// minutes.
		return sp(c).getInt("sbaitian", 2);
	}

	public static int getEBaiTianValue(Context c) {
		return sp(c).getInt("ebaitian", 14);
	}

	public static int getIBaiTianValue(Context c) {
		return sp(c).getInt("ibaitian", 1);
	}

	public static int getSWanShangValue(Context c) {
		// The night defaults are also positions: start 4 is 22:00, end 12 is 6:00 and interval 3
		// is 60 minutes.
		return sp(c).getInt("swanshang", 4);
	}

	public static int getEWanShangValue(Context c) {
		return sp(c).getInt("ewanshang", 12);
	}

	public static int getIWanShangValue(Context c) {
		return sp(c).getInt("iwanshang", 3);
	}

	/**
	 * 保存编程设置：开关和列表位置
	 */
	public static void setBaiTian(Context c, boolean open, int s, int e, int i) {
		// All four values go in one commit, so they are stored together.
		sp(c).edit().putBoolean("openbaitian", open).putInt("sbaitian", s).putInt("ebaitian", e)
				.putInt("ibaitian", i).commit();
	}

	public static void setWanShang(Context c, boolean open, int s, int e, int i) {
		sp(c).edit().putBoolean("openwanshang", open).putInt("swanshang", s).putInt("ewanshang", e)
				.putInt("iwanshang", i).commit();
	}
}
