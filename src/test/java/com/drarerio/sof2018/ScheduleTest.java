/*
 * Robolectric tests for the schedule list, speaker, oral session and single abstract screens, each
 * started with the intent extras its caller puts in. openSchedule boots the home screen first,
 * then starts ScheduleListView as a schedule list. titles reads rows straight from a list's
 * adapter, past any header views, so no layout is needed, and titlesOf turns the app's favourites
 * into titles for comparison. Some tests rewrite settings.plist or write scheme.json before
 * calling resetAllFields to change what the screens show.
 */
package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractAbstractView;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.AuthorMain;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.oralPresentation.OralMain;
import com.aldadex.general.scheduleView.ScheduleListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The older schedule screens: the schedule list, the speaker page, the oral session page and the
 * single abstract page, opened with the extras their callers give.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	@Test
	public void scheduleListSortsFiltersStarsAndOpensAnEvent() throws Exception {
		ScheduleListView schedule = openSchedule();
		ListView list = (ListView) schedule.findViewById(R.id.slide_abstract_list);
		// The screen opens on a day that holds only the Closing lecture.
		assertEquals(Arrays.asList("Closing lecture"), titles(list));
		android.widget.Gallery days = (android.widget.Gallery) schedule.findViewById(R.id.gallerySpinner);
		days.setSelection(0);
		// Selecting the first day and then measuring and laying out the gallery lets its selection
		// reach the list once the looper idles.
		days.measure(1000, 200); days.layout(0, 0, 1000, 200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Opening lecture", "Knee session"), titles(list));
		// the star of the first row puts its event in the favourites
		View row = list.getAdapter().getView(0, null, list);
		// A row built by the adapter is enough to click its star and the row itself; it need not
		// be attached to the list.
		row.findViewById(R.id.abstract_cell_star_button).performClick();
		Global g = (Global) schedule.getApplication();
		assertEquals(Arrays.asList(titles(list).get(0)), titlesOf(g.getFavoritesList()));
		row.performClick();
		assertEquals(AbstractSlideView.class.getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
		// the filter screen's result (category ids) leaves only the events of those categories
		schedule.onActivityResult(1, 100, new Intent().putExtra("selected", new HashSet<Integer>(Arrays.asList(2))));
		assertEquals(Arrays.asList(), titles(list));
	}

	@Test
	public void scheduleFromTheAtlasWithAnEventWithoutATimeOpensSortedByTime() throws Exception {
		java.io.File dir = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "sof2018");
		// Adds useAtlasSchedule set to true before useContactAuthor and turns useFilter off.
		AbstractTest.store(dir, R.raw.settings, "settings.plist", "<key>useContactAuthor</key>", "<key>useAtlasSchedule</key>\n\t\t<true/>\n\t\t<key>useContactAuthor</key>",
				"(<key>useFilter</key>\\s*)<true/>", "$1<false/>");
		// scheme.json holds two events on one day, one with an empty time.
		java.nio.file.Files.write(new java.io.File(dir, "scheme.json").toPath(), ("[{\"pdfId\":301,\"art_title\":\"Poster walk\",\"time\":\"\",\"scheme_detail\":2},"
				+ "{\"pdfId\":302,\"art_title\":\"Closing lecture\",\"time\":\"15.00-16.00\",\"scheme_detail\":2}]").getBytes("UTF-8"));
		((Global) org.robolectric.RuntimeEnvironment.getApplication()).resetAllFields();
		ListView list = (ListView) openSchedule().findViewById(R.id.slide_abstract_list);
		// The event with an empty time comes before the one at 15.00.
		assertEquals(Arrays.asList("Poster walk", "Closing lecture"), titles(list));
	}

	@Test
	public void speakerPageListsTheSpeakersEventsAndASessionItsTalks() throws Exception {
		ScheduleListView schedule = openSchedule();
		ListView list = (ListView) schedule.findViewById(R.id.slide_abstract_list);
		View author = new View(schedule);
		author.setTag(0);
		// authorOnClick is called directly with a plain view tagged 0.
		schedule.authorOnClick(author);
		AuthorMain page = (AuthorMain) AppHost.start(shadowOf(schedule).getNextStartedActivity());
		ListView events = (ListView) page.findViewById(R.id.slide_abstract_list);
		assertTrue(AppHost.texts(page.findViewById(android.R.id.content)).contains(" Lund Erik "));
		assertEquals(Arrays.asList("Closing lecture", "Knee arthroplasty outcomes", "Knee session"), titles(events));
		// the row's star stars the event, not the speaker
		View row = events.getAdapter().getView(events.getHeaderViewsCount(), null, events);
		row.findViewById(R.id.abstract_cell_star_button).performClick();
		Global g = (Global) schedule.getApplication();
		assertEquals(Arrays.asList("Closing lecture"), titlesOf(g.getFavoritesList()));
		assertTrue(g.getAuthorFavoritesList().isEmpty());
		// the session row opens the oral session page with its talks in time order
		events.getAdapter().getView(events.getHeaderViewsCount() + 2, null, events).performClick();
		OralMain oral = (OralMain) AppHost.start(shadowOf(page).getNextStartedActivity());
		ListView talks = (ListView) oral.findViewById(R.id.slide_abstract_list);
		assertEquals(Arrays.asList("Knee arthroplasty outcomes", "Meniscus repair"), titles(talks));
	}

	@Test
	public void abstractPageShowsTheTalkAndOpensItsNote() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global g = (Global) home.getApplication();
		PdfObject talk = null;
		// If several events had the title, the last one in the scheme list would be used.
		for (PdfObject p : g.getSchemeList(g.getProjectName()))
			if (p.getTitle().equals("Meniscus repair"))
				talk = p;
		AbstractAbstractView page = (AbstractAbstractView) AppHost.start(new Intent(home, AbstractAbstractView.class).putExtra("pdf", talk));
		assertTrue(AppHost.texts(page.findViewById(android.R.id.content)).containsAll(Arrays.asList("Meniscus repair", "Maria Holm Göteborg", "Main Hall")));
		page.findViewById(R.id.notesButton).performClick();
		Intent note = shadowOf(page).getNextStartedActivity();
		assertEquals(com.aldadex.general.noteView.NoteView.class.getName(), note.getComponent().getClassName());
		// The note screen is told it is a note on an abstract through the type extra.
		assertEquals("abstract", note.getStringExtra("type"));
		page.findViewById(R.id.addToEventButton).performClick();
		assertEquals(Arrays.asList("Meniscus repair"), titlesOf(g.getFavoritesList()));
	}

	@Test
	public void abstractPageShowsTheEventsFormWhenTheSettingsAskForIt() throws Exception {
		java.io.File dir = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "sof2018");
		// Turns useFormInsteadOfAbstracts on, inserted before useContactAuthor in the bundled
		// settings.
		AbstractTest.store(dir, R.raw.settings, "settings.plist", "<key>useContactAuthor</key>", "<key>useFormInsteadOfAbstracts</key>\n\t\t<true/>\n\t\t<key>useContactAuthor</key>");
		((Global) org.robolectric.RuntimeEnvironment.getApplication()).resetAllFields();
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		PdfObject talk = ((Global) home.getApplication()).getEventWithId(104);
		AbstractAbstractView page = (AbstractAbstractView) AppHost.start(new Intent(home, AbstractAbstractView.class).putExtra("pdf", talk));
		// Texts are read from the form container only, so these labels prove the form is shown in
		// place of the abstract.
		assertTrue(AppHost.texts(page.findViewById(R.id.formcontent)).containsAll(Arrays.asList("Name*", "E-mail*", "Send")));
	}

	static ScheduleListView openSchedule() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		return (ScheduleListView) AppHost.start(new Intent(home, ScheduleListView.class).putExtra("listType", ListType.SCHEDULE));
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Starting at the header count skips header views; each row is built fresh by the adapter
		// and its title view read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			titles.add(((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
		return titles;
	}

	static List<String> titlesOf(List<PdfObject> pdfs) {
		List<String> titles = new ArrayList<String>();
		for (PdfObject p : pdfs)
			titles.add(p.getTitle());
		return titles;
	}
}
