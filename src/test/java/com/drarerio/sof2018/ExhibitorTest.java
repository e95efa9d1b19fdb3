/*
 * Drives the app's exhibitor screens under Robolectric against one StandInServer, which is started
 * once for the class and closed after it. Each test reaches the home screen through AppHost, then
 * opens a screen by a tile, a Pushable, an info item or a built intent. It checks the shown texts
 * with AppHost.texts and reads the intents the screens record. Persisted state is checked by
 * calling resetAllFields on the Global application and reading the favourites and notes again. The
 * lead-scan tests sign in through signIn and login, feed scanner results to onActivityResult and
 * wait until the app's server calls set the scans' sync flags.
 */
package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ExhibitorScanEditPerson;
import com.aldadex.general.exhibitorScan.ExhibitorScanLoginActivity;
import com.aldadex.general.exhibitorScan.ExhibitorScanScanView;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.plist.PlistHelper;
import com.drarerio.sof2018.standin.StandInServer;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Exhibitors: the list (grid or list, sort, search, star, badges), the exhibitor page (tabs,
 * map, star, documents, note) and the lead scan against the stand-in server's
 * ExhibitorScanServlet (login, scan, upload, edit, sync, logout).
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorTest {

	/**
	 * The tests share this server. Its posted scans and request log are cleared before each test,
	 * and a test may swap its handler to make one servlet fail.
	 */
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@Before
	public void forgetPosts() {
		// each test's exhibitor starts with no scans on the server
		server.endpoints.posted.clear();
		// The request log is cleared too, so a test that searches it, as the sync test does, sees
		// only its own requests.
		server.requests.clear();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Test
	public void tileListsExhibitorsSortsSearchesStarsAndOpensPage() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		AppStartTest.tileWithText(home, "Exhibitors").performClick();
		// The tile click only records an intent. nextStarted idles the looper until that intent
		// appears, and start then builds and shows the screen.
		ExhibitorListView list = (ExhibitorListView) AppHost.start(AppHost.nextStarted(home, soon()));
		// settings.plist doesn't ask for lists: a grid of logos
		GridView grid = (GridView) list.findViewById(R.id.exhibitor_grid_view);
		// The texts come in pairs of exhibitor name and room, so three exhibitors give six
		// entries, here sorted by name.
		assertEquals(3, grid.getNumColumns());
		assertEquals(Arrays.asList("BoneLab", "Room B", "MedTech AB", "Main Hall", "OrthoCare", "Room B"), AppHost.texts(grid));

		// Sorting by room puts Main Hall before Room B, and within Room B it keeps BoneLab before
		// OrthoCare. Menu.FIRST is the search item, read below.
		shadowOf(list).clickMenuItem(Menu.FIRST + 1); // by room
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("MedTech AB", "Main Hall", "BoneLab", "Room B", "OrthoCare", "Room B"), AppHost.texts(grid));
		SearchView search = (SearchView) shadowOf(list).getOptionsMenu().findItem(Menu.FIRST).getActionView();
		// With submit set to false, the grid filters on the typed text alone. Only OrthoCare
		// matches splint, so a single name and room pair remains.
		search.setQuery("splint", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("OrthoCare", "Room B"), AppHost.texts(grid));

		// After the filter the first cell is OrthoCare, so the star, map and cell taps below all
		// act on exhibitor 2.
		View cell = grid.getChildAt(0);
		cell.findViewById(R.id.exhibitor_cell_star_button).performClick();
		cell.findViewById(R.id.exhibitor_cell_map_layout).performClick();
		// The map tap records an intent whose room extra, for this cell, is "2".
		assertEquals("2", shadowOf(list).getNextStartedActivity().getStringExtra("room"));
		// My event's favourite exhibitors
		Intent mine = new Intent(list, ExhibitorListView.class).putExtra("listType", ListType.EXHIBITORS_FAVORITES).putExtra("title", "My exhibitors");
		// A freshly started favourites list shows only OrthoCare, so the star took effect straight
		// away.
		ExhibitorListView favourites = (ExhibitorListView) AppHost.start(mine);
		assertEquals(Arrays.asList("OrthoCare", "Room B"), AppHost.texts(favourites.findViewById(R.id.exhibitor_grid_view)));
		cell.performClick();
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(ExhibitorSlideView.class.getName(), page.getComponent().getClassName());
		assertEquals("2", ((ExhibitorObject) page.getSerializableExtra("eo")).getId());
		Global app = (Global) list.getApplication();
		// After resetAllFields the favourites are read again, and OrthoCare still being first
		// shows the star outlived the reset.
		app.resetAllFields();
		assertEquals("OrthoCare", app.getExhibitorFavoritesList().get(0).getTitle());
	}

	@Test
	public void exhibitorInnerTileShowsPageWithTabsStarAndNote() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		// A Pushable of type EXHIBITOR_INNER with id "1" makes the app start the slide page for
		// exhibitor 1, MedTech AB.
		app.homeButtonOnClick(new Pushable("MedTech", "EXHIBITOR_INNER", "1", ""), home, null);
		ExhibitorSlideView page = (ExhibitorSlideView) AppHost.start(AppHost.nextStarted(home, soon()));
		ActionBar bar = page.getSupportActionBar();
		// The three tabs are selected below by index: 0 holds the general info, 1 the documents
		// and 2 the note.
		assertEquals(3, bar.getTabCount());
		List<String> texts = AppHost.texts(page.findViewById(R.id.pager));
		// The page shows the room upper-cased, MAIN HALL, while the list showed Main Hall.
		assertTrue(texts.containsAll(Arrays.asList("MedTech AB", "MAIN HALL", "info@medtech.example", "+46 8 123 456 78")));

		assertEquals(View.VISIBLE, page.findViewById(R.id.slide_exhibitor_general_logo).getVisibility());
		// contacts: mail, call, web
		ListView contacts = (ListView) page.findViewById(R.id.slide_exhibitor_general_contact_list);
		contacts.getChildAt(0).performClick();
		// The mail row records an intent that wraps the mail intent under EXTRA_INTENT, and the
		// address is read from that inner intent.
		Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto info@medtech.example", mail.getScheme() + " " + mail.getData().getSchemeSpecificPart());
		contacts.getChildAt(1).performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		// The dial URI drops the number's spaces, so +46 8 123 456 78 becomes tel:+46812345678.
		assertEquals(Intent.ACTION_DIAL + " tel:+46812345678", call.getAction() + " " + call.getDataString());
		contacts.getChildAt(2).performClick();
		// The web row starts a screen that receives the address as its url extra.
		assertEquals("https://www.medtech.example", shadowOf(page).getNextStartedActivity().getStringExtra("url"));

		page.findViewById(R.id.slide_exhibitor_general_map_layout).performClick();
		Intent map = shadowOf(page).getNextStartedActivity();
		assertEquals(MapMain.class.getName(), map.getComponent().getClassName());
		assertEquals("1", map.getStringExtra("room"));
		page.findViewById(R.id.slide_exhibitor_general_add_to_event_layout).performClick();
		// The star tap flips the label to the remove text, and the favourite is checked again
		// after the reset at the end.
		assertEquals(page.getString(R.string.remove_from_my_Event),
				((TextView) page.findViewById(R.id.slide_exhibitor_general_add_to_event_text)).getText().toString());

		// the documents tab: the product catalogue is downloaded from the project's file host
		bar.getTabAt(1).select();
		shadowOf(Looper.getMainLooper()).idle();
		ListView docs = (ListView) page.findViewById(R.id.slide_general_options_list);
		// Only the first shown text of the first row is compared, so any further texts in that row
		// are ignored.
		assertEquals(Arrays.asList("Product catalogue"), AppHost.texts(docs.getChildAt(0)).subList(0, 1));
		docs.getChildAt(0).performClick();
		File pdf = new File(app.getStoragePath(), "medtech_catalogue.pdf");
		// The download runs off the test thread, so the test polls for up to 20 seconds until the
		// file in the app's storage path is non-empty.
		waitFor(() -> pdf.length() > 0);

		// the note tab: written, kept when the page is left
		bar.getTabAt(2).select();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) page.findViewById(R.id.presentation_and_note_text)).setText("Ask about knee sizes");
		// Switching back to tab 0 leaves the note tab. Idling lets that switch finish before the
		// reset below, which must still find the note.
		bar.getTabAt(0).select();
		shadowOf(Looper.getMainLooper()).idle();

		// The exhibitor object is fetched before the reset and used afterwards as the key to look
		// up its note.
		ExhibitorObject eo = app.getExhibitorWithId("1");
		app.resetAllFields();
		assertEquals("MedTech AB", app.getExhibitorFavoritesList().get(0).getTitle());
		assertEquals("Ask about knee sizes", app.getNoteFromNoteListWithExhibitor(eo).getNoteText());
	}

	@Test
	public void infoItemOfTypeEOpensTheExhibitorPage() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		// The item is built from exhibitor 2 and given type E, so pushInfoObject handles it as an
		// info item of that type.
		ExhibitorObject item = new ExhibitorObject(app.getExhibitorWithId("2"));
		item.setType("E");
		app.pushInfoObject(item, home, false);
		Intent started = AppHost.nextStarted(home, soon());
		// Type E leads to ExhibitorInner rather than the ExhibitorSlideView used elsewhere, and
		// its pager shows the same name and upper-cased room.
		assertEquals(ExhibitorInner.class.getName(), started.getComponent().getClassName());
		ExhibitorInner page = (ExhibitorInner) AppHost.start(started);
		assertTrue(AppHost.texts(page.findViewById(R.id.pager)).containsAll(Arrays.asList("OrthoCare", "ROOM B")));
	}

	@Test
	public void mapRoomOpensItsExhibitorsPage() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		// The map is opened directly with the project's first map and the room extra "1". Tapping
		// its exhibitor row must then start the page of exhibitor 1.
		Intent i = new Intent(home, MapMain.class).putExtra(MapMain.MAP_OBJECT, app.getMapList(app.getProjectName()).get(0)).putExtra("room", "1");
		MapMain map = (MapMain) AppHost.start(i);
		map.findViewById(R.id.exhibitor_linear_layout).performClick();
		Intent started = shadowOf(map).getNextStartedActivity();
		assertEquals("1", ((ExhibitorObject) started.getSerializableExtra("eo")).getId());
		ExhibitorSlideView page = (ExhibitorSlideView) AppHost.start(started);
		// from the map: no way back to a map
		assertEquals(View.GONE, page.findViewById(R.id.slide_exhibitor_general_map_layout).getVisibility());
	}

	@Test
	public void changedOrNewExhibitorsGetBadgesUntilOpened() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		app.getSL().setUseUpdatedNotification(true); // as settings.plist's useUpdatedNotifications asks
		// Exhibitor 1 is made a favourite first, so that the edited description below counts it as
		// updated.
		app.addOrDeleteExhibitorToExhibitorFavorites(app.getExhibitorWithId("1"));
		// a newer exhibitors.plist, as a download leaves it in the project's storage
		String plist = new String(AppStartTest.readAll(app.getResources().openRawResource(R.raw.exhibitors)), "UTF-8");
		// Only exhibitor 1's description text is replaced; the file keeps everything else from the
		// bundled resource.
		Files.write(new File(app.getStoragePath("sof2018"), "exhibitors.plist").toPath(),
				plist.replace("Knee and hip implants.", "Knee, hip and shoulder implants.").getBytes("UTF-8"));
		PlistHelper.parseFile("exhibitors.plist", "exhibitors.plist", "sof2018", app);
		// the changed favourite, and each exhibitor with a logo not seen before
		assertEquals(new HashSet<String>(Arrays.asList("1")), app.getUpdatedExhibitorIDs());
		assertEquals(new HashSet<String>(Arrays.asList("1", "2")), app.getUpdatedExhibitorIDsWithLogo());
		assertTrue(app.getExhibitorFavoritesList().get(0).getExtraInfo().startsWith("Knee, hip and shoulder"));

		AppStartTest.tileWithText(home, "Exhibitors").performClick();
		ExhibitorListView list = (ExhibitorListView) AppHost.start(AppHost.nextStarted(home, soon()));
		GridView grid = (GridView) list.findViewById(R.id.exhibitor_grid_view);
		// The cells are in name order: BoneLab, MedTech AB, OrthoCare. BoneLab has no badge,
		// MedTech AB has one because it changed, and OrthoCare has one for its new logo.
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE), badges(grid));
		grid.getChildAt(1).performClick();
		shadowOf(list).getNextStartedActivity();
		// onResume is called by hand in place of returning from the page. Opening MedTech AB
		// clears its badge, while OrthoCare's badge stays.
		list.onResume(); // back from the page
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), badges(grid));
	}

	/**
	 * Collects the badge visibility of each cell the GridView currently holds as a child, in child
	 * order.
	 */
	private static List<Integer> badges(GridView grid) {
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < grid.getChildCount(); i++)
			l.add(grid.getChildAt(i).findViewById(R.id.exhibitor_cell_badge).getVisibility());
		return l;
	}

	@Test
	public void leadScanLoginScanEditSyncLogout() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		// login signs in with the accepted password and returns the scan screen, whose root view
		// shows the company and a person's name.
		ExhibitorScanScanView scan = login(home);
		assertTrue(AppHost.texts(scan.findViewById(R.id.es_scan_holder).getRootView()).containsAll(Arrays.asList("MedTech AB", "Lena Sjo")));

		// the scanner app's result: a visitor's badge code (attendee 3 of qr_objects.plist)
		Intent result = new Intent().putExtra("SCAN_RESULT", "AIM:3:x").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		// onActivityResult is called directly with the scanner's request code and a QR result. The
		// app then starts the edit screen for the scanned person.
		scan.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, result);
		ExhibitorScanEditPerson edit = (ExhibitorScanEditPerson) AppHost.start(AppHost.nextStarted(scan, soon()));
		// The test waits until the new scan's upload is confirmed, so the edit below goes out as a
		// change to a person already synced.
		waitFor(() -> app.getAttenderFavoritesList("exhibitor_scans").get(0).isSyncedToServer());
		assertEquals("Maria", ((EditText) edit.findViewById(R.id.es_edit_first_name)).getText().toString());
		((EditText) edit.findViewById(R.id.es_edit_email)).setText("maria@clinic.example");
		// Save finishes the screen at once but the server call comes later. So the test waits for
		// the modification flag, then reads the last post to ExhibitorScanServlet.
		edit.findViewById(R.id.es_edit_save).performClick();
		assertTrue(edit.isFinishing());
		waitFor(() -> app.getAttenderFavoritesList("exhibitor_scans").get(0).isModificationSyncedToServer());
		List<Map<String, String>> posted = server.endpoints.posted("ExhibitorScanServlet");
		Map<String, String> last = posted.get(posted.size() - 1);
		// The last post must be an edit_person request whose person field holds the new address.
		assertTrue(last.containsKey("edit_person") && last.get("person").contains("maria@clinic.example"));

		// log out: the scans are cleared here and come back from the server at the next login
		shadowOf(scan).clickMenuItem(R.id.action_log_out);
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		// After the dialog's positive button, the screen is finishing, no exhibitor user is kept
		// and the local scan list is empty.
		assertTrue(scan.isFinishing());
		assertEquals(null, Global.getLoggedInExhibitorUser());
		assertEquals(0, app.getAttenderFavoritesList("exhibitor_scans").size());
		// Signing in again must bring back exactly one scan, shown as Maria Holm.
		scan = login(home);
		waitFor(() -> app.getAttenderFavoritesList("exhibitor_scans").size() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup grid = (ViewGroup) scan.findViewById(R.id.photos_list_grid_view);
		assertTrue(AppHost.texts(grid).contains("Maria Holm"));
		// The last grid child is tapped and the NameObject it passes is read; its email shows the
		// edit came back from the server after the logout cleared the scans.
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		assertEquals("maria@clinic.example", ((NameObject) shadowOf(scan).getNextStartedActivity().getSerializableExtra("name_object")).getEmail());
	}

	@Test
	public void scanNotUploadedIsSentAtTheNextSync() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		ExhibitorScanScanView scan = login(home);
		assertEquals(View.VISIBLE, scan.findViewById(R.id.es_scan_company_logo).getVisibility());
		// Every request to ExhibitorScanServlet gets a 503 while other paths get the normal
		// answers, so only the scan's upload fails.
		server.handler = r -> r.path().endsWith("ExhibitorScanServlet") ? StandInServer.Response.text(503, "text/plain", "down") : server.answer(r);
		try {
			// a code not in the bundled attenders is still kept, as an unnamed person
			scan.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AIM:4712:x"));
			// The test waits until the failing upload_person request has been made, then idles so
			// the app handles the error before the flag is read.
			waitFor(() -> server.requests.stream().anyMatch(r -> r.path().endsWith("ExhibitorScanServlet") && r.params().containsKey("upload_person")));
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(app.getAttenderFavoritesList("exhibitor_scans").get(0).isSyncedToServer());
		} finally {
			// The handler is restored in finally, so a failed assertion doesn't leave the servlet
			// down for later tests that share the server.
			server.handler = server::answer;
		}
		// what the background thread does when the app comes back
		ExhibitorScanServerHelper.getInstance().uploadNotUploadedAndModifiedPersons();
		// The retry must post the kept scan and set its synced flag.
		waitFor(() -> app.getAttenderFavoritesList("exhibitor_scans").get(0).isSyncedToServer());
	}

	@Test
	public void scanLoginRefusesAWrongPassword() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		ExhibitorScanLoginActivity login = signIn(home, "scan2017");
		// The toast comes only after the sign-in call completes, so the test polls for it instead
		// of checking at once.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());
		assertEquals(null, Global.getLoggedInExhibitorUser());
		// No exhibitor user is stored and no screen is started, so the user stays on the login
		// screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void listWithSectionsWhereSettingsAsk() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		((Global) home.getApplication()).getSL().setUseListViewAsDefault(true);
		AppStartTest.tileWithText(home, "Exhibitors").performClick();
		ExhibitorListView list = (ExhibitorListView) AppHost.start(AppHost.nextStarted(home, soon()));
		assertEquals(View.GONE, list.findViewById(R.id.exhibitor_grid_view).getVisibility());
		ListView rows = (ListView) list.findViewById(R.id.slide_abstract_list);
		// Each row shows a name, a category and a room. A header made of a space and a letter,
		// such as " M", starts each new first letter, and the first group has no header.
		assertEquals(Arrays.asList("BoneLab", "Laboratory", "Room B", " M", "MedTech AB", "Implants", "Main Hall", " O", "OrthoCare", "Casting", "Room B"),
				AppHost.texts(rows));
		shadowOf(list).clickMenuItem(Menu.FIRST + 1); // by room: a header a room
		shadowOf(Looper.getMainLooper()).idle();
		// Sorted by room, the headers name the room instead, and the first group, Main Hall, again
		// has no header.
		assertEquals(Arrays.asList("MedTech AB", "Implants", "Main Hall", " Room B", "BoneLab", "Laboratory", "Room B", "OrthoCare", "Casting", "Room B"),
				AppHost.texts(rows));
	}

	/**
	 * Opens the scan login through an EXHIBITOR_SCAN Pushable, fills in a fixed user name and the
	 * given password, and taps login without waiting for a result.
	 */
	private static ExhibitorScanLoginActivity signIn(ConferenceHomeActivity home, String password) throws Exception {
		((Global) home.getApplication()).homeButtonOnClick(new Pushable("Scan", "EXHIBITOR_SCAN", "", ""), home, null);
		ExhibitorScanLoginActivity login = (ExhibitorScanLoginActivity) AppHost.start(AppHost.nextStarted(home, soon()));
		((EditText) login.findViewById(R.id.login_username)).setText("stand@medtech.example");
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login_layout).performClick();
		return login;
	}

	private static ExhibitorScanScanView login(ConferenceHomeActivity home) throws Exception {
		// Uses the password the server accepts, then waits up to 20 seconds for the screen the
		// login starts and shows it.
		ExhibitorScanLoginActivity login = signIn(home, "scan2018");
		return (ExhibitorScanScanView) AppHost.start(AppHost.nextStarted(login, soon()));
	}

	private static long soon() {
		// The deadline passed to nextStarted: 20 seconds from now.
		return System.currentTimeMillis() + 20000;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls the condition with the same 20-second limit used throughout the class.
		AppHost.waitFor(done, 20000);
	}
}
