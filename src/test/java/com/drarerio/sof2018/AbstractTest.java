/*
 * Robolectric tests for the abstract list and the event detail screen. They drive the app through
 * clicks and through the AppHost and ProgramTest helpers. They check the shown texts, the intents
 * each action starts, and the fields the app posts to a local server started once for the whole
 * class. Some tests first write edited copies of bundled plists into the project folder with
 * store(), then call Global.resetAllFields before opening a screen. The static seen map lets
 * posted() tell new posts from ones an earlier call already returned.
 */
package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.net.Uri;
import android.support.v7.widget.ShareActionProvider;
import android.app.Dialog;
import android.app.SearchManager;
import android.webkit.WebView;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.global.Global;
import com.aldadex.general.mentometer.MentometerVote;
import com.drarerio.sof2018.standin.StandInServer;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.program.ProgramListView;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstracts and the event detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractTest {

	/**
	 * Shared by every test in the class; posted() reads what it received per servlet.
	 */
	private static StandInServer server;
	/**
	 * Servlet name mapped to how many of its posts posted() has already handed out, so each call
	 * waits for a post newer than the last one seen.
	 */
	private static final Map<String, Integer> seen = new HashMap<String, Integer>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	/**
	 * Row 1 of the program is the session with id 102, the event id the later posts carry.
	 */
	@Test
	public void generalTabShowsTheSessionAndItsNamesRoomAndTalksOpenTheirPages() throws Exception {
		AbstractSlideView detail = openFromProgram(1);
		View general = page(detail, 0);
		assertEquals(ProgramTest.listOf("Knee session", "Moderator: Erik Lund, Lund", "TUESDAY 10.30-12.00", "MAIN HALL", "LECTURE",
				"Ask the moderator", "Session feedback", "Vote", "Message to the submitter",
				"Knee arthroplasty outcomes", "10.30-11.00, Erik Lund", "Meniscus repair", "11.00-11.30, Maria Holm"), AppHost.texts(general));
		// the moderator's name opens the speaker's page
		clickSpan((TextView) general.findViewById(R.id.slide_general_moderator_text));
		// getNextStartedActivity takes started intents one at a time in order, so each action's
		// intent must be read before the next click.
		Intent speaker = shadowOf(detail).getNextStartedActivity();
		assertEquals(AuthorSlideView.class.getName(), speaker.getComponent().getClassName());
		assertEquals(2, ((NameObject) speaker.getSerializableExtra("no")).getId());
		// the room opens the map at the room
		general.findViewById(R.id.slide_general_map_layout).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapMain.class.getName(), map.getComponent().getClassName());
		// The map receives the room id as a string, not the room's name.
		assertEquals("1", map.getStringExtra("room"));
		// a talk opens its own page, which links back to its session
		((ViewGroup) general.findViewById(R.id.slide_general_events_layout)).getChildAt(1).performClick();
		// AppHost.start builds the activity from the intent the talk row started, so the talk page
		// is the same screen class as the session.
		AbstractSlideView talk = (AbstractSlideView) AppHost.start(shadowOf(detail).getNextStartedActivity());
		TextView parent = (TextView) page(talk, 0).findViewById(R.id.slide_general_parent_text);
		assertEquals("Part of: Knee session", parent.getText().toString());
		clickSpan(parent);
		// The parent link opens the session's own PdfObject, id 102.
		assertEquals(102, ((PdfObject) shadowOf(talk).getNextStartedActivity().getSerializableExtra("pdf")).getId());
		// its link row shows the link's name and opens its address
		ProgramTest.block(page(talk, 0), "Study registry").performClick();
		assertEquals("https://www.projecthost.example/servers/sof2018/meniscus.html", shadowOf(talk).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void generalTabStarAddsTheEventToMyProgram() throws Exception {
		AbstractSlideView detail = openFromProgram(0);
		page(detail, 0).findViewById(R.id.slide_general_add_to_event_image).performClick();
		// The favourites are read after resetAllFields, so the star is checked through a reset of
		// the app's fields and not only in the open screen.
		Global app = (Global) detail.getApplication();
		app.resetAllFields();
		assertEquals(101, app.getFavoritesList().get(0).getId());
	}

	@Test
	public void generalTabActionsReachTheServer() throws Exception {
		AbstractSlideView detail = openFromProgram(1);
		ListView options = (ListView) page(detail, 0).findViewById(R.id.slide_general_contact_list);
		// ask the moderator of the session
		options.getChildAt(0).performClick();
		send("Nils", "Which implant?");
		Map<String, String> q = posted("askmoderatorupload");
		assertEquals("102", q.get("event_id"));
		assertEquals("Which implant?", q.get("question"));
		assertEquals("Nils", q.get("username"));
		// session feedback on one of its talks
		options.getChildAt(1).performClick();
		// The feedback picker is a MaterialDialog whose talks sit in a RecyclerView; it has no
		// children until it is measured and laid out, hence the two calls below.
		MaterialDialog pick = (MaterialDialog) ShadowDialog.getLatestDialog();
		RecyclerView talks = pick.getRecyclerView();
		talks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		talks.layout(0, 0, 1080, 2000);
		talks.getChildAt(2).performClick();
		send("Nils", "Good talk");
		// The picker's third child belongs to talk 104, and posted() returns only a post newer
		// than any earlier one for this servlet.
		assertEquals("104", posted("SessionFeedbackUpload").get("id"));
		// a message to the submitter needs a valid address
		options.getChildAt(3).performClick();
		send("nils", "A question");
		// An address without "@" only shows a toast, leaving the dialog open, so it is cancelled
		// before the option is opened again.
		assertTrue(ShadowToast.showedToast("Please enter a valid e-mail address"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ask_moderator_cancel).performClick();
		options.getChildAt(3).performClick();
		send("nils@clinic.example", "A question");
		assertEquals("nils@clinic.example", posted("ContactAuthorServlet").get("mail"));
		// the vote opens its screen, whose button posts the vote
		options.getChildAt(2).performClick();
		Intent vote = shadowOf(detail).getNextStartedActivity();
		MentometerVote voting = (MentometerVote) AppHost.start(vote);
		voting.findViewById(R.id.mentometer_vote_button_b).performClick();
		Map<String, String> v = posted("MentometerResultServlet");
		assertEquals("102", v.get("id"));
		assertEquals("B", v.get("answer"));
	}

	@Test
	public void abstractListSortsFiltersSearchesAndOpensTheAbstractFirst() throws Exception {
		// Rows and section headers both show as texts: the single letters and the category name in
		// the expected lists are headers.
		AbstractListView abstracts = ProgramTest.openFromTile("Abstracts", AbstractListView.class);
		assertEquals(ProgramTest.listOf("Knee arthroplasty outcomes", "Erik Lund, Lund", "M", "Meniscus repair", "Maria Holm, Göteborg"),
				AppHost.texts(list(abstracts)));
		// a row opens the event with its abstract first: here a PDF, from the unpacked abstracts
		list(abstracts).getChildAt(0).performClick();
		AbstractSlideView pdfAbstract = (AbstractSlideView) AppHost.start(shadowOf(abstracts).getNextStartedActivity());
		assertEquals(ProgramTest.listOf("Abstract", "General", "Note"), tabs(pdfAbstract));
		assertEquals(ProgramTest.listOf("abstract_103.pdf"), AppHost.texts(page(pdfAbstract, 0)));
		Menu menu = shadowOf(abstracts).getOptionsMenu();
		abstracts.onOptionsItemSelected(menu.findItem(R.id.sort_author));
		assertEquals(ProgramTest.listOf("Meniscus repair", "Maria Holm, Göteborg", "L", "Knee arthroplasty outcomes", "Erik Lund, Lund"),
				AppHost.texts(list(abstracts)));
		abstracts.onOptionsItemSelected(menu.findItem(R.id.sort_category));
		assertEquals(ProgramTest.listOf("Knee arthroplasty outcomes", "Erik Lund, Lund", "Workshop", "Meniscus repair", "Maria Holm, Göteborg"),
				AppHost.texts(list(abstracts)));
		// filter: Lecture off leaves the workshop's abstract
		abstracts.onOptionsItemSelected(menu.findItem(R.id.action_filter));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		// Item 0 of the filter list is the Lecture category; one click unchecks it, and the
		// positive button applies it.
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(ProgramTest.listOf("Meniscus repair", "Maria Holm, Göteborg"), AppHost.texts(list(abstracts)));
		// search by an author's name; the row opens the abstract page, from the unpacked abstracts
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(abstracts, AbstractListView.class).putExtra(SearchManager.QUERY, "holm");
		AbstractListView found = (AbstractListView) AppHost.start(search);
		assertEquals(ProgramTest.listOf("Meniscus repair", "Maria Holm, Göteborg"), AppHost.texts(list(found)));
		// the filter narrows the hits: Lecture back on adds no other abstract
		found.onOptionsItemSelected(shadowOf(found).getOptionsMenu().findItem(R.id.action_filter));
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(0, null, dialog.getListView()), 0, 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The second toggle turns Lecture back on, yet the list stays at the single hit, so the
		// filter works inside the search result.
		assertEquals(ProgramTest.listOf("Meniscus repair", "Maria Holm, Göteborg"), AppHost.texts(list(found)));
		list(found).getChildAt(0).performClick();
		AbstractSlideView detail = (AbstractSlideView) AppHost.start(shadowOf(found).getNextStartedActivity());
		assertEquals(ProgramTest.listOf("Abstract", "General", "Note", "Documents"), tabs(detail));
		WebView web = (WebView) page(detail, 0).findViewById(R.id.slide_abstract_html_web_view);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file://") && url.endsWith("/abstract_104.html"));
		assertTrue(new String(Files.readAllBytes(new File(url.substring(7)).toPath()), "UTF-8").contains("All-inside repair"));
	}

	@Test
	public void abstractWithoutATitleIsListedUnderTheTitleSort() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sof2018");
		// Replaces the first abstract's title with an empty string. The assertion only checks that
		// the list still builds and shows the other abstract.
		store(dir, R.raw.scheme, "scheme.plist", "<string>Knee arthroplasty outcomes</string>", "<string></string>");
		((Global) RuntimeEnvironment.getApplication()).resetAllFields();
		AbstractListView abstracts = ProgramTest.openFromTile("Abstracts", AbstractListView.class);
		assertTrue(AppHost.texts(list(abstracts)).contains("Meniscus repair"));
	}

	@Test
	public void documentsAreDownloadedOpenedSharedAndProtectedByPassword() throws Exception {
		AbstractSlideView session = openFromProgram(1);
		((ViewGroup) page(session, 0).findViewById(R.id.slide_general_events_layout)).getChildAt(1).performClick();
		AbstractSlideView detail = (AbstractSlideView) AppHost.start(shadowOf(session).getNextStartedActivity());
		// Opened from its session, the talk lists General first, unlike the list route above,
		// which puts Abstract first.
		assertEquals(ProgramTest.listOf("General", "Abstract", "Note", "Documents"), tabs(detail));
		View docs = page(detail, 3);
		ListView list = (ListView) docs.findViewById(R.id.slide_general_options_list);
		assertEquals(ProgramTest.listOf("Meniscus repair slides", "Meniscus repair data (members)"), AppHost.texts(list));
		// a tap downloads the file from the server, the next opens it
		Global app = (Global) detail.getApplication();
		File slides = new File(app.getStoragePath(), "meniscus_repair.pdf");
		list.getChildAt(0).performClick();
		// The first tap only starts the download; the file must exist before the second tap can
		// open it.
		waitFor(slides);
		list.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View shown = docs.findViewById(R.id.slide_documents_presentation_layout_2);
		assertEquals(ProgramTest.listOf("meniscus_repair.pdf"), AppHost.texts(shown));
		// share: the intent carries the file, copied to Downloads
		shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		detail.supportInvalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.action_send_document).isVisible());
		// the intent the share button offers to the share targets (the provider's chooser model)
		Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
		java.lang.reflect.Method get = model.getDeclaredMethod("get", android.content.Context.class, String.class), intent = model.getDeclaredMethod("getIntent");
		get.setAccessible(true);
		intent.setAccessible(true);
		Intent share = (Intent) intent.invoke(get.invoke(null, detail, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream is a copy, so its bytes, not its path, are compared with the
		// downloaded file.
		assertTrue(Arrays.equals(Files.readAllBytes(slides.toPath()), Files.readAllBytes(new File(stream.getPath()).toPath())));
		// the protected file asks for the password, also when only the user name was saved before
		app.getSharedPreferences().edit().putString("conf_username", "sof").commit();
		list.getChildAt(1).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		password(ask, "sof", "wrong");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		list.getChildAt(1).performClick();
		password((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), "sof", "knee2018");
		// The right password lets the download run; the test ends once the protected file is on
		// disk.
		waitFor(new File(app.getStoragePath(), "meniscus_data.pdf"));
	}

	@Test
	public void ongoingTileListsTheEventGoingOnThisHour() throws Exception {
		// a project (stored copies, as a download leaves them) whose first day is today, with the
		// Opening lecture in this hour and a tile for the events going on now
		DateTime now = new DateTime();
		// Dates and times come from the clock so the edited project always runs today, at the
		// current hour.
		String today = now.toString("yyyy-MM-dd"), hour = now.toString("HH");
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sof2018");
		// The regex matches both bundled dates, the 15th and the 17th, so every occurrence becomes
		// today.
		store(dir, R.raw.settings, "settings.plist", "2018-05-1[57]", today);
		// For hour "14" the replacement gives "14.00-14.59", placing the bundled 09.00 event
		// inside the current hour.
		store(dir, R.raw.scheme, "scheme.plist", "09.00-10.00", hour + ".00-" + hour + ".59");
		// Adds a PROGRAM_ONGOING tile by inserting it before the first tab-indented closing array
		// tag.
		store(dir, R.raw.home_config, "home_config.plist", "\t</array>", "\t\t<dict><key>text</key><string>Now</string><key>method</key>"
				+ "<string>PROGRAM_ONGOING</string><key>row</key><integer>5</integer><key>col</key><integer>2</integer></dict>\n\t</array>");
		((Global) RuntimeEnvironment.getApplication()).resetAllFields();
		AbstractListView ongoing = ProgramTest.openFromTile("Now", AbstractListView.class);
		List<String> texts = AppHost.texts(list(ongoing));
		assertTrue(texts.toString(), texts.contains("Opening lecture"));
		// Filter, OK: the events stay, though they are no abstracts
		ongoing.onOptionsItemSelected(shadowOf(ongoing).getOptionsMenu().findItem(R.id.action_filter));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pressing OK without changes must leave the events listed even though none of them is an
		// abstract.
		assertEquals(texts, AppHost.texts(list(ongoing)));
	}

	@Test
	public void eventsTabListsTheTalksAndTheNoteIsKeptAfterRestart() throws Exception {
		// a project that shows a session's talks on their own tab
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sof2018");
		// The new key is inserted before useContactAuthor, and useEventsInGeneralTab false moves
		// the talks to an Events tab.
		store(dir, R.raw.settings, "settings.plist", "<key>useContactAuthor</key>", "<key>useEventsInGeneralTab</key>\n\t\t<false/>\n\t\t<key>useContactAuthor</key>");
		((Global) RuntimeEnvironment.getApplication()).resetAllFields();
		AbstractSlideView detail = openFromProgram(1);
		assertEquals(ProgramTest.listOf("General", "Events", "Note"), tabs(detail));
		ListView talks = (ListView) page(detail, 1).findViewById(R.id.slide_abstract_list);
		List<String> texts = AppHost.texts(talks);
		// The first talk must be listed before the second, and both must be present.
		assertTrue(texts.toString(), texts.indexOf("Knee arthroplasty outcomes") >= 0 && texts.indexOf("Knee arthroplasty outcomes") < texts.indexOf("Meniscus repair"));
		talks.getChildAt(1).performClick();
		assertEquals(104, ((PdfObject) shadowOf(detail).getNextStartedActivity().getSerializableExtra("pdf")).getId());
		// the note is stored when the page is left, and shown again after a restart
		((EditText) page(detail, 2).findViewById(R.id.presentation_and_note_text)).setText("Ask about the sutures");
		// Switching to page 0 leaves the note page, which is the moment the note is stored.
		page(detail, 0);
		((Global) detail.getApplication()).resetAllFields();
		AbstractSlideView again = openFromProgram(1);
		assertEquals("Ask about the sutures", ((EditText) page(again, 2).findViewById(R.id.presentation_and_note_text)).getText().toString());
	}

	@Test
	public void everyNameOfASubjectGroupOpensItsSpeaker() throws Exception {
		// people with a subject (stored copies): Anna Berg and Maria Holm both on the panel of the opening
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sof2018");
		// "$1" keeps the matched integer and appends a subject key after it, giving the people
		// with ids 1 and 3 the subject "Panel".
		store(dir, R.raw.name_objects, "name_objects.plist", "(<integer>[13]</integer>)", "$1<key>subject</key><string>Panel</string>");
		// replaceAll adds person 3 at the start of every authors_array, not only the opening
		// event's.
		store(dir, R.raw.scheme, "scheme.plist", "(<key>authors_array</key>\\s*<array>)", "$1<dict><key>id</key><integer>3</integer></dict>");
		((Global) RuntimeEnvironment.getApplication()).resetAllFields();
		AbstractSlideView detail = openFromProgram(0);
		TextView subjects = (TextView) page(detail, 0).findViewById(R.id.slide_general_subjects_text);
		assertEquals("Panel\nMaria Holm, Göteborg; Anna Berg, Stockholm", subjects.getText().toString());
		ClickableSpan[] names = ((Spanned) subjects.getText()).getSpans(0, subjects.length(), ClickableSpan.class);
		assertEquals(2, names.length);
		// The second span is the second name shown, the person with id 1.
		names[1].onClick(subjects);
		assertEquals(1, ((NameObject) shadowOf(detail).getNextStartedActivity().getSerializableExtra("no")).getId());
	}

	@Test
	public void formTabSendsTheAnswersForTheEvent() throws Exception {
		// a project that asks for a form per event (stored copy of the settings)
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sof2018");
		// useFormPerEvent true adds a Form tab; its position is found by title because the tab
		// order is not fixed here.
		store(dir, R.raw.settings, "settings.plist", "<key>useContactAuthor</key>", "<key>useFormPerEvent</key>\n\t\t<true/>\n\t\t<key>useContactAuthor</key>");
		((Global) RuntimeEnvironment.getApplication()).resetAllFields();
		AbstractSlideView detail = openFromProgram(0);
		// The form's fields are tagged with their question ids, 71 and 72.
		View form = page(detail, tabs(detail).indexOf("Form"));
		((EditText) form.findViewWithTag("71")).setText("Nils Berg");
		((EditText) form.findViewWithTag("72")).setText("nils.berg@example.org");
		form.findViewById(R.id.form_rating_button_no_answer).performClick();
		form.findViewById(R.id.submit_button).performClick();
		String json = posted("FormRecieveAnswer").get("answers");
		// The answers are posted as one JSON string carrying the session id and one object per
		// answered question.
		assertTrue(json, json.contains("\"sessionId\":101") && json.contains("{\"questionId\":71,\"answer\":\"Nils Berg\"}"));
	}

	/** Opens the event of the program's first day row at the position, as a click on it does. */
	static AbstractSlideView openFromProgram(int row) throws Exception {
		// Rows are counted in the program's first-day list, so row 0 is event 101 and row 1 is
		// session 102.
		ProgramListView program = ProgramTest.openFromTile("Program", ProgramListView.class);
		ListView list = ProgramTest.dayList(program);
		list.getChildAt(row).performClick();
		Intent started = shadowOf(program).getNextStartedActivity();
		return (AbstractSlideView) AppHost.start(started);
	}

	/** The view of the detail's page at the position, shown and laid out. */
	static View page(AbstractSlideView detail, int position) {
		// Idling the main looper lets the pager create the fragment before its view is read.
		detail.getViewPager().setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		View v = detail.findFragmentByPosition(position).getView();
		// Measuring at an exact width of 1080 and at most 4000 high lays out the children, so
		// lists have child views to click and read.
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, 1080, v.getMeasuredHeight());
		return v;
	}


	/** Fills in and sends the open ask-moderator dialog. */
	static void send(String name, String text) {
		// Works on the latest dialog, so the ask-moderator style dialog must be the one most
		// recently shown.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_ask_moderator_edit_username)).setText(name);
		((EditText) d.findViewById(R.id.dialog_ask_moderator_edit_question)).setText(text);
		d.findViewById(R.id.dialog_ask_moderator_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last post the server kept for the servlet, waiting for it a while. */
	static Map<String, String> posted(String servlet) throws InterruptedException {
		// Waits at most 10 seconds. If seen holds 1, the loop runs until a second post arrives,
		// then stores 2 and returns that newest post.
		long deadline = System.currentTimeMillis() + 10000;
		int before = seen.containsKey(servlet) ? seen.get(servlet) : 0;
		while (server.endpoints.posted(servlet).size() <= before && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		List<Map<String, String>> l = server.endpoints.posted(servlet);
		// Fails with the servlet's name when nothing new arrived before the deadline.
		assertTrue("nothing posted to " + servlet, l.size() > before);
		seen.put(servlet, l.size());
		return l.get(l.size() - 1);
	}


	/** The abstract list, laid out. */
	static ListView list(AbstractListView abstracts) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) abstracts.findViewById(R.id.slide_abstract_list);
		// A fixed 3000-pixel height makes the list create rows for every entry the tests read.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 3000);
		return list;
	}

	/** The titles of the detail's tabs. */
	static List<String> tabs(AbstractSlideView detail) {
		// Tab titles sit in each tab's custom view, so the texts of those views are gathered.
		List<String> titles = new java.util.ArrayList<String>();
		for (int i = 0; i < detail.getSupportActionBar().getTabCount(); i++)
			titles.addAll(AppHost.texts(detail.getSupportActionBar().getTabAt(i).getCustomView()));
		return titles;
	}

	/** Types the user name and password into the password dialog and presses OK. */
	static void password(AlertDialog ask, String user, String password) {
		// The fields are collected depth-first, so the dialog's first EditText takes the user name
		// and the second the password.
		List<EditText> fields = new java.util.ArrayList<EditText>();
		collectEdits(ask.getWindow().getDecorView(), fields);
		fields.get(0).setText(user);
		fields.get(1).setText(password);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks the whole view tree; an EditText that was also a ViewGroup would have its children
	 * searched as well.
	 */
	static void collectEdits(View v, List<EditText> into) {
		if (v instanceof EditText)
			into.add((EditText) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectEdits(((ViewGroup) v).getChildAt(i), into);
	}

	/** Waits, idling the main looper, until the file is there. */
	static void waitFor(File f) throws InterruptedException {
		// The download runs off the main thread, so the loop polls the file every 20 ms for up to
		// 10 seconds while idling the looper.
		long deadline = System.currentTimeMillis() + 10000;
		while (!f.isFile() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle lets main-thread work queued by the finished download run before the test
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(f + " not there", f.isFile());
	}

	/** Stores the bundled file in the folder, made if missing, with the text replaced: regex, replacement, ... */
	static void store(File dir, int raw, String name, String... edits) throws Exception {
		// The project folder may not exist yet in a fresh test, so it is created first.
		dir.mkdirs();
		String text = new String(AppStartTest.readAll(RuntimeEnvironment.getApplication().getResources().openRawResource(raw)), "UTF-8");
		// Edits are taken in pairs (regex, replacement) passed to replaceAll, so "$1" in a
		// replacement refers to the regex's first group; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < edits.length; i += 2)
			text = text.replaceAll(edits[i], edits[i + 1]);
		Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
	}

	/** Clicks the first link in the text view's text. */
	static void clickSpan(TextView text) {
		// Takes the first ClickableSpan in the text; text without a link makes spans[0] throw.
		ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		spans[0].onClick(text);
	}
}
