/*
 * Checks the users screen, UserManagerActivity. It covers the Visitor made in an empty database,
 * adding users through the edit form, deleting through the delete screen, and picking a user.
 * Forms are started for a result and their results are handed back by hand. The current user is
 * then checked both on the list's check icon and in AppSite.
 */
package com.app.soapp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.soruibaoapp.R;
import com.brivitec.config.AppSite;
import com.brivitec.standin.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class UsersScreenTest extends ScreenTestBase {

	private UserManagerActivity um;
	private ListView list;

	@Before
	public void open() {
		// Every test starts from a freshly launched users screen and its list.
		um = AppStart.launch(UserManagerActivity.class).get();
		list = (ListView) um.findViewById(R.id.com_listview);
	}

	private String name(int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.lst_title)).getText().toString();
	}

	private boolean marked(int row) {
		// A row counts as current when its icon was created from schecked.
		return imageOf((ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.img_view)) == R.drawable.schecked;
	}

	/** Fills the add form that the add button opens and saves it; returns whether it closed. */
	private boolean add(String name) {
		// Add starts the edit screen for a result. Age is filled with 30, and the result is passed
		// back only when save finishes the form. A refused save leaves the form open and returns
		// false.
		um.findViewById(R.id.btn_add).performClick();
		ShadowActivity.IntentForResult started = shadowOf(um).getNextStartedActivityForResult();
		ActivityController<UserEditActivity> c = Robolectric.buildActivity(UserEditActivity.class, started.intent).setup();
		((EditText) c.get().findViewById(R.id.edt_name)).setText(name);
		((EditText) c.get().findViewById(R.id.edt_age)).setText("30");
		c.get().findViewById(R.id.btn_save).performClick();
		if (!c.get().isFinishing())
			return false;
		shadowOf(um).receiveResult(started.intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
		return true;
	}

	@Test
	public void anEmptyDatabaseGetsTheVisitorAsCurrentUser() {
		// In an empty database the users screen creates the Visitor as id 1 and makes it the
		// current user.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Visitor", name(0));
		assertTrue(marked(0));
		assertEquals(1, AppSite.getInstance(app).getUserID());
		assertEquals("Visitor", AppSite.getInstance(app).getUserName());
	}

	@Test
	public void usersAddedThroughTheFormAreListedAndAnEmptyNameIsRefused() {
		assertTrue(add("Alice"));
		assertTrue(add("Bob"));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Alice", name(1));
		assertEquals("Bob", name(2));
		// Adding users does not change the current user.
		assertTrue(marked(0));

		// A name made only of spaces is refused like an empty one, with a toast, and the list
		// keeps 3 rows.
		assertFalse(add("  "));
		assertEquals(str(R.string.str_user_noname), ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void deletingTheCurrentUserMovesToTheFirstRemaining() {
		add("Alice");
		add("Bob");
		um.findViewById(R.id.btn_del).performClick();
		ShadowActivity.IntentForResult started = shadowOf(um).getNextStartedActivityForResult();
		// The delete screen is started with request code 44.
		assertEquals(44, started.requestCode);
		ActivityController<UserDelActivity> c = Robolectric.buildActivity(UserDelActivity.class, started.intent).setup();
		ListView delList = (ListView) c.get().findViewById(R.id.com_listview);
		// A tap deletes at once. Removing row 0, the current Visitor, leaves 2 rows before cancel
		// is pressed.
		delList.performItemClick(null, 0, 0);
		assertEquals(2, delList.getAdapter().getCount());
		c.get().findViewById(R.id.btn_cancel).performClick();
		assertTrue(c.get().isFinishing());
		// Even with a null result intent, the users screen reloads and makes Alice, now the first
		// row, current.
		shadowOf(um).receiveResult(started.intent, shadowOf(c.get()).getResultCode(), null);

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Alice", name(0));
		assertTrue(marked(0));
		assertEquals("Alice", AppSite.getInstance(app).getUserName());
	}

	@Test
	public void pickingAUserMakesItCurrentAndTellsTheOtherScreens() {
		add("Alice");
		// Picking row 1 makes Alice, id 2, current. It also clears the guest flag, sets
		// bUserChange and broadcasts addnewrecord.
		list.performItemClick(null, 1, 1);
		assertEquals(2, AppSite.getInstance(app).getUserID());
		assertTrue(marked(1));
		assertFalse(marked(0));
		assertFalse(UserLoginActivity.bVisiter);
		assertTrue(OxyFromDevActivity.bUserChange);
		boolean told = false;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			told |= OxyFromDevActivity.addnewrecord.equals(i.getAction());
		assertTrue(told);

		// Picking the Visitor again sets the guest flag.
		list.performItemClick(null, 0, 0);
		assertEquals("Visitor", AppSite.getInstance(app).getUserName());
		assertTrue(UserLoginActivity.bVisiter);
	}

	@Test
	public void cancelClosesTheScreen() {
		um.findViewById(R.id.btn_cancel).performClick();
		assertTrue(um.isFinishing());
	}
}
