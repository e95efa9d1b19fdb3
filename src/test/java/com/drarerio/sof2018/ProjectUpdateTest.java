/*
 * Robolectric tests of the app's start-time update of home_config.plist, served by a StandInServer
 * shared across the class. startServer writes a copy of the bundled file with the Program tile
 * renamed into the server's folder, and serveAsIs resets the handler and clears the logged
 * requests before every test. Tests swap in a handler that alters the answer for PATH, start the
 * app, then wait through waitForJobs until that path was served and the job queue is empty. They
 * check the stored file's bytes and the titles from the app's parsed home config.
 */
package com.drarerio.sof2018;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.global.Global;
import com.drarerio.sof2018.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Update on start: the stand-in server holds a newer home_config.plist (one tile renamed) than the
 * app's bundled one; the app's start downloads the server's list, then the file, checks it, stores
 * it, parses it, and the home screen shows the new title. A file whose checksum doesn't match is
 * not taken.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectUpdateTest {

	private static final String PATH = "/servers/sof2018/home_config.plist";
	private static StandInServer server;
	private static Path data;
	private static byte[] changed;

	@BeforeClass
	public static void startServer() throws Exception {
		data = Files.createTempDirectory("standin");
		// The folder below the host directory mirrors PATH, so the server finds the file at that
		// request path.
		Path project = Files.createDirectories(data.resolve("www/www.projecthost.example/servers/sof2018"));
		String bundled = new String(Files.readAllBytes(Paths.get("src/main/res/raw/home_config.plist")), StandardCharsets.UTF_8);
		changed = bundled.replace("<string>Program</string>", "<string>Program 2018</string>").getBytes(StandardCharsets.UTF_8);
		Files.write(project.resolve("home_config.plist"), changed);
		// Listens on both ports 80 and 443.
		server = StandInServer.start(data, 80, 443);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
		AppHost.deleteAll(data);
	}

	@Before
	public void serveAsIs() {
		// The plain answer, undoing any handler a previous test set.
		server.handler = server::answer;
		server.requests.clear();
	}

	@Test
	public void newerFileOnTheServerIsDownloadedStoredParsedAndShown() throws Exception {
		AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) RuntimeEnvironment.getApplication();
		File stored = new File(app.getStoragePath("sof2018"), "home_config.plist");
		waitForJobs(app);

		assertTrue(served("/servers/sof2018/downloadable_files.plist"));
		assertArrayEquals(changed, Files.readAllBytes(stored.toPath()));
		assertTrue(titles(app).contains("Program 2018"));
		ConferenceHomeActivity home = (ConferenceHomeActivity) AppHost.start(new Intent(app, ConferenceHomeActivity.class));
		List<String> texts = AppHost.texts(home.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Program 2018"));
		// contains checks whole entries, so Program 2018 does not count as Program here.
		assertFalse(texts.toString(), texts.contains("Program"));
	}

	@Test
	public void fileWhoseChecksumDoesNotMatchIsNotTaken() throws Exception {
		// one byte changed on the way: the size still matches, the list's sha256 doesn't
		server.handler = r -> {
			StandInServer.Response rsp = server.answer(r);
			if (r.path().equals(PATH)) {
				// The flip is done on a copy of the body array, so the change stays in this
				// response.
				rsp.body = rsp.body.clone();
				// Flipping the lowest bit of the second-to-last byte keeps the length and alters
				// the content.
				rsp.body[rsp.body.length - 2] ^= 1;
			}
			return rsp;
		};
		AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) RuntimeEnvironment.getApplication();
		waitForJobs(app);

		assertTrue(served(PATH));
		// With the download refused, nothing is stored and the titles still come from the bundled
		// file.
		assertFalse(new File(app.getStoragePath("sof2018"), "home_config.plist").exists());
		assertTrue(titles(app).contains("Program"));
		assertFalse(titles(app).contains("Program 2018"));
	}

	@Test
	public void headerNamesSentInLowerCaseAreRead() throws Exception {
		server.handler = r -> {
			StandInServer.Response rsp = server.answer(r);
			if (r.path().equals(PATH)) {
				// A LinkedHashMap keeps the headers in their first order, now keyed in lower case.
				Map<String, String> lower = new LinkedHashMap<String, String>();
				for (Map.Entry<String, String> h : rsp.headers.entrySet()) lower.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue());
				rsp.headers.clear();
				rsp.headers.putAll(lower);
			}
			return rsp;
		};
		AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global app = (Global) RuntimeEnvironment.getApplication();
		waitForJobs(app);

		assertArrayEquals(changed, Files.readAllBytes(new File(app.getStoragePath("sof2018"), "home_config.plist").toPath()));
	}

	private static boolean served(String path) {
		for (StandInServer.Request r : server.requests)
			if (r.path().equals(path)) return true;
		return false;
	}

	private static List<String> titles(Global app) {
		List<String> titles = new ArrayList<String>();
		// Titles of the sof2018 home config's buttons in their localized text.
		for (HomeButton b : app.getHomeConfig("sof2018").getButtons()) titles.add(b.getLocalizedText());
		return titles;
	}

	/** Idles the main looper until the file was served and the app's job queue is empty (counted off the main thread). */
	private static void waitForJobs(final Global app) throws Exception {
		ExecutorService counter = Executors.newSingleThreadExecutor();
		try {
			// After 20 seconds the assert fails the test rather than letting it hang.
			long deadline = System.currentTimeMillis() + 20000;
			Callable<Integer> count = () -> app.getJobManager().count();
			// The served check comes first, so the job count is only asked for once the file was
			// requested; get() blocks until the worker thread returns the count.
			while (!(served(PATH) && counter.submit(count).get() == 0)) {
				assertTrue("jobs still running", System.currentTimeMillis() < deadline);
				// Idling each round lets main-thread callbacks from the finished jobs run.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} finally {
			counter.shutdownNow();
		}
	}
}
