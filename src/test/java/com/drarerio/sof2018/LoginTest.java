/*
 * Robolectric tests that drive the app's screens against one StandInServer shared by the whole
 * class. Tests may rewrite the root project's settings.plist, then start activities, click views
 * and assert on started intents, toasts, stored files and shared preferences. Before each test the
 * server's default handler is restored and the locale and system language are saved. After each
 * test those values, the data directory and the static signed-in users are put back. Background
 * work is awaited through waitFor. Some tests swap server.handler so that one path answers 404
 * until a flag is flipped.
 */
package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ListView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.conferenceAndEvents.AddProjectView;
import com.aldadex.general.conferenceAndEvents.DownloadedProjects;
import com.aldadex.general.global.Global;
import com.aldadex.general.login.LoginActivity;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.profile.ProfileLoginActivity;
import com.aldadex.general.profile.ProfileProfileActivity;
import com.aldadex.general.profile.kardvaskProfile.KardvaskProfileLoginActivity;
import com.aldadex.general.projects.Project;
import com.aldadex.general.projects.ProjectsActivity;
import com.aldadex.general.projects.adapter.ProjectsTableAdapter;
import com.aldadex.general.projects.slide.ProjectsSlideView;
import com.aldadex.general.projects.slideFragments.PortalProjectsFragment;
import com.aldadex.general.settings.SettingsListView;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarerio.sof2018.standin.StandInServer;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Client login, the projects screen, adding an event by code, profiles and settings, on the
 * stand-in server (users, projects and zips in stubs/data).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Started once in startServer and closed in stopServer; tests replace its handler and read its
	 * recorded requests, so state carries over unless serveAsIs resets it.
	 */
	private static StandInServer server;

	/**
	 * Directory saved by useDataPartition so the teardown can put it back; null means the test
	 * never redirected it and nothing is restored.
	 */
	private static File dataPartition;

	/**
	 * Saved before each test and restored after it, because the settings test switches the app's
	 * language.
	 */
	private Locale locale;
	private String systemLanguage;

	@Before
	public void serveAsIs() {
		// A previous test may have left a lambda that fails some paths, so every test starts with
		// server.answer serving all paths.
		server.handler = server::answer;
		locale = Locale.getDefault();
		systemLanguage = Global.sDefSystemLanguage;
	}

	/** The device's data partition (Environment.getDataDirectory), whose free space the projects screen checks. */
	private static void useDataPartition() {
		// Read before the static field is replaced, so the teardown restores the earlier directory
		// rather than the redirected one.
		dataPartition = Environment.getDataDirectory();
		// Redirects the static field through reflection to the app's files directory, which exists
		// in the test sandbox.
		ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", RuntimeEnvironment.getApplication().getFilesDir());
	}

	@After
	public void restoreDeviceAndUsers() {
		// Only tests that called useDataPartition have a saved directory to restore.
		if (dataPartition != null)
			ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataPartition);
		// Cleared so a later test that never redirects does not restore a stale value.
		dataPartition = null;
		// the signed-in users are static: none is handed on to the next test
		Global.setLoggedInAppUser(null);
		Global.setLoggedInProfileUser(null);
		// a language chosen in the settings is the JVM's default locale
		Locale.setDefault(locale);
		// The system language is static too and is restored alongside the locale.
		Global.sDefSystemLanguage = systemLanguage;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// One server for the class, so each test's changes to handler are undone by serveAsIs.
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Test
	public void clientLoginDownloadsTheProjectAndOpensItsHome() throws Exception {
		// With no changes given, only isClient is switched on in the written settings.
		LoginActivity login = startLogin();
		((EditText) login.findViewById(R.id.login_username)).setText("anna");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		// The login request and the project download run in the background, so the result is
		// awaited rather than checked at once.
		login.findViewById(R.id.login_login_layout).performClick();

		// The deadline is an absolute time in milliseconds, 15 seconds from now.
		Intent splash = AppHost.nextStarted(login, System.currentTimeMillis() + 15000);
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		Global app = (Global) RuntimeEnvironment.getApplication();
		// After a client login the downloaded project becomes the app's current project instead of
		// the root one.
		assertEquals("sof2018_course", app.getProjectName());
		// The downloaded project's files sit in a folder named after the project under the root
		// storage path.
		assertTrue(new File(app.getRootStoragePath(), "sof2018_course/home_config.plist").exists());
		// The stored user is checked by substring, so other data kept in the same value does not
		// affect the check.
		assertTrue(app.getSharedPreferencesRoot().getString("ACTIVE_APP_USER", "").contains("anna"));

		// Starting the splash yields the next screen, which is expected to be the project's home.
		Activity shown = AppHost.start(splash);
		ConferenceHomeActivity home = (ConferenceHomeActivity) AppHost.start(AppHost.nextStarted(shown, System.currentTimeMillis() + 15000));
		// Texts are gathered from the whole home grid, so the tile can sit anywhere in it.
		assertTrue(AppHost.texts(home.findViewById(R.id.win8_gridlayout)).contains("SOF Course program"));

		// kept: the login screen goes straight on to the project
		while (shadowOf(app).getNextStartedActivity() != null) ;
		// A login screen that finds a stored user starts SplashScreen immediately instead of
		// waiting for credentials.
		assertEquals(SplashScreen.class.getName(), shadowOf(AppHost.start(new Intent(app, LoginActivity.class))).getNextStartedActivity().getComponent().getClassName());
		assertEquals("sof2018_course", app.getProjectName());

		// log out through the action bar's title
		home.getWindow().getDecorView().findViewById(R.id.actionbarTitle).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the log-out dialog returns to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Log-out removes the stored user and switches the app back to the root project.
		assertEquals("", app.getSharedPreferencesRoot().getString("ACTIVE_APP_USER", ""));
		assertEquals("sof2018", app.getProjectName());
	}

	@Test
	public void clientLoginWhoseProjectDownloadFailsKeepsNoUser() throws Exception {
		// Only the project zip answers 404; the login request itself is served normally, so the
		// failure happens after credentials are accepted.
		server.handler = r -> r.path().endsWith("sof2018_course.zip") ? StandInServer.Response.text(404, "text/plain", "") : server.answer(r);
		LoginActivity login = startLogin();
		((EditText) login.findViewById(R.id.login_username)).setText("anna");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		login.findViewById(R.id.login_login_layout).performClick();

		Global app = (Global) RuntimeEnvironment.getApplication();
		// ACTIVE_APP_USER is empty both before and after the login, so the zip request is what
		// shows the flow got that far before the empty value is accepted.
		waitFor(() -> server.requests.stream().anyMatch(r -> r.path().endsWith("sof2018_course.zip"))
				&& app.getSharedPreferencesRoot().getString("ACTIVE_APP_USER", "").isEmpty());
	}

	@Test
	public void wrongPasswordAloneShowsTheError() throws Exception {
		// settings asking for the password alone: the one field's text is sent as name and password
		LoginActivity login = startLogin("<key>useSplash</key>\n\t\t<true/>", "<key>useSplash</key>\n\t\t<true/>\n\t\t<key>useOnlyPasswordInClient</key>\n\t\t<true/>");
		// In password-only mode the separate password row is hidden and only the username field is
		// filled.
		assertEquals(View.GONE, login.findViewById(R.id.login_password_layout).getVisibility());
		((EditText) login.findViewById(R.id.login_username)).setText("wrong");
		login.findViewById(R.id.login_login_layout).performClick();

		// The toast appears only after the server has answered, so the test waits for it.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The last recorded request is the login post; its body is decoded as UTF-8 form text.
		String posted = new String(server.requests.get(server.requests.size() - 1).body, "UTF-8");
		// The whole posted body is passed as the assertion message, so a failure shows what was
		// actually sent.
		assertTrue(posted, posted.contains("username=wrong") && posted.contains("password=a4dfe3c24e51417e8939d513d7b26172a2844ee5"));
		assertEquals(login.getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());
		// A rejected login stores no user, and the login screen stays open for another try.
		assertEquals("", ((Global) login.getApplication()).getSharedPreferencesRoot().getString("ACTIVE_APP_USER", ""));
		assertFalse(login.isFinishing());
	}

	@Test
	public void projectsAreListedDownloadedOpenedAndDeletedWithUndo() throws Exception {
		// Redirected before the projects screen starts, because the screen reads the directory
		// when it opens.
		useDataPartition();
		ProjectsActivity projects = startProjects();
		Global app = (Global) projects.getApplication();
		// Each tab of the slide view has its own ListView; both are fetched up front and reused
		// after tab switches.
		ListView all = page(projects, ProjectsSlideView.PAGE_ALL_PROJECTS);
		ListView downloaded = page(projects, ProjectsSlideView.PAGE_DOWNLOADED_PROJECTS);
		assertTrue(AppHost.texts(all).toString(), AppHost.texts(all).containsAll(Arrays.asList("SOF Course", "SOF Meeting")));
		assertTrue(AppHost.texts(downloaded).isEmpty());

		// the row's download progress, kept by the adapter while the zip comes in, reaches 100 %
		ProjectsTableAdapter adapter = (ProjectsTableAdapter) all.getAdapter();
		// The position is a child index, which is also passed as the click's id here.
		int position = row(all, "SOF Course");
		all.performItemClick(all.getChildAt(position), position, position);
		int progress = -1;
		// Each pass records the highest percentage seen, then runs one pending main-looper task,
		// or sleeps 10 ms so the download thread can post progress. For example, readings of 0, 40
		// and 100 leave progress at 100; if the key is never seen, progress stays at -1.
		while (adapter.getActiveDownloads().containsKey("sof2018_course")) {
			progress = Math.max(progress, adapter.getActiveDownloads().get("sof2018_course"));
			if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
			else Thread.sleep(10);
		}
		assertEquals(100, progress);
		waitFor(() -> AppHost.texts(downloaded).contains("SOF Course"));
		assertTrue(new File(app.getRootStoragePath(), "sof2018_course/settings.plist").exists());

		// on the Downloaded tab, edit mode: a tap dismisses the row with an undo; undo keeps it, the timeout deletes it
		((ViewPager) projects.findViewById(R.id.view_pager)).setCurrentItem(1);
		idle();
		// The menu item switches the Downloaded list into edit mode, where a tap dismisses a row.
		shadowOf(projects).clickMenuItem(R.id.action_edit_downloaded_projects);
		click(downloaded, "SOF Course");
		// Advancing the main looper's clock by one second runs the delayed tasks that show the
		// undo row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(downloaded.findViewById(R.id.undo_row_undobutton).isShown());
		downloaded.findViewById(R.id.undo_row_undobutton).performClick();
		// Five seconds pass the deletion timeout; because undo was pressed, the project is kept.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Downloaded projects are listed per root project, here sof2018.
		assertEquals(1, app.getDownloadedProjectsList("sof2018").size());
		click(downloaded, "SOF Course");
		// Without undo, the same five-second advance lets the deletion run, removing the list
		// entry and the files.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(app.getDownloadedProjectsList("sof2018").isEmpty());
		assertFalse(new File(app.getRootStoragePath(), "sof2018_course/settings.plist").exists());
		assertFalse(AppHost.texts(downloaded).contains("SOF Course"));

		// downloaded again and opened
		shadowOf(projects).clickMenuItem(R.id.action_edit_downloaded_projects);
		click(all, "SOF Course");
		waitFor(() -> AppHost.texts(downloaded).contains("SOF Course"));
		click(downloaded, "SOF Course");
		// The started intent carries the project's title as an extra and switches the current
		// project.
		Intent home = shadowOf(projects).getNextStartedActivity();
		assertEquals(ConferenceHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("SOF Course", home.getStringExtra("title"));
		assertEquals("sof2018_course", app.getProjectName());

		// back from the project (its Up); the meeting, behind its access code, joins the Downloaded tab
		shadowOf((ConferenceHomeActivity) AppHost.start(home)).clickMenuItem(android.R.id.home);
		assertEquals("sof2018", app.getProjectName());
		click(all, "SOF Meeting");
		// A project behind an access code opens a password dialog instead of downloading.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_password_edit_text)).setText("nope");
		dialog.findViewById(R.id.dialog_password_save).performClick();
		// A wrong code only shows a toast; the later wait shows the project is added only after
		// the right code.
		assertEquals(projects.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
		click(all, "SOF Meeting");
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_password_edit_text)).setText("meet");
		dialog.findViewById(R.id.dialog_password_save).performClick();
		waitFor(() -> AppHost.texts(downloaded).containsAll(Arrays.asList("SOF Course", "SOF Meeting")));
	}

	@Test
	public void projectsRefreshByPullAndAddByCode() throws Exception {
		// projects.plist is served only from the pull on
		boolean[] pulled = {false};
		// projects.plist answers 404 until the flag is set; every other path is served normally.
		server.handler = r -> r.path().endsWith("/projects.plist") && !pulled[0] ? StandInServer.Response.text(404, "text/plain", "") : server.answer(r);
		// This pair turns on adding projects by password, which puts the add-project menu item on
		// the Downloaded tab.
		writeSettings("<key>useSplash</key>\n\t\t<true/>", "<key>useSplash</key>\n\t\t<true/>\n\t\t<key>useAddProjectsByPassword</key>\n\t\t<true/>");
		useDataPartition();
		ProjectsActivity projects = startProjects();
		Global app = (Global) projects.getApplication();
		ListView all = page(projects, ProjectsSlideView.PAGE_ALL_PROJECTS);
		// While the server's projects file fails, the list still shows two projects, four texts
		// each, in row order.
		assertEquals(Arrays.asList("15 May 2018", "SOF Course", "Main Hall", "2018-05-15 - 2018-05-15",
				"16 May 2018", "SOF Meeting", "Room B", "2018-05-16 - 2018-05-17"), AppHost.texts(all));
		assertFalse(AppHost.texts(all).contains("SOF Autumn Course"));
		// The flag is set before the pull, so the refresh gets the server's file.
		pulled[0] = true;
		pull(projects);
		waitFor(() -> AppHost.texts(all).contains("SOF Autumn Course"));

		// the Downloaded tab's "add by code": a wrong code, then the meeting's
		((ViewPager) projects.findViewById(R.id.view_pager)).setCurrentItem(1);
		idle();
		// The add-project menu item opens the same password dialog used for protected projects.
		shadowOf(projects).clickMenuItem(R.id.action_add_project);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_password_edit_text)).setText("nosuch");
		dialog.findViewById(R.id.dialog_password_save).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// An unknown code gives the wrong-credentials toast and adds nothing.
		assertEquals(projects.getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());
		shadowOf(projects).clickMenuItem(R.id.action_add_project);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_password_edit_text)).setText("meet");
		dialog.findViewById(R.id.dialog_password_save).performClick();
		// Fetched after the add so the wait reads the Downloaded page's current list.
		ListView downloaded = page(projects, ProjectsSlideView.PAGE_DOWNLOADED_PROJECTS);
		waitFor(() -> AppHost.texts(downloaded).contains("SOF Meeting"));
		assertTrue(new File(app.getRootStoragePath(), "sof2018_meeting/settings.plist").exists());
	}

	@Test
	public void pullListsTheProjectsFileAnUpdateStoredWhileTheScreenWasOpen() throws Exception {
		boolean[] served = {false};
		// Same 404 switch as in the pull test, so the screen first opens without the server's
		// projects file.
		server.handler = r -> r.path().endsWith("/projects.plist") && !served[0] ? StandInServer.Response.text(404, "text/plain", "") : server.answer(r);
		useDataPartition();
		ProjectsActivity projects = startProjects();
		Global app = (Global) projects.getApplication();
		ListView all = page(projects, ProjectsSlideView.PAGE_ALL_PROJECTS);
		assertFalse(AppHost.texts(all).contains("SOF Autumn Course"));
		// the app's update (as on a return from the background) stores the server's newer file
		served[0] = true;
		new BackgroundThread(app, app).start();
		File stored = new File(app.getStoragePath("sof2018"), "projects.plist");
		// The file appears under the root project's storage path once the background update has
		// saved it.
		waitFor(() -> stored.exists());
		// a pull finds the file up to date and lists it
		pull(projects);
		waitFor(() -> AppHost.texts(all).contains("SOF Autumn Course"));
	}

	/** The projects screen, as the home tile that names it opens it. */
	private static ProjectsActivity startProjects() throws Exception {
		// Runs the app from launch until home is reached, with a 40-second limit.
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		// A home tile of type PROJECTS_WITHSIDEIMAGE makes home start ProjectsActivity, which is
		// read from the home shadow.
		app.homeButtonOnClick(new Pushable("Meetings", "PROJECTS_WITHSIDEIMAGE", "", ""), home, Global.GAClickName.HOME);
		return (ProjectsActivity) AppHost.start(shadowOf(home).getNextStartedActivity());
	}

	private static ListView page(ProjectsActivity projects, int page) {
		// The page's fragment must already be registered and have a view, so this is called only
		// after the screen has started.
		return (ListView) slide(projects).getRegisteredFragment(page).getView().findViewById(R.id.dynamiclistview);
	}

	/** Pulls the list of all projects to refresh it. */
	private static void pull(ProjectsActivity projects) {
		((PortalProjectsFragment) slide(projects).getRegisteredFragment(ProjectsSlideView.PAGE_ALL_PROJECTS)).onRefresh();
	}

	private static ProjectsSlideView slide(ProjectsActivity projects) {
		// The slide view is found by its fragment tag in the activity's support fragment manager.
		return (ProjectsSlideView) projects.getSupportFragmentManager().findFragmentByTag("projects_slide_view");
	}

	/** Taps the list's row that shows the text. */
	private static void click(ListView list, String text) {
		int position = row(list, text);
		// Unlike the first click in the projects test, this passes the adapter's item id for that
		// position.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		// Idles so the click's posted work has run before the caller checks its effects.
		idle();
	}

	/** The position of the list's row that shows the text (all rows shown). */
	private static int row(ListView list, String text) {
		// Idles first so pending adapter changes are laid out; only attached children are
		// searched, so the position is a child index.
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains(text))
				return i;
		}
		// The failure message lists every shown text, which helps when a row's label has changed.
		throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
	}

	private static void idle() {
		// Runs the main looper's tasks that are already due, without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eventAddedByCodeIsDownloadedListedAndOpened() throws Exception {
		Global app = (Global) RuntimeEnvironment.getApplication();
		// the downloaded events' screen, as the log-out of a multi-event app opens it
		DownloadedProjects events = (DownloadedProjects) AppHost.start(new Intent(app, DownloadedProjects.class));
		// The add holder on the downloaded-events screen starts AddProjectView, which is read from
		// the shadow.
		events.findViewById(com.drarerio.sof2018.R.id.cae_add_project_holder).performClick();
		AddProjectView add = (AddProjectView) AppHost.start(shadowOf(events).getNextStartedActivity());

		// an unknown code shows the error and stores nobody
		((EditText) add.findViewById(R.id.cae_project_code)).setText("NOSUCH");
		add.findViewById(R.id.cae_fetch_project_holder).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(add.getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());
		// An unknown code stores no user for downloaded projects.
		assertTrue(app.getDownloadedProjectListAppUsers().isEmpty());

		((EditText) add.findViewById(R.id.cae_project_code)).setText("EVENT18");
		add.findViewById(R.id.cae_fetch_project_holder).performClick();
		// A known code downloads the event and starts its splash, with a deadline 15 seconds from
		// now.
		Intent splash = AppHost.nextStarted(add, System.currentTimeMillis() + 15000);
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		assertEquals("sof2018_event", app.getProjectName());
		assertTrue(new File(app.getRootStoragePath(), "sof2018_event/settings.plist").exists());

		// logged out: the grid lists the event, a tap opens it again
		app.getSharedPreferencesRoot().edit().remove("ACTIVE_APP_USER").commit();
		app.setInnerProject(null);
		events = (DownloadedProjects) AppHost.start(new Intent(app, DownloadedProjects.class));
		RecyclerView grid = (RecyclerView) events.findViewById(com.drarerio.sof2018.R.id.cae_projects_recycler_view);
		// The grid shows one tile per downloaded event; only this event has been added.
		assertEquals(Arrays.asList("SOF Event"), AppHost.texts(grid));
		grid.getChildAt(0).findViewById(com.drarerio.sof2018.R.id.win8_button_layout).performClick();
		assertEquals(SplashScreen.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
		assertEquals("sof2018_event", app.getProjectName());
		// The stored user for the reopened event includes the code it was added with.
		assertTrue(app.getSharedPreferencesRoot().getString("ACTIVE_APP_USER", "").contains("EVENT18"));
	}

	@Test
	public void settingsFromHomeAreChangedAndKept() throws Exception {
		// Two pairs: the first turns on internal push for events, the second adds Swedish after
		// English in the language list.
		writeSettings("<key>useSplash</key>\n\t\t<true/>", "<key>useSplash</key>\n\t\t<true/>\n\t\t<key>useInternalPushForEvent</key>\n\t\t<true/>",
				"<string>en</string>", "<string>en</string>\n\t\t<string>sv</string>");
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		app.homeButtonOnClick(new Pushable("Settings", "SETTINGS", "", ""), home, Global.GAClickName.HOME);
		SettingsListView settings = (SettingsListView) AppHost.start(shadowOf(home).getNextStartedActivity());
		ListView list = (ListView) settings.findViewById(R.id.settings_list_view_list);
		// Two rows of two texts each: reminders, with title and description, then language, with
		// title and the current choice.
		assertEquals(Arrays.asList("Anv\u00e4nd p\u00e5minnelser", "L\u00e4gger till en p\u00e5minnelse 5 minuter innan varje favoriserat event",
				"Language", "English"), AppHost.texts(list));

		// reminders switched on, the language changed to Swedish: both kept
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		ListView languages = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Index 1 is the second language in the list; choosing it restarts home, which is read
		// from the settings shadow.
		languages.performItemClick(languages.getChildAt(1), 1, 1);
		assertEquals(ConferenceHomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Reloads every field from storage, so the checks below read the saved choices rather than
		// in-memory state.
		app.resetAllFields();
		assertTrue(app.getUseLocalPush());
		assertEquals("sv", app.getStoredChoosenLanguage());
	}

	@Test
	public void profileSignInShowsTicketAndRegistrationAndLogsOut() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		// A PROFILE tile opens ProfileLoginActivity.
		app.homeButtonOnClick(new Pushable("Profile", "PROFILE", "", ""), home, Global.GAClickName.HOME);
		ProfileLoginActivity login = (ProfileLoginActivity) AppHost.start(shadowOf(home).getNextStartedActivity());

		// an id nobody has
		enterRsid(login, "RS9999");
		assertEquals(login.getString(R.string.profile_could_not_find_a_matching_profile), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		// the scanner's result for Maria's ticket: not registered
		Intent scanned = new Intent().putExtra("SCAN_RESULT", "AIM:3:AIM").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		login.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scanned);
		ProfileProfileActivity profile = (ProfileProfileActivity) AppHost.start(shadowOf(login).getNextStartedActivity());
		TextView status = (TextView) profile.findViewById(R.id.profile_profile_registered_status);
		// The registration status is filled in after a background request, so the test waits for
		// any text.
		waitFor(() -> status.getText().length() > 0);
		assertEquals("Maria Holm", ((TextView) profile.findViewById(R.id.profile_profile_name_text)).getText().toString());
		assertEquals(profile.getString(R.string.profile_not_registered), status.getText().toString());

		// logged out, Anna by her id: registered, with her QR ticket
		profile.findViewById(R.id.profile_profile_logout_holder).performClick();
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		// Confirming log-out finishes the profile screen and clears the static profile user.
		assertTrue(profile.isFinishing());
		assertEquals(null, Global.getLoggedInProfileUser());
		login = (ProfileLoginActivity) AppHost.start(new Intent(app, ProfileLoginActivity.class));
		enterRsid(login, "RS1001");
		profile = (ProfileProfileActivity) AppHost.start(shadowOf(login).getNextStartedActivity());
		ProgressBar registering = (ProgressBar) profile.findViewById(R.id.profile_profile_registered_progress);
		ImageView ticket = (ImageView) profile.findViewById(R.id.profile_profile_ticket_qr);
		ImageView registered = (ImageView) profile.findViewById(R.id.profile_profile_registered_image);
		// Loading ends when the progress bar is gone and both the ticket and the registered image
		// have drawables.
		waitFor(() -> registering.getVisibility() == View.GONE && ticket.getDrawable() != null && registered.getDrawable() != null);
		assertEquals("Anna Berg", ((TextView) profile.findViewById(R.id.profile_profile_name_text)).getText().toString());
		// kept: the next sign-in screen goes straight to the profile
		while (shadowOf(app).getNextStartedActivity() != null) ;
		login = (ProfileLoginActivity) AppHost.start(new Intent(app, ProfileLoginActivity.class));
		// With a stored profile user, the sign-in screen goes straight to ProfileProfileActivity.
		assertEquals(ProfileProfileActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void attendeeProfileLoginKeepsTheUserAndTheirProgram() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		// A PROFILE_ATTENDEE tile opens KardvaskProfileLoginActivity.
		app.homeButtonOnClick(new Pushable("My profile", "PROFILE_ATTENDEE", "", ""), home, Global.GAClickName.HOME);
		KardvaskProfileLoginActivity login = (KardvaskProfileLoginActivity) AppHost.start(shadowOf(home).getNextStartedActivity());

		((EditText) login.findViewById(R.id.kardvask_profile_username)).setText("anna");
		((EditText) login.findViewById(R.id.kardvask_profile_password)).setText("wrong");
		login.findViewById(R.id.kardvask_profile_login).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.kardvask_profile_wrong), ShadowToast.getTextOfLatestToast());
		// A wrong password leaves the static profile user unset.
		assertEquals(null, Global.getLoggedInKardvaskProfileUser());

		((EditText) login.findViewById(R.id.kardvask_profile_password)).setText("secret");
		login.findViewById(R.id.kardvask_profile_login).performClick();
		View loggedIn = login.findViewById(R.id.kardvask_profile_logged_in_holder);
		// The logged-in holder becomes visible only after the background login finishes.
		waitFor(() -> loggedIn.getVisibility() == View.VISIBLE);
		// After login, events 101 and 105 are in the favorites and 106 is not.
		assertTrue(app.pdfIsInFavorites(app.getEventWithId(101)));
		assertTrue(app.pdfIsInFavorites(app.getEventWithId(105)));
		assertFalse(app.pdfIsInFavorites(app.getEventWithId(106)));
		// The user is stored as JSON in the app's shared preferences, checked by its username
		// field.
		assertTrue(app.getSharedPreferences().getString("ACTIVE_KARDVASK_PROFILE_USER", "").contains("\"username\":\"anna\""));

		login.findViewById(R.id.kardvask_profile_logout).performClick();
		// Log-out hides the holder at once and removes the stored key.
		assertEquals(View.GONE, loggedIn.getVisibility());
		assertFalse(app.getSharedPreferences().contains("ACTIVE_KARDVASK_PROFILE_USER"));
	}

	@Test
	public void movementCredentialsAskedOnFirstHomeAreKeptEncrypted() throws Exception {
		Global app = (Global) RuntimeEnvironment.getApplication();
		Project movement = new Project();
		movement.setName("project_155_2015_06_08");
		// Setting this project as the current one makes the home screen ask for credentials when
		// it first opens.
		app.setInnerProject(movement);
		ConferenceHomeActivity home = (ConferenceHomeActivity) AppHost.start(new Intent(app, ConferenceHomeActivity.class));
		// The credentials dialog is a support AlertDialog shown as home starts.
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.movement_centuri_username)).setText("anna");
		((EditText) dialog.findViewById(R.id.movement_centuri_password)).setText("secret");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		String stored = app.getSharedPreferences().getString("movement_centuri_password", "");
		// The stored password must be non-empty and must not contain the typed text.
		assertTrue(stored.length() > 0 && !stored.contains("secret"));
		// Blanks the in-memory credentials so the next call has to read them back from storage.
		app.setCenturiUsernameAndPassowrd("", "");
		MovementCredentialsFragment.getCenturiCredentials(app, null);
		assertEquals(Arrays.asList("anna", "secret"), Arrays.asList(app.getCenturiUsernameAndPassowrd()));
		// The flag records that the credentials view has been shown.
		assertTrue(app.getSharedPreferences().getBoolean(MovementCredentialsFragment.SHOWED_VIEW, false));
	}

	private static void enterRsid(ProfileLoginActivity login, String rsid) {
		login.findViewById(R.id.profile_enter_rsid_text).performClick();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		dialog.getInputEditText().setText(rsid);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
	}

	/** The launcher of a client project (isClient in its settings.plist) opens the login. */
	private static LoginActivity startLogin(String... changes) throws Exception {
		// copyOf adds two null slots at the end; for two changes the array grows to four and
		// indices 2 and 3 get the isClient pair.
		String[] fromTo = Arrays.copyOf(changes, changes.length + 2);
		fromTo[changes.length] = "<key>isClient</key>\n\t\t<false/>";
		fromTo[changes.length + 1] = "<key>isClient</key>\n\t\t<true/>";
		writeSettings(fromTo);
		// setup runs the launcher through its lifecycle; the intent it starts is expected to be
		// LoginActivity.
		ConferenceSOFMain main = Robolectric.buildActivity(ConferenceSOFMain.class).setup().get();
		return (LoginActivity) AppHost.start(shadowOf(main).getNextStartedActivity());
	}

	/** A settings.plist in the root project's storage, as a download leaves it, with a change. */
	static void writeSettings(String... fromTo) throws Exception {
		// The root project's folder under the app's files directory; mkdirs does nothing if it
		// already exists.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sof2018");
		dir.mkdirs();
		// The app's raw settings resource is the starting text for every change.
		InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.settings);
		String plist = new String(AppStartTest.readAll(in), "UTF-8");
		// Entries are read as from/to pairs; an odd count throws at fromTo[i + 1].
		for (int i = 0; i < fromTo.length; i += 2) {
			// Each from text must be present, so a changed resource fails the test instead of
			// being skipped silently; replace changes every occurrence.
			assertTrue(plist.contains(fromTo[i]));
			plist = plist.replace(fromTo[i], fromTo[i + 1]);
		}
		// The file is written first, then the fields are reloaded so the app uses the new
		// settings.
		Files.write(new File(dir, "settings.plist").toPath(), plist.getBytes("UTF-8"));
		((Global) RuntimeEnvironment.getApplication()).resetAllFields();
	}

	/** Idles the main looper until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fails after 15000 ms if the condition never holds.
		AppHost.waitFor(condition, 15000);
	}
}
