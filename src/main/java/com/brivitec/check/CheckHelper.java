/*
 * Connects to the saved meter address on a background thread, then serves blocking or polling
 * reads and writes over that link. Threads share two pieces of state: the volatile connected flag
 * and the socket inside BluetoothHelper. Any I/O failure closes the link and is reported to the
 * Handler, so callers learn of a lost connection from the message rather than from an exception.
 */
package com.brivitec.check;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.app.soruibaoapp.R;
import com.brivitec.bluetooth.BluetoothHelper;
import com.brivitec.bluetooth.BluetoothThread;
import com.brivitec.config.AppSite;

import java.io.IOException;

/**
 * 血压计的连接：在自己的线程里连接 AppSite 中的设备地址，连接成功向 Handler 发 what=2，
 * 连接失败或断开发 what=3，obj 为提示文字
 */
public class CheckHelper {

	private final Context mContext;
	private final Handler mHandler;
	private final BluetoothHelper mBluetooth;
	private Thread mThread = null;
	/**
	 * The flag is written on the connect thread and read by callers on other threads, which is why
	 * it is volatile.
	 */
	private volatile boolean mConnected = false;

	/**
	 * @param type 设备类型，1为血压计（目前唯一的一种）
	 */
	public CheckHelper(Context context, Handler handler, int type) {
		mContext = context.getApplicationContext();
		mHandler = handler;
		mBluetooth = BluetoothHelper.getInstance(mContext);
	}

	public void onStart() {
		// The address is read once, on the calling thread, so using a new address needs another
		// onStart.
		final String addr = AppSite.getInstance(mContext).getXueYaAddr();
		mThread = new Thread(new Runnable() {
			public void run() {
				try {
					mBluetooth.connect(addr);
					mConnected = true;
					post(2, R.string.str_connecton);
				} catch (Exception e) {
					BluetoothThread.log("连接失败 " + e.getMessage());
					mBluetooth.close();
					post(3, R.string.str_connect_fail);
				}
			}
		});
		mThread.start();
	}

	/**
	 * This does not close the socket; call close for that.
	 */
	public void onStop() {
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	public boolean isConnect() {
		// Reports connected only when both the flag and the socket say so.
		return mConnected && mBluetooth.isConnected();
	}

	public void close() {
		mConnected = false;
		mBluetooth.close();
	}

	public boolean sendMsg(byte[] data) {
		if (!isConnect())
			return false;
		try {
			mBluetooth.write(data);
			BluetoothThread.log("发送", data);
			return true;
		} catch (IOException e) {
			// A failed write counts as a lost link: the link is closed and what=3 is posted.
			lost();
			return false;
		}
	}

	/**
	 * 读取到达的数据，没有时返回null
	 */
	public byte[] readMsg(boolean wait) {
		if (!isConnect())
			return null;
		try {
			return mBluetooth.read(wait);
		} catch (IOException e) {
			lost();
			return null;
		}
	}

	private void lost() {
		close();
		post(3, R.string.str_connect_lost);
	}

	private void post(int what, int textId) {
		// The handler delivers the message on its own looper thread, with the resolved text as
		// obj.
		Message msg = mHandler.obtainMessage(what, mContext.getString(textId));
		mHandler.sendMessage(msg);
	}
}
