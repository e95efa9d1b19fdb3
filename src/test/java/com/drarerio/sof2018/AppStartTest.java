/*
 * Checks how the app starts under Robolectric. Most tests use AppHost to follow the launcher's
 * chain of started activities until the home screen shows, then check the home grid's tile texts,
 * the title, the action bar, the intent a tile records and the sliding menu's items. One test
 * first writes a settings file into the app's files folder and calls resetAllFields, so the
 * launcher sends the user to the login screen instead. The tileWithText and readAll helpers are
 * also used by other tests in the package.
 */
package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.login.LoginActivity;
import com.aldadex.general.scheduleView.program.ProgramListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherReachesHomeWithTilesAndTitle() throws Exception {
		// startUntil fails the test if no further activity starts, or if 40 seconds pass before a
		// ConferenceHomeActivity shows.
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		// AppHost.texts skips views that aren't VISIBLE and TextViews with empty text, so the list
		// holds only the shown labels, in child order.
		List<String> texts = AppHost.texts(home.findViewById(R.id.win8_gridlayout));
		assertEquals(Arrays.asList("Program", "My program", "Schedule", "Abstracts", "Speakers", "Exhibitors",
				"Map", "Info", "My event", "Attendees", "Survey", "Quiz", "Quiz walk", "CME", "Diagnoses", "My diagnoses"), texts);
		// settings.plist's TopTitle, drawn into the custom action bar
		assertEquals("SOF 2018", ((Global) home.getApplication()).getSL().getTopTitle());
		ActionBar bar = home.getSupportActionBar();
		assertTrue(bar.isShowing());
		assertTrue(home.getWindow().getDecorView().findViewById(R.id.action_bar_container) != null);
	}

	@Test
	public void tileOpensItsScreen() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		tileWithText(home, "Program").performClick();
		// The click only records the intent in the activity's shadow and does not start the
		// screen, so the target is checked by class name.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(ProgramListView.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void slidingMenuShowsItsItems() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		// clickMenuItem runs the activity's menu handling for the burger item, and idling the main
		// looper lets the menu's posted work finish before the list is read.
		shadowOf(home).clickMenuItem(R.id.action_burger_menu);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = (ListView) home.getWindow().getDecorView().findViewById(R.id.sliding_menu_list_view);
		assertTrue(list.isShown());
		List<String> texts = AppHost.texts(list);
		assertEquals(Arrays.asList("Program", "My program", "Schedule", "Abstracts", "Speakers", "Exhibitors", "Map", "Info"), texts);
	}

	@Test
	public void clientProjectStartsAtLogin() throws Exception {
		// a settings.plist in the project's storage (as a download leaves it) that sets isClient
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sof2018");
		AbstractTest.store(dir, R.raw.settings, "settings.plist", "<key>isClient</key>\n\t\t<false/>", "<key>isClient</key>\n\t\t<true/>");
		((Global) RuntimeEnvironment.getApplication()).resetAllFields();
		// The activity is built without the launcher intent, and only the first activity it starts
		// is checked: it must be the login screen.
		ConferenceSOFMain main = Robolectric.buildActivity(ConferenceSOFMain.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns the first direct child of the home grid whose shown texts include the text. A tile
	 * matches only on a whole text, not on part of one, and the test fails if no tile matches.
	 */
	static View tileWithText(ConferenceHomeActivity home, String text) {
		android.view.ViewGroup grid = (android.view.ViewGroup) home.findViewById(R.id.win8_gridlayout);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (AppHost.texts(grid.getChildAt(i)).contains(text))
				return grid.getChildAt(i);
		}
		throw new AssertionError("no tile " + text);
	}

	/**
	 * Reads the stream to its end into a byte array through an 8 KB buffer, leaving the stream
	 * open for the caller. The loop stops as soon as a read returns no bytes.
	 */
	static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
