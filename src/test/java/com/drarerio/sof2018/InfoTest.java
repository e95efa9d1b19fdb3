/*
 * Tests the info list and the screens it opens, along with PDF sharing, push messages and the
 * message board, against a StandInServer that serves a temporary directory. Class setup copies the
 * guide PDF into that directory so the app's download can be checked by size, and teardown deletes
 * the directory. Tests reach screens by tapping info-list rows or by calling homeButtonOnClick
 * with a Pushable, then start the recorded intent with AppHost.start. Background downloads and
 * posts are awaited with waitFor, which runs its check on a worker thread and idles the main
 * looper between checks.
 */
package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.MyFcmListenerService;
import com.aldadex.general.R;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.messageBoard.MessageBoardActivity;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.pdfViewer.PdfViewer;
import com.aldadex.general.push.PushListView;
import com.aldadex.general.videoPlayer.VideoPlayer;
import com.aldadex.general.webBrowser.WebBrowser;
import com.drarerio.sof2018.standin.StandInServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	private static StandInServer server;
	/**
	 * Root of the temporary tree the server serves; deleted after the last test.
	 */
	private static Path data;
	/**
	 * The project folder the app's files are fetched from; tests write push.plist here and compare
	 * the guide's size against it.
	 */
	private static Path project;

	@BeforeClass
	public static void startServer() throws Exception {
		// The folders mirror host, then servers, then sof2018, so the app's project addresses
		// resolve to files under this directory.
		data = Files.createTempDirectory("standin");
		project = Files.createDirectories(data.resolve("www/www.projecthost.example/servers/sof2018"));
		Files.copy(Paths.get("stubs/data/www/www.projecthost.example/servers/sof2018/guide.pdf"), project.resolve("guide.pdf"));
		// The server listens on both 80 and 443 because the app uses both plain and secure
		// addresses.
		server = StandInServer.start(data, 80, 443);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
		AppHost.deleteAll(data);
	}

	/** Home INFO lists about.plist; the HTML item shows its bundled page, whose image: link opens the image full screen. */
	@Test
	public void infoTileListsItemsAndHtmlPageOpensImage() throws Exception {
		InfoListView info = openInfo();
		// Only the first ten texts are compared: the title and subtitle of the first five rows.
		assertEquals(Arrays.asList("About the congress", "Venue, registration and meals", "Congress guide", "The programme in print",
				"The venue", "A photo of the congress centre", "Welcome video", "A greeting from the chair", "Congress web site",
				"News and registration"), AppHost.texts(info.findViewById(R.id.info_list_view_list)).subList(0, 10));
		// item taps row 0 and starts whatever it opened; the bundled HTML is loaded from the app's
		// raw resources.
		LocalWebViewer page = (LocalWebViewer) item(info, 0);
		WebView web = (WebView) page.findViewById(R.id.web_viewer_web_view);
		assertEquals("file:///android_res/raw/conference_info.html", shadowOf(web).getLastLoadedUrl());
		// Returning true means the client handled the image: link itself by starting the
		// full-screen image screen instead of loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "image:venue_photo.png"));
		FullScreenImage image = (FullScreenImage) AppHost.start(shadowOf(page).getNextStartedActivity());
		assertNotNull(((ImageView) image.findViewById(R.id.fullImage)).getDrawable());
		// the map item opens the chooser (two maps)
		assertTrue(item(info, 5) instanceof MapChooseListView);
	}

	/** The INFO variant with a list file and a side image: the named list, the image beside it. */
	@Test
	public void infoVariantReadsNamedListWithSideImage() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		((Global) home.getApplication()).homeButtonOnClick(new Pushable("Info", "INFO_WITHSIDEIMAGE", "/about.plist", "venue_photo.png"), home, null);
		InfoListView info = (InfoListView) AppHost.start(shadowOf(home).getNextStartedActivity());
		// The named list yields six rows.
		assertEquals(6, ((ListView) info.findViewById(R.id.info_list_view_list)).getCount());
		ImageView side = (ImageView) info.findViewById(R.id.info_list_view_side_image);
		assertEquals(View.VISIBLE, side.getVisibility());
		assertNotNull(side.getDrawable());
	}

	/** The PDF item opens the downloaded guide; Share offers it through the FileProvider and opens nothing else. */
	@Test
	public void pdfItemShowsTheGuideAndSharesIt() throws Exception {
		InfoListView info = openInfo();
		Global app = (Global) info.getApplication();
		File guide = new File(app.getStoragePath("sof2018"), "guide.pdf");
		// The guide is downloaded in the background; the wait requires the full served length, so
		// a partly written file does not pass.
		waitFor(() -> guide.exists() && guide.length() == Files.size(project.resolve("guide.pdf")) ? 1 : 0);
		PdfViewer pdf = (PdfViewer) item(info, 1);
		// The viewer shows the downloaded file's name.
		assertEquals("guide.pdf", pdf.pdfView.getText().toString());

		shadowOf(pdf).clickMenuItem(R.id.action_open_external);
		// Opening externally starts no activity in this environment.
		assertNull(shadowOf(pdf).getNextStartedActivity());
		Intent share = shareIntent(pdf);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared URI uses the app's FileProvider authority and names the guide file.
		assertEquals("com.drarerio.sof2018.provider", uri.getAuthority());
		assertEquals("guide.pdf", uri.getLastPathSegment());
	}

	/** A PDF tile whose file is not there shows the missing-file message instead of an empty viewer. */
	@Test
	public void missingPdfShowsMessage() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		((Global) home.getApplication()).homeButtonOnClick(new Pushable("Guide", "pdfButtonOnClick", "missing.pdf", ""), home, null);
		// Since the file is not there, no viewer is started; a dialog carries the check_back_later
		// string instead.
		assertNull(shadowOf(home).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.check_back_later), shadowOf(dialog).getMessage().toString());
	}

	/** The image and video items: the image full screen; the bundled video plays, not a test.mp4 an earlier video left. */
	@Test
	public void imageAndVideoItems() throws Exception {
		InfoListView info = openInfo();
		FullScreenImage image = (FullScreenImage) item(info, 2);
		assertNotNull(((ImageView) image.findViewById(R.id.fullImage)).getDrawable());

		// A leftover test.mp4 of one byte is written first; the player must still play the bundled
		// raw video.
		Files.write(new File(info.getFilesDir(), "test.mp4").toPath(), new byte[] { 1 });
		VideoPlayer video = (VideoPlayer) item(info, 3);
		VideoView view = (VideoView) video.findViewById(R.id.video_player_video_view);
		assertEquals("android.resource://com.drarerio.sof2018/" + R.raw.welcome, shadowOf(view).getVideoURIString());
		// a downloaded clip plays from its copy
		Files.write(new File(((Global) info.getApplication()).getStoragePath("sof2018"), "welcome.mp4").toPath(), new byte[] { 2, 3 });
		view = (VideoView) ((VideoPlayer) item(info, 3)).findViewById(R.id.video_player_video_view);
		File copy = new File(info.getFilesDir(), "test.mp4");
		assertEquals(copy.getAbsolutePath(), shadowOf(view).getVideoURIString());
		assertTrue(Arrays.equals(new byte[] { 2, 3 }, Files.readAllBytes(copy.toPath())));
	}

	/** The web item loads its page; a failing image keeps the page, a failing page hides it; a document link is downloaded. */
	@Test
	public void webItemLoadsPageAndDownloadsDocuments() throws Exception {
		InfoListView info = openInfo();
		WebBrowser browser = (WebBrowser) item(info, 4);
		WebView web = (WebView) browser.findViewById(R.id.web_viewer_web_view);
		assertEquals("http://www.projecthost.example/servers/sof2018/index.html", shadowOf(web).getLastLoadedUrl());
		// A failure that is not for the main frame, such as an image, leaves the page visible; the
		// next call fails the main frame and hides it.
		shadowOf(web).getWebViewClient().onReceivedError(web, request(false), error());
		assertEquals(View.VISIBLE, web.getVisibility());
		shadowOf(web).getWebViewClient().onReceivedError(web, request(true), error());
		assertEquals(View.GONE, web.getVisibility());

		// The write permission is granted before the document link is tapped, since the download
		// is what is checked next.
		shadowOf((Application) browser.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.projecthost.example/servers/sof2018/guide.pdf"));
		DownloadManager dm = (DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly one download is queued, for the tapped document address.
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("https://www.projecthost.example/servers/sof2018/guide.pdf", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}

	/** A token is registered with the server; a delivered push is notified, listed once the server's push.plist is in, and opens what it points to. */
	@Test
	public void pushIsRegisteredNotifiedListedAndOpens() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) home.getApplication();
		// setupService creates the messaging service so its callbacks can be called directly.
		MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
		service.onNewToken("token-1");
		// The token post is sent in the background, so the test waits until PushDatabase holds a
		// post with this token and project.
		waitFor(() -> registered("token-1"));

		// the push server lists the message it sends in the project's push.plist
		String list = new String(Files.readAllBytes(Paths.get("src/main/res/raw/push.plist")), StandardCharsets.UTF_8);
		// The bundled push.plist gets an extra entry with id 3 before its closing array tag, so
		// the server's list includes the message about to be delivered.
		Files.write(project.resolve("push.plist"), list.replace("</array>", "\t<dict>\n\t\t<key>id</key>\n\t\t<integer>3</integer>\n"
				+ "\t\t<key>title</key>\n\t\t<string>Room change</string>\n\t\t<key>message</key>\n\t\t<string>Workshops move to Room B.</string>\n"
				+ "\t</dict>\n</array>").getBytes(StandardCharsets.UTF_8));
		Map<String, String> msg = new HashMap<String, String>();
		// Title and message use '+' for spaces; the notification title reads "Room change", so the
		// service decodes them.
		msg.put("title", "Room+change");
		msg.put("message", "Workshops+move+to+Room+B.");
		msg.put("project", "sof2018");
		service.onMessageReceived(new RemoteMessage("sender", msg));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Room change", shadowOf(notification).getContentTitle().toString());
		// its tap opens home, which shows the message
		AppHost.start(shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals("Workshops move to Room B.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		File stored = new File(app.getStoragePath("sof2018"), "push.plist");
		// The server's push.plist is fetched after the message arrives, so the test waits for the
		// stored copy before opening the list.
		waitFor(() -> stored.exists() ? 1 : 0);

		app.homeButtonOnClick(new Pushable("Messages", "PUSH", "", ""), home, null);
		PushListView pushes = (PushListView) AppHost.start(shadowOf(home).getNextStartedActivity());
		ListView rows = (ListView) pushes.findViewById(R.id.push_list_view_list);
		List<String> texts = AppHost.texts(rows);
		// The first row is the bundled guide message, and the delivered message is also listed.
		assertEquals(texts.toString(), "Congress guide", texts.get(0));
		assertTrue(texts.toString(), texts.contains("Room change"));
		shadowOf(rows).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The congress guide is now in the app.", shadowOf(dialog).getMessage().toString());
		// In this dialog the negative button opens what the message points to; idling runs the
		// click's posted work before the started activity is checked.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PdfViewer.class.getName(), shadowOf(pushes).getNextStartedActivity().getComponent().getClassName());
		// Opening the message records its id, 2, as read.
		assertTrue(app.getReadPushIds().contains(2));
	}

	/** Home MESSAGE_BOARD shows the event's board; a posted message is kept by the server and shown on the board; image: links open. */
	@Test
	public void messageBoardPostsAndShows() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		((Global) home.getApplication()).homeButtonOnClick(new Pushable("Questions", "MESSAGE_BOARD", "101", ""), home, null);
		MessageBoardActivity board = (MessageBoardActivity) AppHost.start(shadowOf(home).getNextStartedActivity());
		WebView web = (WebView) board.findViewById(R.id.message_board_web_view);
		String page = shadowOf(web).getLastLoadedUrl();
		// The board address carries the project and the event id given in the Pushable.
		assertEquals("https://www.backend.example/kas/MessageBoard?project=sof2018&event_id=101", page);

		board.findViewById(R.id.message_board_send_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_ask_moderator_edit_username)).setText("Anna");
		((EditText) dialog.findViewById(R.id.dialog_ask_moderator_edit_question)).setText("Is the knee session filmed?");
		((TextView) dialog.findViewById(R.id.dialog_ask_moderator_send)).performClick();
		// The lambda returns the post count, so waitFor stops at the first askmoderatorupload
		// post.
		waitFor(() -> server.endpoints.posted("askmoderatorupload").size());
		// The board page is fetched straight from the server to show that the posted message is
		// rendered with the name in bold.
		String html = new String(AppStartTest.readAll(new URL(page).openStream()), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("<b>Anna</b>: Is the knee session filmed?"));

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "image:venue_photo.png"));
		assertEquals(FullScreenImage.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
	}

	private static InfoListView openInfo() throws Exception {
		// Each call waits up to 40 s for home, then taps the Info tile and starts the list it
		// opened.
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		AppStartTest.tileWithText(home, "Info").performClick();
		return (InfoListView) AppHost.start(shadowOf(home).getNextStartedActivity());
	}

	/** Taps row i of the info list and starts what it opens. */
	private static Object item(InfoListView info, int i) {
		ListView list = (ListView) info.findViewById(R.id.info_list_view_list);
		shadowOf(list).performItemClick(i);
		// The intent is taken from the info screen, so only a row that starts an activity yields a
		// screen; callers cast the result.
		Intent next = shadowOf(info).getNextStartedActivity();
		return AppHost.start(next);
	}

	private static int registered(String token) {
		// Returns 1 when any PushDatabase post has this token as id for this project, else 0, to
		// suit waitFor's count.
		for (Map<String, String> p : server.endpoints.posted("PushDatabase"))
			if (token.equals(p.get("id")) && "sof2018".equals(p.get("project"))) return 1;
		return 0;
	}

	/** Idles the main looper until the count is above 0 (counted off the main thread). */
	private static void waitFor(Callable<Integer> count) throws Exception {
		// Each check runs on a worker thread while this thread idles the main looper; a check that
		// throws fails the wait through get.
		java.util.concurrent.ExecutorService counter = java.util.concurrent.Executors.newSingleThreadExecutor();
		try {
			// The limit is 20 s; past it the assertion fails with "timed out".
			long deadline = System.currentTimeMillis() + 20000;
			while (counter.submit(count).get() == 0) {
				assertTrue("timed out", System.currentTimeMillis() < deadline);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} finally {
			// shutdownNow stops the worker even after a failed or timed-out wait.
			counter.shutdownNow();
		}
	}

	private static Intent shareIntent(PdfViewer pdf) throws Exception {
		// ActivityChooserModel is not public, so it is reached by reflection; get returns the
		// model the ShareActionProvider uses for the default history file, and getIntent returns
		// the intent it offers.
		Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
		java.lang.reflect.Method get = model.getDeclaredMethod("get", Context.class, String.class);
		get.setAccessible(true);
		Object m = get.invoke(null, pdf, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		java.lang.reflect.Method getIntent = model.getDeclaredMethod("getIntent");
		getIntent.setAccessible(true);
		return (Intent) getIntent.invoke(m);
	}

	private static WebResourceRequest request(final boolean mainFrame) {
		// A minimal request whose only varying answer is isForMainFrame; the error callback tells
		// image failures from page failures by it.
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse("http://www.projecthost.example/x"); }
			public boolean isForMainFrame() { return mainFrame; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return new HashMap<String, String>(); }
		};
	}

	private static WebResourceError error() {
		// A fixed error with the description "unreachable"; the tests check only how the page's
		// visibility reacts.
		return new WebResourceError() {
			public int getErrorCode() { return -2; }
			public CharSequence getDescription() { return "unreachable"; }
		};
	}

}
