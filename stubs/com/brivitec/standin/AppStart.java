package com.brivitec.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.app.soapp.activitys.BluetoothDevListAcitivity;
import com.app.soapp.activitys.OxyFromDevActivity;
import com.app.soapp.activitys.UserManagerActivity;
import com.app.soruibaoapp.R;
import com.brivitec.config.AppSite;
import com.brivitec.data.bll.OxyManager;
import com.brivitec.data.model.OxyInfoModel;
import com.brivitec.data.sql.DBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: plays the host (Android, which Robolectric stands in for) and the person. With the
 * monitor stand-in switched on and paired, it opens the users screen, then the measurement screen,
 * taps the monitor in the device list that opens, lets the sync run and prints what the
 * measurement screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MonitorStandIn monitor = new MonitorStandIn();
		monitor.hold(118, 76, 66, 2026, 12, 1, 8, 30);
		monitor.hold(135, 88, 72, 2026, 12, 2, 20, 5);
		launch(UserManagerActivity.class).pause().stop().destroy();
		OxyFromDevActivity oxy = launch(OxyFromDevActivity.class).get();
		pickDevice(oxy, 0);
		runUntil(() -> !monitor.received(0x3A).isEmpty(), 15000);
		runUntil(() -> false, 300);
		System.out.println("== " + oxy.getString(R.string.app_name) + " ==");
		for (int id : new int[] { R.id.txt_state, R.id.txt_process, R.id.txt_level, R.id.txt_des })
			System.out.println(oxy.getResources().getResourceEntryName(id) + ": "
					+ ((TextView) oxy.findViewById(id)).getText());
		for (OxyInfoModel m : OxyManager.getTopByUser(AppSite.getInstance(oxy).getUserID(),
				DBOpenHelper.getSQLiteDatabase(oxy)))
			System.out.println("reading: " + m.mHighSpO2 + "/" + m.mMinSpO2 + " pulse " + m.mPulse + " on "
					+ m.mYear + "-" + (m.mMonth + 1) + "-" + m.mDay + " " + m.mHour + ":" + m.mMinite);
		OxyFromDevActivity.closeDev();
		monitor.stop();
	}

	/** Starts a screen as the launcher does, on a device whose clock shows the real time. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> screen) {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		return Robolectric.buildActivity(screen, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	/**
	 * The device list that the measurement screen started: taps row {@code row} (or, with -1,
	 * goes back) and hands the result back. Returns the list as it was shown.
	 */
	public static BluetoothDevListAcitivity pickDevice(OxyFromDevActivity oxy, int row) {
		ShadowActivity.IntentForResult started = shadowOf(oxy).getNextStartedActivityForResult();
		ActivityController<BluetoothDevListAcitivity> c = Robolectric
				.buildActivity(BluetoothDevListAcitivity.class, started.intent).setup();
		BluetoothDevListAcitivity list = c.get();
		ListView lv = (ListView) list.findViewById(R.id.com_listview);
		if (row < 0)
			list.onBackPressed();
		else
			lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		shadowOf(oxy).receiveResult(started.intent, shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
		c.pause().stop().destroy();
		return list;
	}

	/** Runs the main looper, as Android would, until the condition holds or time runs out. */
	public static boolean runUntil(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
