package com.drarerio.sof2018;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.aldadex.general.ConferenceHomeActivity;
import com.drarerio.sof2018.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: starts the app from its launcher under Robolectric, follows it to
 * the home screen, prints the texts the screen shows and, with NATIVE graphics (x86 machines),
 * writes a picture of it to target/home.png. The stand-in server (stubs/data) runs meanwhile, so
 * the start takes the project files that are newer there.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	@Test
	public void start() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 30000);
		View screen = home.getWindow().getDecorView();
		System.out.println("Home screen of " + home.getPackageName() + ": " + AppHost.texts(screen));
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/home.png");
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture of the home screen: " + png.getAbsolutePath());
		}
	}
}
