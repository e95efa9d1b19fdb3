package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.login.LoginActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.drarerio.sof2018.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Client login, the projects screen, adding an event by code, profiles and settings, on the
 * stand-in server (users, projects and zips in stubs/data).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Test
	public void clientLoginDownloadsTheProjectAndOpensItsHome() throws Exception {
		LoginActivity login = startLogin();
		((EditText) login.findViewById(R.id.login_username)).setText("anna");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		login.findViewById(R.id.login_login_layout).performClick();

		Intent splash = AppHost.nextStarted(login, System.currentTimeMillis() + 15000);
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		Global app = (Global) RuntimeEnvironment.getApplication();
		assertEquals("sof2018_course", app.getProjectName());
		assertTrue(new File(app.getRootStoragePath(), "sof2018_course/home_config.plist").exists());
		assertTrue(app.getSharedPreferencesRoot().getString("ACTIVE_APP_USER", "").contains("anna"));

		Activity shown = AppHost.start(splash);
		ConferenceHomeActivity home = (ConferenceHomeActivity) AppHost.start(AppHost.nextStarted(shown, System.currentTimeMillis() + 15000));
		assertTrue(AppHost.texts(home.findViewById(R.id.win8_gridlayout)).contains("SOF Course program"));
	}

	@Test
	public void wrongPasswordShowsTheError() throws Exception {
		LoginActivity login = startLogin();
		((EditText) login.findViewById(R.id.login_username)).setText("anna");
		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.login_login_layout).performClick();

		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((Global) login.getApplication()).getSharedPreferencesRoot().getString("ACTIVE_APP_USER", ""));
		assertFalse(login.isFinishing());
	}

	/** The launcher of a client project (isClient in its settings.plist) opens the login. */
	private static LoginActivity startLogin() throws Exception {
		writeSettings("<key>isClient</key>\n\t\t<false/>", "<key>isClient</key>\n\t\t<true/>");
		ConferenceSOFMain main = Robolectric.buildActivity(ConferenceSOFMain.class).setup().get();
		return (LoginActivity) AppHost.start(shadowOf(main).getNextStartedActivity());
	}

	/** A settings.plist in the root project's storage, as a download leaves it, with a change. */
	static void writeSettings(String from, String to) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sof2018");
		dir.mkdirs();
		InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.settings);
		String plist = new String(AppStartTest.readAll(in), "UTF-8");
		assertTrue(plist.contains(from));
		Files.write(new File(dir, "settings.plist").toPath(), plist.replace(from, to).getBytes("UTF-8"));
		((Global) RuntimeEnvironment.getApplication()).resetAllFields();
	}

	/** Idles the main looper until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
