/*
 * Grades a reading from its systolic value (mHighSpO2) and diastolic value (mMinSpO2) against two
 * threshold tables.
 */
package com.app.soapp.activitys;

import com.brivitec.data.model.OxyInfoModel;

/**
 * 血压分级（ESH）：0理想，1正常，2正常高值，3一级，4二级，5三级，6单纯收缩期高血压。
 * 收缩压和舒张压分在不同等级时取高的一级。
 */
public class OxyCheckHelper {

	private static final int[] SYS_LIMITS = { 120, 130, 140, 160, 180 };
	private static final int[] DIA_LIMITS = { 80, 85, 90, 100, 110 };

	public static int check(OxyInfoModel model) {
		// This test comes before the grading, so a reading of 185/85 gives 6 rather than 5.
		if (model.mHighSpO2 >= 140 && model.mMinSpO2 < 90)
			return 6;
		return Math.max(level(model.mHighSpO2, SYS_LIMITS), level(model.mMinSpO2, DIA_LIMITS));
	}

	private static int level(int value, int[] limits) {
		int level = 0;
		// Counts the thresholds the value reaches. Systolic 135 reaches 120 and 130 and gives 2;
		// diastolic 92 gives 3, so check returns 3.
		while (level < limits.length && value >= limits[level])
			level++;
		return level;
	}
}
