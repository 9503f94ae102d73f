/*
 * Lets the user pick a Bluetooth device. Bonded devices are listed first, and devices reported by
 * discovery are added later through a broadcast receiver. addDevice is the single way into the
 * list: it drops duplicate MACs and marks the saved blood pressure meter. A tap returns the chosen
 * MAC to the caller and closes the screen, and onDestroy stops discovery and unregisters the
 * receiver.
 */
package com.app.soapp.activitys;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.soruibaoapp.R;
import com.brivitec.adapters.BluetoolDevListAdapter;
import com.brivitec.config.AppSite;
import com.brivitec.data.model.BluetoothDeviceModel;

import java.util.ArrayList;

/**
 * 选择设备：列出已配对和搜索到的设备，点击返回其地址(extra "addr")
 */
public class BluetoothDevListAcitivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private BluetoothAdapter mAdapter;
	/**
	 * The list adapter holds this same list, so a change made here shows only after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<BluetoothDeviceModel> mItems = new ArrayList<BluetoothDeviceModel>();
	private BluetoolDevListAdapter mListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_list);
		ListView list = (ListView) findViewById(R.id.com_listview);
		mListAdapter = new BluetoolDevListAdapter(this, mItems);
		list.setAdapter(mListAdapter);
		list.setOnItemClickListener(this);
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice dev : mAdapter.getBondedDevices())
			addDevice(dev);
		// The receiver is registered before discovery starts, so no found event is missed.
		registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		mAdapter.startDiscovery();
	}

	private void addDevice(BluetoothDevice dev) {
		// A device that is both bonded and found by discovery is listed only once, keyed by MAC.
		for (BluetoothDeviceModel m : mItems)
			if (m.mMac.equals(dev.getAddress()))
				return;
		BluetoothDeviceModel m = new BluetoothDeviceModel();
		m.mDev = dev;
		m.mName = dev.getName();
		m.mMac = dev.getAddress();
		// Status 1 marks the device whose address is stored in AppSite as the current blood
		// pressure meter.
		m.MStatus = m.mMac.equals(AppSite.getInstance(this).getXueYaAddr()) ? 1 : 0;
		mItems.add(m);
		mListAdapter.notifyDataSetChanged();
	}

	private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("addr", mItems.get(position).mMac);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	public void btnClicked(View v) {
		if (v.getId() == R.id.btn_cancel)
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery runs until it is cancelled or ends by itself, so it is stopped when the screen
		// goes away.
		mAdapter.cancelDiscovery();
		unregisterReceiver(foundReceiver);
	}
}
