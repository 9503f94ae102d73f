/*
 * One row of the Bluetooth device list: status, name, address text and the Android device object.
 */
package com.brivitec.data.model;

import android.bluetooth.BluetoothDevice;

/**
 * 设备列表的一行。MStatus 大于0表示当前设备。
 */
public class BluetoothDeviceModel {
	public int MStatus;
	public String mName;
	public String mMac;
	public BluetoothDevice mDev;
}
