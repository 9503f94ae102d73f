/*
 * Logs Bluetooth traffic under one tag, printing byte arrays as hex, and keeps the meter's last
 * reported battery state in static fields.
 */
package com.brivitec.bluetooth;

import android.util.Log;

import com.brivitec.common.StringUtil;

/**
 * 蓝牙通信的日志和设备最近报告的电量
 */
public class BluetoothThread {

	private static final String TAG = "BluetoothThread";

	public static int m_dianliang = 0;// 电量百分比
	public static int m_isChongDianType = 0;// 非0表示正在充电

	public static void log(String msg) {
		// String.valueOf lets a null message log as "null".
		Log.i(TAG, String.valueOf(msg));
	}

	public static void log(String msg, byte[] data) {
		Log.i(TAG, msg + " " + StringUtil.getString(data));
	}
}
