/*
 * Checks the measuring flow on OxyFromDevActivity against a connected MonitorStandIn. It covers
 * the start button's live cuff pressure and final result, and the refusals for low battery,
 * charging and a lost link. It also covers stopping a measurement, the high and failure alarms
 * with their switches, and the checks guarding the programming button. Results are confirmed
 * through the screen's text views, the newest row saved for the current user, notifications looked
 * up by id and the latest alert dialog.
 */
package com.app.soapp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.soruibaoapp.R;
import com.brivitec.config.AppSite;
import com.brivitec.data.bll.OxyManager;
import com.brivitec.data.model.OxyInfoModel;
import com.brivitec.data.sql.DBOpenHelper;
import com.brivitec.standin.AppStart;
import com.brivitec.standin.MonitorStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MeasuringTest extends ScreenTestBase {

	private List<OxyInfoModel> readings() {
		return OxyManager.getTopByUser(AppSite.getInstance(app).getUserID(), DBOpenHelper.getSQLiteDatabase(app));
	}

	private ShadowNotificationManager notifications() {
		// Gives access to the notifications posted by id.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private void click(int id) {
		oxy.findViewById(id).performClick();
	}

	/** Start, then wait for the result of the measurement and for the screen to drop what follows it. */
	private void measure() throws Exception {
		// Counting rows before starting lets the wait end on exactly one new saved row, however
		// many earlier measurements were stored.
		int before = readings().size();
		click(R.id.btn_start);
		waitFor(() -> readings().size() == before + 1);
		AppStart.runUntil(() -> false, 1200);
	}

	@Test
	public void startShowsCuffPressureThenTheResultAndLevel() throws Exception {
		openConnected();
		// The monitor will finish its next measurement at 125/82 with pulse 70. A systolic value
		// of 125 lies in the 120 to 129 band, so the level shown is 1.
		monitor.measures(125, 82, 70);
		click(R.id.btn_start);
		// While a measurement runs, the start button reads as stop.
		assertEquals(str(R.string.str_dev_check_stop), text(R.id.btn_start));
		// The xsxx heart image and a positive cuff pressure show the measurement is under way
		// before the result arrives.
		waitFor(() -> imageOf((ImageView) oxy.findViewById(R.id.img_xintiao)) == R.drawable.xsxx);
		assertTrue(Integer.parseInt(text(R.id.txt_xiudaiya)) > 0);
		waitFor(() -> text(R.id.txt_shousuoya).equals("125"));
		assertEquals("82", text(R.id.txt_shuzhangya));
		assertEquals("70", text(R.id.txt_xinlv));
		assertEquals(str(R.string.str_colorname_level1), text(R.id.txt_level));
		// The description carries today's date in yyyy-MM-dd form.
		assertTrue(text(R.id.txt_des), text(R.id.txt_des).contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		assertEquals(str(R.string.str_dev_check_start), text(R.id.btn_start));
		OxyInfoModel saved = readings().get(0);
		assertEquals(125, saved.mHighSpO2);
		// MTestType 0 marks a successful measurement, and a normal reading raises no alert dialog.
		assertEquals(0, saved.MTestType);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startIsRefusedOnLowBatteryWhileChargingAndWhenNotConnected() throws Exception {
		openConnected();
		// Battery at 5% and not charging: start is refused with the low-battery message.
		monitor.setBattery(5, 0);
		waitFor(() -> text(R.id.txt_process).equals("5%"));
		click(R.id.btn_start);
		assertEquals(str(R.string.str_low_dianliang), dialogMessage());

		// Level 60 with the second argument 1 gives the wait-for-charging message instead.
		monitor.setBattery(60, 1);
		waitFor(() -> text(R.id.txt_process).equals("60%"));
		click(R.id.btn_start);
		assertEquals(str(R.string.str_wait_chongdian), dialogMessage());

		monitor.setBattery(60, 0);
		// After the fourth 0x31 frame and a short run, the link helper is closed by hand, so the
		// next start finds no connection.
		waitFor(() -> monitor.received(0x31).size() == 4);
		AppStart.runUntil(() -> false, 100);
		OxyFromDevActivity.mCheckHelper.close();
		click(R.id.btn_start);
		assertEquals(str(R.string.str_dev_nonable), dialogMessage());
		// None of the three refused starts sent a 0x40 frame to the monitor.
		assertTrue(monitor.received(0x40).isEmpty());
	}

	@Test
	public void stopEndsTheMeasurementAndSavesItAsFailed() throws Exception {
		openConnected();
		click(R.id.btn_start);
		assertEquals(str(R.string.str_dev_check_stop), text(R.id.btn_start));
		// The second click stops the measurement and sends one 0x41 frame. The interrupted
		// measurement is still saved, with a non-zero MTestType.
		click(R.id.btn_start);
		assertEquals(str(R.string.str_dev_check_start), text(R.id.btn_start));
		assertEquals(1, monitor.received(0x41).size());
		waitFor(() -> readings().size() == 1);
		assertTrue(readings().get(0).MTestType != 0);
	}

	@Test
	public void highOrFailedReadingsRaiseAlarmsUnlessSwitchedOff() throws Exception {
		openConnected();
		// 165/102 falls in level 4. This raises notification 6 with the high-reading text and an
		// alarm dialog.
		monitor.measures(165, 102, 88);
		measure();
		assertNotNull(notifications().getNotification(6));
		assertEquals(str(R.string.str_checkpiangao_all_alert_info),
				shadowOf(notifications().getNotification(6)).getContentText());
		assertTrue(dialogMessage().startsWith(str(R.string.str_dev_xueya_alarm)));

		// Start followed at once by stop gives a failed measurement, which raises notification 5
		// with the failure text.
		click(R.id.btn_start);
		click(R.id.btn_start);
		waitFor(() -> notifications().getNotification(5) != null);
		AppStart.runUntil(() -> false, 1200);
		assertEquals(str(R.string.str_checkfail_alert_info),
				shadowOf(notifications().getNotification(5)).getContentText());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Clears earlier notifications and dialogs, so only the next measurement can add any.
		ShadowAlertDialog.reset();
		// With both shareinfo alarm switches off, the next measurement raises neither a
		// notification nor a dialog.
		app.getSharedPreferences("shareinfo", 0).edit().putBoolean("openbaojing", false)
				.putBoolean("openshibaibaojing", false).commit();
		measure();
		assertEquals(0, notifications().size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void programmingButtonIsGuarded() throws Exception {
		// a link that cannot be made: the screen stays connecting
		BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MonitorStandIn.ADDRESS)
				.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		AppStart.launch(UserManagerActivity.class);
		AppSite.getInstance(app).setXueYaAddr(MonitorStandIn.ADDRESS);
		openOxy();
		// The screen is still connecting, so the programming button answers that a connection is
		// in progress.
		AppStart.runUntil(() -> false, 200);
		click(R.id.btn_bianchang);
		assertEquals(str(R.string.str_Is_Connecting), dialogMessage());
		oxyController.pause().stop().destroy();
		// Resets ShadowBluetoothDevice state left by the failed link before a working monitor is
		// made.
		ShadowBluetoothDevice.reset();

		monitor = new MonitorStandIn();
		// A monitor reporting no programming support gets the no-function message.
		monitor.programmable = false;
		openConnected();
		click(R.id.btn_bianchang);
		assertEquals(str(R.string.str_biancheng_nofunction), dialogMessage());
		oxyController.pause().stop().destroy();

		monitor.programmable = true;
		openConnected();
		// Taking the sync count before the pick lets the wait below see the re-sync the pick
		// causes.
		int synced = monitor.received(0x3A).size();
		// Picking row 0, the Visitor, makes the user a guest, and guests may not program. bVisiter
		// is then cleared by hand so the later checks run as a registered user.
		UserManagerActivity um = AppStart.launch(UserManagerActivity.class).get();
		((ListView) um.findViewById(R.id.com_listview)).performItemClick(null, 0, 0);
		click(R.id.btn_bianchang);
		assertEquals(str(R.string.str_guest_nocan_using), dialogMessage());
		UserLoginActivity.bVisiter = false;
		waitFor(() -> monitor.received(0x3A).size() > synced);// the pick re-synced

		// The button is refused during a measurement. The second start click stops the measurement
		// again.
		click(R.id.btn_start);
		click(R.id.btn_bianchang);
		assertEquals(str(R.string.str_biancheng_cannot), dialogMessage());
		click(R.id.btn_start);

		// Once m_isStart is set, with a programmable monitor and a non-guest user, the button
		// opens DevWorkTimeSetExActivity.
		waitFor(() -> OxyFromDevActivity.m_isStart);
		click(R.id.btn_bianchang);
		assertEquals(DevWorkTimeSetExActivity.class.getName(),
				shadowOf(oxy).getNextStartedActivity().getComponent().getClassName());
	}
}
