/*
 * Wraps one RFCOMM socket to a remote device. connect opens the socket with the standard serial
 * port UUID and keeps its streams, write and read use those streams, and close shuts the socket.
 * connect must succeed before write or read is called.
 */
package com.brivitec.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 持有蓝牙适配器，通过串口(SPP)连接发送和读取设备的数据
 */
public class BluetoothHelper {

	/**
	 * The standard Bluetooth Serial Port Profile UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothAdapter mAdapter;
	private BluetoothSocket mSocket = null;
	private InputStream mIn = null;
	private OutputStream mOut = null;

	private BluetoothHelper() {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public static BluetoothHelper getInstance(Context context) {
		// Each call returns a new helper, so every caller owns its own socket. The context is not
		// used.
		return new BluetoothHelper();
	}

	public boolean isExistsBlueAdapter() {
		return mAdapter != null;
	}

	/**
	 * 连接指定地址的设备，阻塞到连接完成或失败
	 */
	public void connect(String addr) throws IOException {
		// Any running discovery is cancelled first because an active scan slows down connecting.
		mAdapter.cancelDiscovery();
		mSocket = mAdapter.getRemoteDevice(addr).createRfcommSocketToServiceRecord(SPP_UUID);
		mSocket.connect();
		mIn = mSocket.getInputStream();
		mOut = mSocket.getOutputStream();
	}

	public boolean isConnected() {
		return mSocket != null && mSocket.isConnected();
	}

	public void write(byte[] data) throws IOException {
		mOut.write(data);
		mOut.flush();
	}

	/**
	 * 读取已到达的数据；wait为false时没有数据立即返回null
	 */
	public byte[] read(boolean wait) throws IOException {
		// When wait is true, the read blocks until at least one byte arrives.
		if (!wait && mIn.available() == 0)
			return null;
		byte[] buf = new byte[1024];
		int n = mIn.read(buf);
		// End of stream is turned into an exception, so callers treat it like a broken link.
		if (n < 0)
			throw new IOException("stream closed");
		byte[] data = new byte[n];
		// The bytes returned by one read may hold part of a frame or more than one frame, up to
		// 1024 bytes.
		System.arraycopy(buf, 0, data, 0, n);
		return data;
	}

	public void close() {
		try {
			if (mSocket != null)
				mSocket.close();
		} catch (IOException e) {
			BluetoothThread.log(e.getMessage());
		}
	}
}
