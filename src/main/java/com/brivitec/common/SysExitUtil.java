/*
 * Keeps a static list of opened activities that the whole process shares.
 */
package com.brivitec.common;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 打开过的界面
 */
public class SysExitUtil {
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
}
