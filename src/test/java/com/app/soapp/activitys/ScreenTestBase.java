/*
 * Base for the screen tests. It resets OxyFromDevActivity's static state before each test and
 * tears down the screen, the device link and the monitor after each test. It also offers helpers
 * to open the measurement screen connected or not, to step the looper until a condition holds, and
 * to read views, strings, drawable ids and the latest dialog.
 */
package com.app.soapp.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitec.config.AppSite;
import com.brivitec.standin.AppStart;
import com.brivitec.standin.MonitorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** Opens the screens as the launcher does, with the monitor stand-in, and resets what they keep in statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

	protected final Application app = RuntimeEnvironment.getApplication();
	protected MonitorStandIn monitor;
	protected ActivityController<OxyFromDevActivity> oxyController;
	protected OxyFromDevActivity oxy;

	@Before
	public void resetStatics() throws Exception {
		// connectedSuccess is private, so it is reset by reflection. These statics outlive each
		// activity and would otherwise carry one test's state into the next.
		Field f = OxyFromDevActivity.class.getDeclaredField("connectedSuccess");
		f.setAccessible(true);
		f.set(null, false);
		OxyFromDevActivity.bUserChange = false;
		OxyFromDevActivity.ProgrammFunction = false;
		OxyFromDevActivity.mItems.clear();
		UserLoginActivity.bVisiter = false;
	}

	@After
	public void closeAll() throws Exception {
		if (oxyController != null)
			oxyController.pause().stop().destroy();
		// Closes the device link through closeDev even when no screen was opened, before the
		// monitor is stopped.
		OxyFromDevActivity.closeDev();
		if (monitor != null)
			monitor.stop();
	}

	/** The Visitor made by the users screen, the monitor on and stored, the measurement screen synced with it. */
	protected void openConnected() throws Exception {
		AppStart.launch(UserManagerActivity.class);
		if (monitor == null)
			monitor = new MonitorStandIn();
		AppSite.getInstance(app).setXueYaAddr(MonitorStandIn.ADDRESS);
		// Taking the 0x3A count before opening lets the wait end on a sync made by this screen,
		// not one left from an earlier open.
		int synced = monitor.received(0x3A).size();
		openOxy();
		waitFor(() -> monitor.received(0x3A).size() > synced);
	}

	protected void openOxy() {
		oxyController = AppStart.launch(OxyFromDevActivity.class);
		oxy = oxyController.get();
	}

	protected static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		// Allows ten seconds of looper time, and fails the test when the condition never holds.
		if (!AppStart.runUntil(condition, 10000))
			throw new AssertionError("timed out");
	}

	protected String text(int id) {
		return ((TextView) oxy.findViewById(id)).getText().toString();
	}

	protected String str(int id) {
		return app.getString(id);
	}

	protected static int imageOf(ImageView v) {
		Drawable d = v.getDrawable();
		// Drawables are compared by the resource id they were created from.
		return shadowOf(d).getCreatedFromResId();
	}

	protected static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown since the last reset.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}
}
