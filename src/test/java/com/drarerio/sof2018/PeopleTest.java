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
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.authorView.AuthorTableAdapter;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Pushable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/** Starts the app, taps the home tile and returns the screen it opens. */

	/** Scans the code with the list's scan action: the scanner app's result is fed back. */
	static void scan(Activity list, String code) {
		shadowOf(list).clickMenuItem(R.id.action_qr_scan);
		org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
		shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		shadowOf(Looper.getMainLooper()).idle();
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
		AuthorListView list = (AuthorListView) AppHost.openTile("Speakers");
		Global g = (Global) list.getApplication();
		assertEquals(Arrays.asList("Anna Berg", "Erik Lund", "Johan Ek", "Maria Holm"), names(list));
		AuthorTableAdapter adapter = (AuthorTableAdapter) ((android.widget.AdapterView<?>) grid(list)).getAdapter();
		assertEquals(Arrays.asList("A", "E", "J", "M"), Arrays.asList(adapter.getSections()));

		// sort by last name: the button names the other order
		android.widget.Button sort = (android.widget.Button) list.findViewById(R.id.authors_list_sort_button);
		assertEquals("Last name", sort.getText().toString());
		sort.performClick();
		assertEquals("First name", sort.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Anna Berg", "Johan Ek", "Maria Holm", "Erik Lund"), names(list));
		assertEquals(Arrays.asList("B", "E", "H", "L"), Arrays.asList(adapter.getSections()));

		// star Maria Holm, kept after a restart
		cellWithText(list, "Maria Holm").findViewById(R.id.cell_star_button).performClick();
		g.resetAllFields();
		assertTrue(g.authorIsInAuthorList(3));
		assertFalse(g.authorIsInAuthorList(2));
		// My event's favourite speakers
		Intent mySpeakers = new Intent(list, AuthorListView.class).putExtra("listType", ListType.AUTHORS_FAVORITES).putExtra("title", "My speakers");
		assertEquals(Arrays.asList("Maria Holm"), names(AppHost.start(mySpeakers)));
		// back on all speakers, a search searches them, not My speakers opened last
		list.startActivity(new Intent(Intent.ACTION_SEARCH).setComponent(list.getComponentName()).putExtra(android.app.SearchManager.QUERY, "berg"));
		assertEquals(Arrays.asList("Anna Berg"), names(AppHost.start(shadowOf(list).getNextStartedActivity())));

		// a tap opens the speaker page
		cellWithText(list, "Erik Lund").performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(AuthorSlideView.class.getName(), started.getComponent().getClassName());
		assertEquals(2, ((NameObject) started.getSerializableExtra("no")).getId());

		// grid (photo cells) or list (rows with a disclosure arrow); the choice is kept for the next start
		assertEquals(null, cellWithText(list, "Anna Berg").findViewById(R.id.disclosure));
		assertTrue(shadowOf(list).clickMenuItem(R.id.action_list_grid));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cellWithText(list, "Anna Berg").findViewById(R.id.disclosure) != null);
		AuthorListView again = (AuthorListView) AppHost.start(list.getIntent());
		assertTrue(cellWithText(again, "Anna Berg").findViewById(R.id.disclosure) != null);
		// the list's rows carry the letter index: a header where a new letter starts
		assertEquals(Arrays.asList("E", "Erik Lund"), AppHost.texts(cellWithText(again, "Erik Lund")).subList(0, 2));
	}

	static AuthorSlideView speakerPage(Activity from, int id) {
		Intent intent = new Intent(from, AuthorSlideView.class);
		intent.putExtra("no", ((Global) from.getApplication()).getNameObject(id));
		return (AuthorSlideView) AppHost.start(intent);
	}

	@Test
	public void speakerPageShowsPersonStarAndEventsThatOpen() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 60000);
		Global g = (Global) home.getApplication();
		AuthorSlideView page = speakerPage(home, 1);
		View general = page.findViewById(R.id.slide_author_general_author_text).getRootView();
		List<String> texts = AppHost.texts(general);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Anna Berg", "Stockholm, Karolinska University Hospital",
				"Opening lecture", "Casting workshop")));
		assertFalse(texts.contains("Closing lecture"));
		page.findViewById(R.id.slide_author_add_to_event_layout).performClick();
		assertTrue(g.authorIsInAuthorList(1));

		// with the events on their own tab (settings), the tab lists them in time order and a row opens the event
		g.getSL().setEventsInGeneral(false);
		page = speakerPage(home, 1);
		page.getSupportActionBar().selectTab(page.getSupportActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.ListView events = (android.widget.ListView) page.findViewById(R.id.slide_abstract_list);
		assertEquals(2, events.getCount());
		events.getAdapter().getView(1, null, events).performClick();
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(AbstractSlideView.class.getName(), started.getComponent().getClassName());
		assertEquals(105, ((PdfObject) started.getSerializableExtra("pdf")).getId());

		// the note tab: a note on the speaker is saved when the tab is left, kept after a restart
		page.getSupportActionBar().selectTab(page.getSupportActionBar().getTabAt(2));
		shadowOf(Looper.getMainLooper()).idle();
		((android.widget.EditText) page.findViewById(R.id.presentation_and_note_text)).setText("Ask about casts");
		page.getSupportActionBar().selectTab(page.getSupportActionBar().getTabAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		NameObject anna = g.getNameObject(1);
		g.resetAllFields();
		assertEquals("Ask about casts", g.getNoteFromNoteListWithNO(anna).getNoteText());
	}

	@Test
	public void attendeeListStarsKeepsSearchesAndShowsAttender() throws Exception {
		AttendersListView list = (AttendersListView) AppHost.openTile("Attendees");
		Global g = (Global) list.getApplication();
		assertEquals(Arrays.asList("Karin Dahl", "Lena Sjö", "Per Nilsson"), names(list));

		// star Per Nilsson, kept after a restart
		cellWithText(list, "Per Nilsson").findViewById(R.id.cell_star_button).performClick();
		g.resetAllFields();
		assertEquals("Per Nilsson", g.getAttenderFavoritesList("people.plist").get(0).getFirstLastName());

		// search: the search view (its searchable info is the system's) relaunches the list with the query
		assertTrue(shadowOf(list).getOptionsMenu().findItem(R.id.action_author_search).isVisible());
		list.startActivity(new Intent(Intent.ACTION_SEARCH).setComponent(list.getComponentName())
				.putExtra(android.app.SearchManager.QUERY, "dahl"));
		AttendersListView hits = (AttendersListView) AppHost.start(shadowOf(list).getNextStartedActivity());
		assertEquals(Arrays.asList("Karin Dahl"), names(hits));

		// a tap shows the attendee with the actions the data allows
		cellWithText(hits, "Karin Dahl").performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		List<String> texts = AppHost.texts(dialog.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Karin Dahl"));
		assertTrue(texts.toString(), texts.get(texts.indexOf("Karin Dahl") + 1).contains("karin.dahl@mail.example"));
		dialog.findViewById(R.id.dialog_attender_add_contact).performClick();
		Intent contact = shadowOf(hits).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("+46701234513", contact.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));

		// the attendees as a list: rows with their institution
		shadowOf(hits).clickMenuItem(R.id.action_list_grid);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Karin Dahl", "Umeå, Norrland University Hospital"), AppHost.texts(cellWithText(hits, "Karin Dahl")));
	}

	@Test
	public void qrScanOfAPersonIsStoredAndShown() throws Exception {
		AttendersListView list = (AttendersListView) AppHost.openTile("Attendees");
		Global g = (Global) list.getApplication();
		// the scanner app is a device outside the app: installed here, its result fed back below
		android.content.pm.ResolveInfo scanner = new android.content.pm.ResolveInfo();
		scanner.activityInfo = new android.content.pm.ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(list.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);

		// settings.plist's useQRScannerInPeople shows the scan action
		assertTrue(shadowOf(list).clickMenuItem(R.id.action_qr_scan));
		org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());

		// a vCard with only a formatted name: the surname is what follows the first name
		String vcard = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Anna Annasson\r\nTEL:+4670111222\r\nEND:VCARD\r\n";
		shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", vcard).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		shadowOf(Looper.getMainLooper()).idle();

		g.resetAllFields();
		NameObject scanned = g.getAttenderFavoritesList("qr_scans").get(0);
		assertEquals("Annasson", scanned.getLastName());
		assertEquals("+4670111222", scanned.getPhone());
		List<String> texts = AppHost.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Anna Annasson"));
		// another card is kept beside it; the first card scanned again is kept once
		for (String card : new String[] { vcard.replace("Anna Annasson", "Bo Bengtsson"), vcard })
			scan(list, card);

		// an attendee's ticket code (AIM:<id>:AIM) adds that attendee of qr_objects.plist
		scan(list, "AIM:3:AIM");
		texts = AppHost.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Maria Holm"));
		// a code with no id after its prefix adds nobody
		scan(list, "AIM:x");
		// My event's scans
		Intent myScans = new Intent(list, AttendersListView.class).putExtra("listType", ListType.QR_SCANS).putExtra("Object", "qr_scans");
		assertEquals(Arrays.asList("Anna Annasson", "Bo Bengtsson", "Maria Holm"), names(AppHost.start(myScans)));
		// with external ids, the ticket code carries the attendee's external id
		g.getSL().setUseExternalNameObjectId(true);
		scan(list, "AIM:RS1001:AIM");
		texts = AppHost.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Anna Berg"));
	}

	@Test
	public void guestAndAuthorsAndModeratorsTilesFilterTheSpeakers() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 60000);
		Global g = (Global) home.getApplication();
		// Johan Ek, a guest speaker, is only a co-author (of the casting workshop)
		g.homeButtonOnClick(new Pushable("Guests", "PEOPLE_GUEST", "", ""), home, null);
		assertEquals(Arrays.asList("Johan Ek"), names(AppHost.start(shadowOf(home).getNextStartedActivity())));
		g.homeButtonOnClick(new Pushable("Speakers", "PEOPLE_AUTHOR_SCHEDULE", "", ""), home, null);
		Activity list = AppHost.start(shadowOf(home).getNextStartedActivity());
		assertEquals(Arrays.asList("Anna Berg", "Erik Lund", "Maria Holm"), names(list));
		// a search keeps to the list's speakers
		list.startActivity(new Intent(Intent.ACTION_SEARCH).setComponent(list.getComponentName())
				.putExtra(android.app.SearchManager.QUERY, "e"));
		assertEquals(Arrays.asList("Anna Berg", "Erik Lund", "Maria Holm"), names(AppHost.start(shadowOf(list).getNextStartedActivity())));
	}
}
