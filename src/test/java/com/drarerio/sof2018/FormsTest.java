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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.global.Global;
import com.drarerio.sof2018.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * Forms and surveys, the quiz, the quiz walk, CME self-tests and the diagnosis lists, each opened
 * from its home tile, on the bundled data and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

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
	public void surveyIsAnsweredCheckedSentAndShownAsSent() throws Exception {
		Activity form = openTile("Survey");
		assertTrue(form instanceof FormScrollViewActivity);
		List<String> texts = AppHost.texts(form.findViewById(R.id.form_scroll_layout));
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(" About you", "Name*", "E-mail*", " The congress",
				"Overall rating*", "Poor", "Excellent", "Best day", "Comments", "Send")));

		// answers are kept as they are typed
		Global g = (Global) form.getApplication();
		input(form, "71").setText("Anna Berg");
		assertEquals("Anna Berg", g.getFormAnswer("7", "71"));

		// a required e-mail must be valid, a required rating given: nothing is sent
		input(form, "72").setText("anna.berg");
		submit(form).performClick();
		assertEquals("Please fill in a valid E-mail", ShadowToast.getTextOfLatestToast());
		input(form, "72").setText("anna.berg@example.org");
		submit(form).performClick();
		assertEquals("Please fill in \"Overall rating\"", ShadowToast.getTextOfLatestToast());
		assertTrue(server.endpoints.posted("FormRecieveAnswer").isEmpty());

		star(form, 3).performClick();
		input(form, "76").setText("Good");
		submit(form).performClick();
		Map<String, String> sent = awaitPost("FormRecieveAnswer", 1);
		String json = sent.get("answers");
		assertTrue(json, json.contains("\"surveyId\":7") && json.contains("\"project\":\"sof2018\"") && json.contains("\"sessionId\":-1"));
		assertTrue(json, json.contains("{\"questionId\":71,\"answer\":\"Anna Berg\"}") && json.contains("{\"questionId\":74,\"answer\":\"3\"}")
				&& json.contains("{\"questionId\":76,\"answer\":\"Good\"}"));
		// the untouched choice is not sent as the placeholder "Answer"
		assertFalse(json, json.contains("\"questionId\":75"));
		assertEquals("Thank you for your answer", ShadowToast.getTextOfLatestToast());

		// opened again, the form shows as sent
		Activity again = openTile("Survey");
		assertEquals("Sent in", submit(again).getText().toString());
	}

	// --- helpers ---

	private static Activity openTile(String text) throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 15000);
		AppStartTest.tileWithText(home, text).performClick();
		Intent started = AppHost.nextStarted(home, System.currentTimeMillis() + 5000);
		return AppHost.start(started);
	}

	private static EditText input(Activity a, String questionId) {
		return (EditText) a.findViewById(R.id.form_scroll_layout).findViewWithTag(questionId);
	}

	private static Button submit(Activity a) {
		return (Button) a.findViewById(R.id.submit_button);
	}

	/** The n-th star (0-based) of the form's rating. */
	private static ImageButton star(Activity a, int n) {
		LinearLayout stars = (LinearLayout) a.findViewById(R.id.form_rating_star_layout);
		return (ImageButton) ((ViewGroup) stars.getChildAt(n)).getChildAt(0);
	}

	private static Map<String, String> awaitPost(String servlet, int count) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (server.endpoints.posted(servlet).size() < count && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		List<Map<String, String>> posted = server.endpoints.posted(servlet);
		assertEquals(servlet, count, posted.size());
		// let the answer's callback run
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return posted.get(count - 1);
	}
}
