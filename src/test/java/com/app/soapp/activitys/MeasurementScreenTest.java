/*
 * Drives the measurement screen, OxyFromDevActivity, against the MonitorStandIn monitor. It
 * follows the link through its life: waiting for a current user, asking for a device when none is
 * stored, picking one from the device list, syncing stored readings, and closing, losing and
 * re-making the link. Each test opens screens through ScreenTestBase helpers and steps the looper
 * with AppStart.runUntil or waitFor. It then checks the screen's text views, the oxyinfo rows
 * saved for the current user and the frames the monitor recorded by command byte.
 */
package com.app.soapp.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.soruibaoapp.R;
import com.brivitec.config.AppSite;
import com.brivitec.data.bll.OxyManager;
import com.brivitec.data.bll.UserInfoManager;
import com.brivitec.data.model.OxyInfoModel;
import com.brivitec.data.model.UserInfoModel;
import com.brivitec.data.sql.DBOpenHelper;
import com.brivitec.standin.AppStart;
import com.brivitec.standin.MonitorStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MeasurementScreenTest extends ScreenTestBase {

	/**
	 * Returns the current user's rows from the database, newest first, which is why the sync test
	 * takes index 0 as the latest reading.
	 */
	private ArrayList<OxyInfoModel> readings() {
		return OxyManager.getTopByUser(AppSite.getInstance(app).getUserID(), DBOpenHelper.getSQLiteDatabase(app));
	}

	@Test
	public void opensDisconnectedAndWaitsForAUserBeforeConnecting() throws Exception {
		monitor = new MonitorStandIn();
		// Only the device address is stored here. The users screen, which sets up a current user,
		// has not run yet.
		AppSite.getInstance(app).setXueYaAddr(MonitorStandIn.ADDRESS);
		openOxy();
		assertEquals(str(R.string.str_connectoff), text(R.id.txt_state));
		assertEquals("0%", text(R.id.txt_process));
		assertEquals(str(R.string.str_colorname_level0), text(R.id.txt_level));
		// The condition never holds, so this runs the looper for a full 1.5 seconds and shows the
		// screen makes no connection on its own in that time.
		AppStart.runUntil(() -> false, 1500);
		assertFalse(monitor.isConnected());

		// Launching the users screen provides the Visitor as current user. The measurement screen,
		// already open, then connects without being reopened.
		AppStart.launch(UserManagerActivity.class);
		waitFor(() -> text(R.id.txt_state).equals(str(R.string.str_connecton)));
		assertTrue(monitor.isConnected());
	}

	@Test
	public void withNoStoredDeviceOpensTheDeviceListAndSaysSo() {
		// The users screen runs, but no device address is stored, so opening the measurement
		// screen starts the device list for a result and shows a toast.
		AppStart.launch(UserManagerActivity.class);
		openOxy();
		Intent started = shadowOf(oxy).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothDevListAcitivity.class.getName(), started.getComponent().getClassName());
		assertEquals(str(R.string.str_setdev), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoBluetoothSaysSo() {
		// With the adapter reported as unsupported, the screen shows the no-device message and
		// starts no activity.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		AppStart.launch(UserManagerActivity.class);
		openOxy();
		assertEquals(str(R.string.str_dev_nonable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(oxy).getNextStartedActivityForResult());
	}

	@Test
	public void deviceListShowsPairedAndFoundDevicesAndATapConnects() throws Exception {
		monitor = new MonitorStandIn();
		AppStart.launch(UserManagerActivity.class);
		openOxy();
		ShadowActivity.IntentForResult started = shadowOf(oxy).getNextStartedActivityForResult();
		ActivityController<BluetoothDevListAcitivity> c = Robolectric
				.buildActivity(BluetoothDevListAcitivity.class, started.intent).setup();
		// A second, unpaired device is announced through ACTION_FOUND. The monitor is the paired
		// device, so the list ends up with two rows.
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1B:10:00:2A:02");
		shadowOf(found).setName("Other");
		shadowOf(found).setBondState(BluetoothDevice.BOND_NONE);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		// Gives the found-device broadcast time to reach the list screen's receiver.
		AppStart.runUntil(() -> false, 100);
		ListView lv = (ListView) c.get().findViewById(R.id.com_listview);
		assertEquals(2, lv.getAdapter().getCount());
		// Paired devices come first: row 0 carries the paired label and the monitor's name, and
		// row 1 carries the unpaired label.
		assertEquals("已经配对", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.lst_state)).getText());
		assertEquals("未配对", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.lst_state)).getText());
		assertEquals(MonitorStandIn.NAME, ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.lst_title)).getText());

		lv.performItemClick(null, 0, 0);
		// The tap finishes the list with a result. Handing that result to the measurement screen
		// stores the tapped address and starts the connection.
		shadowOf(oxy).receiveResult(started.intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
		assertEquals(MonitorStandIn.ADDRESS, AppSite.getInstance(app).getXueYaAddr());
		waitFor(() -> text(R.id.txt_state).equals(str(R.string.str_connecton)));
	}

	@Test
	public void backFromTheDeviceListStoresNothing() {
		AppStart.launch(UserManagerActivity.class);
		openOxy();
		// Returns from the device list with result code -1. No address is saved, and
		// OxyFromDevActivity.mCheckHelper stays null.
		AppStart.pickDevice(oxy, -1);
		assertEquals("", AppSite.getInstance(app).getXueYaAddr());
		assertFalse(OxyFromDevActivity.mCheckHelper != null);
	}

	@Test
	public void syncSavesOnlyNewerReadingsForTheCurrentUser() throws Exception {
		monitor = new MonitorStandIn();
		// Queues two readings on the monitor. Each gives the systolic value first, then the year,
		// the month as 1 to 12, the day, the hour and the minute, as the asserts below trace.
		monitor.hold(118, 76, 66, 2026, 11, 30, 8, 30);
		monitor.hold(135, 88, 72, 2026, 12, 2, 20, 5);
		openConnected();
		waitFor(() -> readings().size() == 2);
		assertEquals(str(R.string.str_connecton), text(R.id.txt_state));
		// txt_process shows the battery percentage the monitor reports, as setBattery in
		// MeasuringTest shows.
		assertEquals("80%", text(R.id.txt_process));
		OxyInfoModel newest = readings().get(0), older = readings().get(1);
		assertEquals(135, newest.mHighSpO2);
		// 2026, month 12, day 2 is packed with the 0-based month: 2026*10000 + 11*100 + 2 =
		// 20261102.
		assertEquals(20261102, newest.mDate);
		// 20:05 is packed as 20*10000 + 5*100 + 0 = 200500.
		assertEquals(200500, newest.mTime);
		assertEquals(20261030, older.mDate);
		assertEquals(AppSite.getInstance(app).getUserID(), older.mUserID);
		// Nothing was stored before this sync, so the first 0x14 frame the monitor receives has an
		// empty payload.
		assertArrayEquals(new byte[0], monitor.received(0x14).get(0));
		boolean tab = false;
		// Saving new readings also broadcasts TabActivity's tabChange action.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			tab |= "com.app.soapp.activitys.TabActivity.tabChange".equals(i.getAction());
		assertTrue(tab);

		// the screen opened again syncs only what is newer than the newest stored reading
		monitor.hold(128, 84, 70, 2026, 12, 3, 7, 0);
		// Destroying and reopening the screen forces a fresh connection and a second sync.
		oxyController.pause().stop().destroy();
		openOxy();
		// Two 0x3A frames in total show that the second sync has run.
		waitFor(() -> monitor.received(0x3A).size() == 2);
		// The second 0x14 payload is the newest stored reading, 2026-12-02 20:05, sent as year
		// minus 2000, 1-based month, day, hour and minute. Only the 12-03 07:00 reading is newer,
		// so it alone gets saved.
		assertArrayEquals(new byte[] { 26, 12, 2, 20, 5 }, monitor.received(0x14).get(1));
		waitFor(() -> readings().size() == 3);
		assertEquals(128, readings().get(0).mHighSpO2);
		// the clock is set with months 1–12, as the readings carry them
		java.util.Calendar now = java.util.Calendar.getInstance();
		// Index 1 of monitor.clock carries the month and index 2 the day of the month.
		assertEquals(now.get(java.util.Calendar.MONTH) + 1, monitor.clock[1]);
		assertEquals(now.get(java.util.Calendar.DAY_OF_MONTH), monitor.clock[2]);
	}

	@Test
	public void cancelClosesTheLink() throws Exception {
		openConnected();
		// Cancel closes the link at once, so isConnected is already false before the looper runs.
		// The screen's state text and percentage update on a later pass.
		oxy.findViewById(R.id.btn_cancel).performClick();
		assertFalse(monitor.isConnected());
		waitFor(() -> text(R.id.txt_state).equals(str(R.string.str_connectoff)));
		assertEquals("0%", text(R.id.txt_process));
	}

	@Test
	public void monitorGoingAwayShowsDisconnected() throws Exception {
		openConnected();
		// goAway ends the link from the monitor's side. The screen has to notice this by itself
		// and show the link_off icon.
		monitor.goAway();
		waitFor(() -> text(R.id.txt_state).equals(str(R.string.str_connectoff)));
		assertEquals(R.drawable.link_off, imageOf((ImageView) oxy.findViewById(R.id.link)));
	}

	@Test
	public void pickingAnotherUserSendsTheNewName() throws Exception {
		openConnected();
		// Visitor is the name the first sync sent to the monitor.
		assertEquals("Visitor", monitor.userName);
		UserInfoModel bob = new UserInfoModel();
		bob.mId = 2;
		bob.mUserName = "Bob";
		// Bob goes straight into the database with id 2, so he becomes row 1 of the users list,
		// after the Visitor.
		UserInfoManager.insert(bob, DBOpenHelper.getSQLiteDatabase(app));
		UserManagerActivity um = AppStart.launch(UserManagerActivity.class).get();
		ListView lv = (ListView) um.findViewById(R.id.com_listview);
		// Picking Bob makes him current. The measurement screen then sends his name and syncs
		// again, which produces a second 0x3A frame.
		lv.performItemClick(null, 1, 1);
		waitFor(() -> "Bob".equals(monitor.userName));
		waitFor(() -> monitor.received(0x3A).size() == 2);
	}

	@Test
	public void bluetoothChangeReconnects() throws Exception {
		openConnected();
		// The bluetooth_change broadcast with extra 1 makes the screen connect again. The monitor
		// sees a 0x10 frame and a second 0x3A sync, and the state text returns to connected.
		app.sendBroadcast(new Intent(UserManagerActivity.bluetooth_change).putExtra(UserManagerActivity.bluetooth_change, 1));
		waitFor(() -> monitor.received(0x10).size() > 0 && monitor.received(0x3A).size() == 2);
		waitFor(() -> text(R.id.txt_state).equals(str(R.string.str_connecton)));
	}
}
