/*
 * Robolectric tests for the My event hub and the screens it opens: favourites lists, notes,
 * photos, documents and the conference report. A StandInServer, started once per class on ports 80
 * and 443 over a temporary folder, answers the app's network calls and records what is posted to
 * it. Tests set up state through Global, such as stars, notes and a scanned card, or through the
 * screens themselves. They then open rows via openMyEvent and clickRow and check the intents and
 * screens that result. Keeping data across a restart is checked by calling Global.resetAllFields
 * and reading the data back. ActivityController objects from controller() let a test pause, stop
 * or destroy a screen the way a user leaving it would.
 */
package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.PdfFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.myDocuments.MyDocumentsListView;
import com.aldadex.general.myEventView.ConferenceReport;
import com.aldadex.general.myEventView.MyEventListView;
import com.aldadex.general.noteView.FavoriteNotesListView;
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.pdfViewer.PdfViewer;
import com.aldadex.general.photo.Photo;
import com.aldadex.general.photo.PhotoListView;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.drarerio.sof2018.standin.StandInServer;
import com.etsy.android.grid.StaggeredGridView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * My event: the hub from the home tile, notes, photos, documents and the conference report.
 */
@RunWith(RobolectricTestRunner.class)
public class MyEventTest {

	/**
	 * This server is shared by every test in the class and is closed once in stopServer. Its
	 * endpoints record posts per servlet, so counts add up across tests in the same run.
	 */
	private static StandInServer server;
	/**
	 * The temporary root that the server serves from. It is deleted after the class finishes.
	 */
	private static Path data;

	/** The servlets, and the slides of event 104 on the documents host. */
	@BeforeClass
	public static void startServer() throws Exception {
		data = Files.createTempDirectory("standin");
		// The folder path under www/ names the host and the path that the event's document link
		// points to.
		Path documents = Files.createDirectories(data.resolve("www/www.files.example/servers/sof2018/documents"));
		Files.write(documents.resolve("meniscus_repair.pdf"), "%PDF-1.4\n%%EOF\n".getBytes("UTF-8"));
		// Ports 80 and 443 are used so that both http and https URLs from the app reach this
		// server.
		server = StandInServer.start(data, 80, 443);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
		// The server is closed before its folder is deleted, so no request can read files while
		// they are being removed.
		AppHost.deleteAll(data);
	}

	@Test
	public void myEventTileListsTheRowsAndEachRowOpensItsScreenWithWhatWasStarred() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		// what the event, speaker and exhibitor stars and the scanner's result (a card) leave
		app.addOrDeletePdfToFavorites(app.getEventWithId(104), app.getProjectName());
		app.addOrDeleteNameObjectToAuthorFavorites(2);
		app.addOrDeleteExhibitorToExhibitorFavorites(app.getExhibitorWithId("2"));
		// A vCard with RESULT_OK is fed to the scan handler as the scanner would return it, which
		// adds Johan Ek to the scans.
		app.handleQRScan(Activity.RESULT_OK, "BEGIN:VCARD\nVERSION:3.0\nN:Ek;Johan\nFN:Johan Ek\nEND:VCARD", home, app.getProjectName());

		MyEventListView myEvent = openMyEvent();
		ListView list = (ListView) myEvent.findViewById(R.id.list);
		// The adapter's getView is called for each position, not only the visible children, so
		// rows off screen are counted too.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
		assertEquals(Arrays.asList("My program", "My abstracts", "My speakers", "My exhibitors", "My scans", "My notes",
				"General note", "My photos", "My documents", "Conference report"), titles);

