package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.authorView.AuthorTableAdapter;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/** Starts the app, taps the home tile and returns the screen it opens. */
	static Activity fromTile(String text) throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 15000);
		AppStartTest.tileWithText(home, text).performClick();
		return AppHost.start(AppHost.nextStarted(home, System.currentTimeMillis() + 5000));
	}

	static ViewGroup grid(Activity list) {
		return (ViewGroup) list.findViewById(R.id.author_list_grid_view);
	}

	static View cellWithText(Activity list, String text) {
		ViewGroup grid = grid(list);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (AppHost.texts(grid.getChildAt(i)).contains(text))
				return grid.getChildAt(i);
		throw new AssertionError("no cell " + text + " in " + AppHost.texts(grid));
	}

	static List<String> names(Activity list) {
		ViewGroup grid = grid(list);
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++)
			names.add(AppHost.texts(grid.getChildAt(i).findViewById(R.id.my_event_waterfall_text)).get(0));
		return names;
	}

	@Test
	public void speakerListSortsStarsKeepsAndOpensSpeaker() throws Exception {
		AuthorListView list = (AuthorListView) fromTile("Speakers");
		Global g = (Global) list.getApplication();
		assertEquals(Arrays.asList("Anna Berg", "Erik Lund", "Maria Holm"), names(list));
		AuthorTableAdapter adapter = (AuthorTableAdapter) ((android.widget.ListAdapter) ((android.widget.AdapterView) grid(list)).getAdapter());
		assertEquals(Arrays.asList("A", "E", "M"), Arrays.asList(adapter.getSections()));

		// sort by last name: the button names the other order
		list.findViewById(R.id.authors_list_sort_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Anna Berg", "Maria Holm", "Erik Lund"), names(list));
		assertEquals(Arrays.asList("B", "H", "L"), Arrays.asList(adapter.getSections()));

		// star Maria Holm, kept after a restart
		cellWithText(list, "Maria Holm").findViewById(R.id.cell_star_button).performClick();
		g.resetAllFields();
		assertTrue(g.authorIsInAuthorList(3));
		assertFalse(g.authorIsInAuthorList(2));

		// a tap opens the speaker page
		cellWithText(list, "Erik Lund").performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(AuthorSlideView.class.getName(), started.getComponent().getClassName());
		assertEquals(2, ((NameObject) started.getSerializableExtra("no")).getId());
	}
}
