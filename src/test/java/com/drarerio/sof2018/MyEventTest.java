package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.myDocuments.MyDocumentsListView;
import com.aldadex.general.myEventView.ConferenceReport;
import com.aldadex.general.myEventView.MyEventListView;
import com.aldadex.general.noteView.FavoriteNotesListView;
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.photo.PhotoListView;
import com.aldadex.general.scheduleView.program.ProgramListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My event: the hub from the home tile, notes, photos, documents and the conference report.
 */
@RunWith(RobolectricTestRunner.class)
public class MyEventTest {

	@Test
	public void myEventTileListsTheRowsAndEachRowOpensItsScreen() throws Exception {
		MyEventListView myEvent = openMyEvent();
		ListView list = (ListView) myEvent.findViewById(R.id.list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
		assertEquals(Arrays.asList("My program", "My abstracts", "My speakers", "My exhibitors", "My scans", "My notes",
				"General note", "My photos", "My documents", "Conference report"), titles);

		Object[][] opens = {
				{ "My program", ProgramListView.class, ListType.SCHEDULE_FAVORITES },
				{ "My abstracts", AbstractListView.class, ListType.ABSTRACTS_FAVORITES },
				{ "My speakers", AuthorListView.class, ListType.AUTHORS_FAVORITES },
				{ "My exhibitors", ExhibitorListView.class, ListType.EXHIBITORS_FAVORITES },
				{ "My scans", AttendersListView.class, ListType.QR_SCANS },
				{ "My notes", FavoriteNotesListView.class, null },
				{ "General note", NoteView.class, null },
				{ "My photos", PhotoListView.class, null },
				{ "My documents", MyDocumentsListView.class, null },
				{ "Conference report", ConferenceReport.class, null } };
		for (Object[] o : opens) {
			Intent started = clickRow(myEvent, (String) o[0]);
			assertEquals((String) o[0], ((Class<?>) o[1]).getName(), started.getComponent().getClassName());
			assertEquals((String) o[0], o[2], started.getSerializableExtra("listType"));
		}
	}

	static MyEventListView openMyEvent() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 15000);
		AppStartTest.tileWithText(home, "My event").performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(MyEventListView.class.getName(), started.getComponent().getClassName());
		return (MyEventListView) AppHost.start(started);
	}

	/** Clicks the My event row with that text, as the user does, and gives the intent it starts. */
	static Intent clickRow(MyEventListView myEvent, String text) {
		ListView list = (ListView) myEvent.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppHost.texts(row).contains(text)) {
				assertTrue(row.performClick());
				shadowOf(Looper.getMainLooper()).idle();
				return shadowOf(myEvent).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + text);
	}

	static Activity openRow(String text) throws Exception {
		return AppHost.start(clickRow(openMyEvent(), text));
	}
}