		// Each entry holds the row text, the activity class it must start, the expected listType
		// extra (null when none is sent), and a text the started screen must show (null to skip
		// launching it).
		Object[][] opens = {
				{ "My program", ProgramListView.class, ListType.SCHEDULE_FAVORITES, "Meniscus repair" },
				{ "My abstracts", AbstractListView.class, ListType.ABSTRACTS_FAVORITES, "Meniscus repair" },
				{ "My speakers", AuthorListView.class, ListType.AUTHORS_FAVORITES, "Erik Lund" },
				{ "My exhibitors", ExhibitorListView.class, ListType.EXHIBITORS_FAVORITES, "OrthoCare" },
				{ "My scans", AttendersListView.class, ListType.QR_SCANS, "Johan Ek" },
				{ "My notes", FavoriteNotesListView.class, null, "General note" },
				{ "General note", NoteView.class, null, "General note" },
				{ "My photos", PhotoListView.class, null, null },
				{ "My documents", MyDocumentsListView.class, null, null },
				{ "Conference report", ConferenceReport.class, null, null } };
		for (Object[] o : opens) {
			Intent started = clickRow(myEvent, (String) o[0]);
			// The row text is passed as the assertion message so that a failure names the row.
			assertEquals((String) o[0], ((Class<?>) o[1]).getName(), started.getComponent().getClassName());
			assertEquals((String) o[0], o[2], started.getSerializableExtra("listType"));
			if (o[3] != null) {
				// The started screen is launched, and every text in its decor view is gathered to
				// look for the starred item.
				List<String> texts = AppHost.texts(AppHost.start(started).getWindow().getDecorView());
				assertTrue(o[0] + " " + texts, texts.toString().contains((String) o[3]));
			}
		}
	}

	/** Starts the app and opens My event from its home tile. */
	@Test
	public void generalNoteIsWrittenKeptAfterRestartListedAndEmptiedAway() throws Exception {
		// Opens the General note from My event with a controller, so the screen can be left
		// through pause, stop and destroy later.
		ActivityController<NoteView> note = controller(clickRow(openMyEvent(), "General note"));
		EditText text = (EditText) note.get().findViewById(R.id.presentation_and_note_text);
		assertEquals("", text.getText().toString());
		text.setText("Ask about the knee data");
		// Leaving the screen in lifecycle order is what gets the typed text stored.
		note.pause().stop().destroy();

		Global app = (Global) RuntimeEnvironment.getApplication();
		// resetAllFields drops the in-memory data, so the list below must come from what was
		// stored and not from fields still in memory.
		app.resetAllFields();
		FavoriteNotesListView notes = (FavoriteNotesListView) openRow("My notes");
		ListView list = (ListView) notes.findViewById(R.id.favorite_notes_list_view_list);
		// The first row holds the note's title followed by its text.
		assertEquals(Arrays.asList("General note", "Ask about the knee data"), AppHost.texts(list.getChildAt(0)));

		// the listed note opens with its text; emptying it deletes it from notes.txt
		shadowOf(list).performItemClick(0);
		// The started NoteView is taken from the notes list and driven by a controller, so pause
		// alone can be sent.
		note = controller(shadowOf(notes).getNextStartedActivity());
		text = (EditText) note.get().findViewById(R.id.presentation_and_note_text);
		assertEquals("Ask about the knee data", text.getText().toString());
		text.setText("");
		note.pause();
		app.resetAllFields();
		// After the text is emptied and the app is reloaded, one note entry remains and its text
		// is empty.
		assertEquals(1, app.getNoteList().size());
		assertEquals("", app.getNoteList().get(0).getNoteText());
	}

	@Test
	public void notesOnExhibitorSpeakerAndEventsAreKeptAndListedGeneralEventsSpeakersExhibitors() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		// Notes are written on four screens: exhibitor 3, speaker 2, and events 101 and 106, each
		// through its Note tab.
		writeOnNotePage(new Intent(home, ExhibitorSlideView.class).putExtra("eo", app.getExhibitorWithId("3")), "Ask for a demo");
		writeOnNotePage(new Intent(home, AuthorSlideView.class).putExtra("no", app.getNameObject(2)), "Send him the slides");
		writeOnNotePage(new Intent(home, AbstractSlideView.class).putExtra("pdf", app.getEventWithId(101)), "Good start");
		writeOnNotePage(new Intent(home, AbstractSlideView.class).putExtra("pdf", app.getEventWithId(106)), "Summary");

		app.resetAllFields();
		FavoriteNotesListView notes = (FavoriteNotesListView) openRow("My notes");
		// The asserted order is the general note, then events, then speakers, then exhibitors.
		// Each title is followed by its note's text, and within events the entry for event 106
		// comes before the one for event 101.
		assertEquals(Arrays.asList("General note", "Closing lecture", "Summary", "Opening lecture", "Good start",
				"Erik Lund", "Send him the slides", "BoneLab", "Ask for a demo"),
				AppHost.texts(notes.findViewById(R.id.favorite_notes_list_view_list)));
	}

	/** Opens the screen, goes to its Note tab, writes the text and leaves. */
	static void writeOnNotePage(Intent intent, String text) throws Exception {
		ActivityController<AppCompatActivity> page = controller(intent);
		ActionBar bar = page.get().getSupportActionBar();
		// The tab is found by the text in its custom view, since its position differs from screen
		// to screen.
		for (int i = 0; i < bar.getTabCount(); i++)
			if (AppHost.texts(bar.getTabAt(i).getCustomView()).contains(page.get().getString(R.string.slide_abstract_note)))
				bar.selectTab(bar.getTabAt(i));
		// Selecting a tab swaps fragments through queued work, so the looper is idled before the
		// note field is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) page.get().findViewById(R.id.presentation_and_note_text)).setText(text);
		page.pause().stop().destroy();
	}

	@Test
	public void photoFromTheCameraIsAddedToMyPhotosAndKept() throws Exception {
		// FileProvider keeps the roots it read in a static cache, which in this JVM can still hold an earlier test's folders
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// the camera is a device: an app answering ACTION_IMAGE_CAPTURE, writing into the given uri
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		// A camera activity is registered together with an ACTION_IMAGE_CAPTURE filter in the
		// default category, so the capture intent resolves to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);

		PhotoListView photos = (PhotoListView) openRow("My photos");
		StaggeredGridView grid = (StaggeredGridView) photos.findViewById(R.id.photos_list_grid_view);
		assertEquals(0, grid.getAdapter().getCount());

		// a cancelled capture adds nothing
		shadowOf(photos).clickMenuItem(R.id.action_take_photo);
		// A RESULT_CANCELED with no data must leave the grid empty.
		shadowOf(photos).receiveResult(cameraStarted(photos).intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, grid.getAdapter().getCount());

		shadowOf(photos).clickMenuItem(R.id.action_take_photo);
		Intent shot = cameraStarted(photos).intent;
		// the app's FileProvider names the file in its "pictures" path (Pictures/ of the app's external files)
		Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output Uri is checked to belong to the app's provider authority and its "pictures"
		// path, which the next line relies on to place the file.
		assertEquals("com.drarerio.sof2018.provider", output.getAuthority());
		assertEquals("pictures", output.getPathSegments().get(0));
		// The test writes the photo itself, into the file the Uri names, because no camera runs.
		Files.write(new File(photos.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(),
				new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		shadowOf(photos).receiveResult(shot, Activity.RESULT_OK, null);
		// After RESULT_OK, the grid holds one photo whose path points to an existing file.
		assertEquals(1, grid.getAdapter().getCount());
		String path = ((Photo) grid.getAdapter().getItem(0)).getPath();
		assertTrue(new File(path).isFile());

		// kept: a new My photos screen shows it, and a tap shows it full screen
		photos = (PhotoListView) AppHost.start(new Intent(photos, PhotoListView.class));
		grid = (StaggeredGridView) photos.findViewById(R.id.photos_list_grid_view);
		assertEquals(path, ((Photo) grid.getAdapter().getItem(0)).getPath());
		// performItemClick is called with a null view at position 0, which is enough to fire the
		// grid's item listener.
		grid.performItemClick(null, 0, 0);
		Intent full = shadowOf(photos).getNextStartedActivity();
		assertEquals(FullScreenImage.class.getName(), full.getComponent().getClassName());
		assertEquals(path, full.getStringExtra(FullScreenImage.IMAGE_PATH_FULL));
	}

	@Test
	public void conferenceReportShowsStarsAndNotesAndIsSentToTheServer() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		// the stars the program, speaker and exhibitor pages set
		app.addOrDeletePdfToFavorites(app.getEventWithId(102), app.getProjectName());
		app.addOrDeleteNameObjectToAuthorFavorites(1);
		app.addOrDeleteExhibitorToExhibitorFavorites(app.getExhibitorWithId("1"));
		// a note written on the event's note page
		ActivityController<AbstractSlideView> event = controller(new Intent(home, AbstractSlideView.class)
				.putExtra("pdf", app.getEventWithId(104)).putExtra(AbstractSlideView.PRE_SELECT_PAGE, AbstractSlideView.PAGE_NOTE));
		((EditText) event.get().findViewById(R.id.presentation_and_note_text)).setText("Ask about the repair data");
		// Pausing the event screen stores the note, so the report built next can include it.
		event.pause();

		ConferenceReport report = (ConferenceReport) openRow("Conference report");
		File file = app.getFile("conference_report.html");
		assertEquals("file://" + file.getAbsolutePath(), shadowOf((WebView) report.findViewById(R.id.cr_webview)).getLastLoadedUrl());
		String html = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Each assertion looks for one table row in the HTML: the starred session, the exhibitor,
		// the speaker's first and last name, and the note with its event.
		assertTrue(html.contains("<tr><td>BLOCK</td><td></td><td>Knee session</td>"));
		assertTrue(html.contains("<tr><td>MedTech AB</td>"));
		assertTrue(html.contains("<tr><td>Anna</td><td>Berg</td></tr>"));
		assertTrue(html.contains("<tr><td>Program/ Abstract</td><td>Meniscus repair</td><td>Ask about the repair data</td></tr>"));

		// mailed: the servlet refuses a wrong address, then keeps the report
		sendReport(report, "anna-at-example");
		assertEquals(report.getString(R.string.send_conference_report_invalid_email), ShadowToast.getTextOfLatestToast());
		MaterialDialog dialog = sendReport(report, "anna@example.org");
		assertEquals(report.getString(R.string.send_conference_report_successful), ShadowToast.getTextOfLatestToast());
		// Only the valid send reaches the servlet, so exactly one post is recorded. It holds the
		// address, the project, the starred ids and a map from event id to note.
		List<Map<String, String>> kept = server.endpoints.posted("ConferenceReportServlet");
		assertEquals(1, kept.size());
		assertEquals("anna@example.org", kept.get(0).get("mail"));
		assertEquals("sof2018", kept.get(0).get("project"));
		assertEquals("[102]", kept.get(0).get("favorited_schedule_events"));
		assertEquals("[1]", kept.get(0).get("favorited_authors"));
		assertEquals("[\"1\"]", kept.get(0).get("favorited_exhibitors"));
		assertEquals("{\"104\":\"Ask about the repair data\"}", kept.get(0).get("notes_schedule"));
		// the address is offered again next time
		shadowOf(report).clickMenuItem(R.id.action_mail);
		// The mail dialog opens again filled with the last address used.
		assertEquals("anna@example.org", ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().getText().toString());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void documentDownloadedOnAnEventIsInMyDocumentsOpensInTheViewerAndShowsBesideTheNote() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		AbstractSlideView event = (AbstractSlideView) AppHost.start(new Intent(home, AbstractSlideView.class)
				.putExtra("pdf", app.getEventWithId(104)).putExtra(AbstractSlideView.PRE_SELECT_PAGE, AbstractSlideView.PAGE_DOCUMENTS));
		// Stays null unless a DocumentsFragment is attached; the first slide row is then clicked
		// to start the download.
		ListView slides = null;
		for (Fragment f : event.getSupportFragmentManager().getFragments())
			if (f instanceof DocumentsFragment)
				slides = (ListView) f.getView().findViewById(R.id.slide_general_options_list);
		slides.getAdapter().getView(0, null, slides).performClick();
		// The download runs off the main thread, so the loop sleeps in 20 ms steps and idles the
		// looper until the document is listed or 10 seconds pass.
		long deadline = System.currentTimeMillis() + 10000;
		while (app.getMyDocumentsList().isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// on a large screen the event's note page shows the stored presentation beside the note
		event = (AbstractSlideView) AppHost.start(new Intent(home, AbstractSlideView.class)
				.putExtra("pdf", app.getEventWithId(104)).putExtra(AbstractSlideView.PRE_SELECT_PAGE, AbstractSlideView.PAGE_NOTE));
		assertEquals(View.VISIBLE, event.findViewById(R.id.presentation_and_note_presentation).getVisibility());
		// Starts from the first fragment, then takes the child fragment in the presentation slot
		// of PresentationAndNoteView.
		Fragment shown = event.getSupportFragmentManager().getFragments().get(0);
		for (Fragment f : event.getSupportFragmentManager().getFragments())
			if (f instanceof PresentationAndNoteView)
				shown = f.getChildFragmentManager().findFragmentById(R.id.presentation_and_note_presentation);
		// The PDF fragment's argument is the document's path on the server, not a local file.
		assertEquals("/documents/meniscus_repair.pdf", shown.getArguments().getString(PdfFragment.PDF_FILE_NAME));

		MyDocumentsListView documents = (MyDocumentsListView) openRow("My documents");
		ListView list = (ListView) documents.findViewById(R.id.list);
		assertEquals(Arrays.asList("Meniscus repair slides"), AppHost.texts(list));
		shadowOf(list).performItemClick(0);
		Intent viewer = shadowOf(documents).getNextStartedActivity();
		assertEquals(PdfViewer.class.getName(), viewer.getComponent().getClassName());
		File file = new File(viewer.getStringExtra("PDF_FILE_PATH"));
		// The file the viewer gets holds exactly the bytes that were served.
		assertEquals("%PDF-1.4\n%%EOF\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// a document whose file is gone is not opened
		assertTrue(file.delete());
		shadowOf(list).performItemClick(0);
		// With the file deleted, a tap starts nothing and shows the file_missing toast instead.
		assertEquals(null, shadowOf(documents).getNextStartedActivity());
		assertEquals(documents.getString(R.string.file_missing), ShadowToast.getTextOfLatestToast());
	}

	/** Mails the report to the address through the screen's dialog and waits for the server's answer. */
	static MaterialDialog sendReport(ConferenceReport report, String address) throws Exception {
		// Clears earlier toasts, so the latest toast after the click comes from this send.
		ShadowToast.reset();
		shadowOf(report).clickMenuItem(R.id.action_mail);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		dialog.getInputEditText().setText(address);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		String sending = report.getString(R.string.send_conference_report_sending);
		long deadline = System.currentTimeMillis() + 10000;
		// While the latest toast is still the sending text, the loop keeps idling the looper. It
		// stops when another toast appears or after 10 seconds.
		while (sending.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return dialog;
	}

	/** Starts the app and opens My event from its home tile. */
	static MyEventListView openMyEvent() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		AppStartTest.tileWithText(home, "My event").performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		// The tile must start MyEventListView. The intent is then launched, since Robolectric only
		// records started activities.
		assertEquals(MyEventListView.class.getName(), started.getComponent().getClassName());
		return (MyEventListView) AppHost.start(started);
	}

	/** Clicks the My event row with that text, as the user does, and gives the intent it starts. */
	static Intent clickRow(MyEventListView myEvent, String text) {
		ListView list = (ListView) myEvent.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView builds a fresh row for each position, and its click is assumed to reach the
			// same handler as a tap in the list.
			View row = list.getAdapter().getView(i, null, list);
			if (AppHost.texts(row).contains(text)) {
				// performClick returns false when the row has no click listener, so an inactive
				// row fails here.
				assertTrue(row.performClick());
				shadowOf(Looper.getMainLooper()).idle();
				return shadowOf(myEvent).getNextStartedActivity();
			}
		}
		// Thrown when no row contains the text, which makes a renamed row fail clearly.
		throw new AssertionError("no row " + text);
	}

	static Activity openRow(String text) throws Exception {
		// Opens My event again for each call, clicks the row and launches the screen that it
		// starts.
		return AppHost.start(clickRow(openMyEvent(), text));
	}

	/** The capture the screen asked the camera for (the started-for-result list also holds the app's other starts). */
	static ShadowActivity.IntentForResult cameraStarted(Activity activity) {
		// Takes for-result intents from the queue until the capture appears; the others are
		// dropped, and an empty queue ends in an AssertionError.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; )
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction()))
				return r;
		throw new AssertionError("no camera started");
	}

	/** Starts the screen the intent names and keeps its controller, to pause or stop it as the user leaves. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> controller(Intent intent) throws Exception {
		// The activity class is loaded from the intent's component name; setup takes the activity
		// through create, start and resume before the looper is idled.
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}
}
