package com.drarerio.sof2018;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * The host's part of starting the app under Robolectric: it starts activities from the intents
 * the app hands the system, as Android would, and reads what a screen shows.
 */
public class AppHost {

	/** Starts the launcher from the launcher intent and follows the started activities until one of the given class shows. */
	public static <T extends Activity> T startUntil(Class<T> target, long timeoutMs) throws InterruptedException {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.drarerio.sof2018", ConferenceSOFMain.class.getName());
		Activity current = Robolectric.buildActivity(ConferenceSOFMain.class, launch).setup().get();
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!target.isInstance(current)) {
			Intent next = nextStarted(current, deadline);
			if (next == null)
				throw new AssertionError("no activity started after " + current.getClass().getName());
			current = start(next);
		}
		return target.cast(current);
	}

	/** Waits, idling the main looper, until the activity (or the application) starts another one. */
	public static Intent nextStarted(Activity from, long deadline) throws InterruptedException {
		Application app = from.getApplication();
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next == null)
				next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(20);
		}
		return null;
	}

	/** Starts the app to its home screen, taps the tile with the text and shows the screen it starts. */
	public static Activity openTile(String text) throws Exception {
		ConferenceHomeActivity home = startUntil(ConferenceHomeActivity.class, 40000);
		AppStartTest.tileWithText(home, text).performClick();
		return start(nextStarted(home, System.currentTimeMillis() + 5000));
	}

	/** Idles the main looper until the condition holds; fails after timeoutMs. */
	public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Builds, creates, starts, resumes and shows the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			shadowOf(Looper.getMainLooper()).idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Deletes the folder and all it holds (a test's own stand-in data). */
	public static void deleteAll(Path folder) throws IOException {
		try (Stream<Path> files = Files.walk(folder)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** The texts of every shown TextView under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), texts);
		}
	}
}
