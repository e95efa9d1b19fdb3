package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.Pushable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorTest {

	@Test
	public void tileListsExhibitorsAndRowOpensPage() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 15000);
		AppStartTest.tileWithText(home, "Exhibitors").performClick();
		ExhibitorListView list = (ExhibitorListView) AppHost.start(AppHost.nextStarted(home, System.currentTimeMillis() + 5000));
		ListView lv = (ListView) list.findViewById(R.id.slide_abstract_list);
		List<String> texts = AppHost.texts(lv);
		System.out.println("EXH texts " + texts);
		assertTrue(texts.containsAll(Arrays.asList("BoneLab", "MedTech AB", "OrthoCare", "Main Hall")));

		View row = rowWithText(lv, "OrthoCare");
		row.performClick();
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(ExhibitorSlideView.class.getName(), page.getComponent().getClassName());
		assertEquals("2", ((ExhibitorObject) page.getSerializableExtra("eo")).getId());
	}

	@Test
	public void exhibitorInnerTileShowsPageAndStarIsKept() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 15000);
		Global app = (Global) home.getApplication();
		app.homeButtonOnClick(new Pushable("MedTech", "EXHIBITOR_INNER", "1", ""), home, null);
		ExhibitorSlideView page = (ExhibitorSlideView) AppHost.start(AppHost.nextStarted(home, System.currentTimeMillis() + 5000));
		ActionBar bar = page.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		List<String> texts = AppHost.texts(page.findViewById(R.id.pager));
		System.out.println("PAGE texts " + texts);
		assertTrue(texts.containsAll(Arrays.asList("MedTech AB", "MAIN HALL", "info@medtech.example", "+46 8 123 456 78")));

		page.findViewById(R.id.slide_exhibitor_general_add_to_event_layout).performClick();
		assertEquals(page.getString(R.string.remove_from_my_Event),
				((TextView) page.findViewById(R.id.slide_exhibitor_general_add_to_event_text)).getText().toString());
		app.resetAllFields();
		assertEquals("MedTech AB", app.getExhibitorFavoritesList().get(0).getTitle());
	}

	static View rowWithText(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (AppHost.texts(lv.getChildAt(i)).contains(text))
				return lv.getChildAt(i);
		throw new AssertionError("no row " + text);
	}
}
