/*
 * Drives the app's form-like screens under Robolectric: survey, quiz, quiz walk, CME login and
 * self-tests, diagnosis lists and event forms. Each test opens a home tile or builds an intent
 * through AppHost, then fills views found by question-id tag or view id. It taps send and checks
 * toasts, stored answers and the posts recorded by StandInServer. One server runs for the whole
 * class and its post log only grows, so each send is measured against a count taken just before
 * it. Helpers lay out lists at a fixed size so their rows exist, and they idle the main looper
 * while background sends finish.
 */
package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.cme.CMELoginActivity;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.cme.selfTest.CMESelfTestView;
import com.aldadex.general.cme.selfTestList.CMESelfTestListView;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.diagnoseList.DiagnoseListViewNew;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.formView.scrollView.FormScrollViewFragmentNew;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.quizwalk.QuizListView;
import com.drarerio.sof2018.standin.StandInServer;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Forms and surveys, the quiz, the quiz walk, CME self-tests and the diagnosis lists, each opened
 * from its home tile, on the bundled data and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	/**
	 * Shared by every test in the class; its per-servlet post log accumulates across tests, so
	 * tests compare against a count taken just before a send and never assume the log is empty.
	 */
	private static StandInServer server;

	/**
	 * Runs once before the first test, so the app in every test talks to the same running server.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	/**
	 * Closed only after the last test, so posts recorded by one test remain visible to later ones.
	 */
	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Test
	public void surveyIsAnsweredCheckedSentAndShownAsSent() throws Exception {
		Activity form = AppHost.openTile("Survey");
		assertTrue(form instanceof FormScrollViewActivity);
		// Texts are gathered from the whole scrolling form and matched with containsAll, so order
		// and extra texts don't matter; section headings are matched with their leading space, and
		// the message prints the full list on failure.
		List<String> texts = AppHost.texts(form.findViewById(R.id.form_scroll_layout));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(" About you", "Name*", "E-mail*", " The congress",
				"Overall rating*", "Poor", "Excellent", "Best day", "Comments", "Send")));

		// the image opens full screen
		View image = form.findViewById(R.id.form_image_image);
		assertTrue(image.isShown());
		image.performClick();
		// Robolectric only records the started intent, so the full-screen screen is checked by
		// target class and image_path extra without launching it.
		Intent full = shadowOf(form).getNextStartedActivity();
		assertEquals(FullScreenImage.class.getName(), full.getComponent().getClassName());
		assertEquals("/home_logo.png", full.getStringExtra("image_path"));

		// answers are kept as they are typed
		Global g = (Global) form.getApplication();
		// input finds the EditText tagged "71" inside the form; reading the Global straight after
		// setText, keyed by survey "7" and question "71", shows answers are stored as the text
		// changes rather than on send.
		input(form, "71").setText("Anna Berg");
		assertEquals("Anna Berg", g.getFormAnswer("7", "71"));

		// a required e-mail must be valid, a required rating given: nothing is sent
		input(form, "72").setText("anna.berg");
		// The rating is still empty here, yet the toast names the e-mail, so an invalid e-mail is
		// reported before a missing rating; once the e-mail is valid, the next submit reports the
		// rating.
		submit(form).performClick();
		assertEquals("Please fill in a valid E-mail", ShadowToast.getTextOfLatestToast());
		input(form, "72").setText("anna.berg@example.org");
		submit(form).performClick();
		assertEquals("Please fill in \"Overall rating\"", ShadowToast.getTextOfLatestToast());
		// Taken after both failed submits, so awaitPost waits only for the post this tap causes,
		// not for earlier posts from this or other tests.
		int before = server.endpoints.posted("FormRecieveAnswer").size();

		// star uses a 0-based index, and the star at index 3 is sent below as answer "3".
		star(form, 3).performClick();
		input(form, "76").setText("Good");
		submit(form).performClick();
		Map<String, String> sent = awaitPost("FormRecieveAnswer", before);
		String json = sent.get("answers");
		// sessionId is -1 when the survey comes from its tile; the event form test shows it
		// carries the event id when opened for an event.
		assertTrue(json, json.contains("\"surveyId\":7") && json.contains("\"project\":\"sof2018\"") && json.contains("\"sessionId\":-1"));
		assertTrue(json, json.contains("{\"questionId\":71,\"answer\":\"Anna Berg\"}") && json.contains("{\"questionId\":74,\"answer\":\"3\"}")
				&& json.contains("{\"questionId\":76,\"answer\":\"Good\"}"));
		// the untouched choice is not sent as the placeholder "Answer"
		assertFalse(json, json.contains("\"questionId\":75"));
		// The thank-you toast is read after awaitPost has idled the looper, so the reply's
		// callback has already run.
		assertEquals("Thank you for your answer", ShadowToast.getTextOfLatestToast());

		// opened again, the form shows as sent
		Activity again = AppHost.openTile("Survey");
		// A new activity for the same survey reads "Sent in", so the sent flag outlives the
		// activity that sent it.
		assertEquals("Sent in", submit(again).getText().toString());
		// sent again only when the user chooses to send a new one
		submit(again).performClick();
		// The resend prompt is a support-library AlertDialog, unlike the framework dialog used by
		// the CME filter, so the cast must match.
		android.support.v7.app.AlertDialog resend = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		before = server.endpoints.posted("FormRecieveAnswer").size();
		// The confirmed resend still carries the name typed before the first send, so answers are
		// not cleared by sending.
		resend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(awaitPost("FormRecieveAnswer", before).get("answers").contains("{\"questionId\":71,\"answer\":\"Anna Berg\"}"));
	}

	@Test
	public void cmeLoginListsSortsSearchesAndSendsASelfTest() throws Exception {
		// The logged-in CME user is static state, so it is cleared first; otherwise a user left by
		// another test would skip the login screen.
		Global.setLoggedInCMEUser(null);
		Activity login = AppHost.openTile("CME");
		assertTrue(login instanceof CMELoginActivity);
		((EditText) login.findViewById(R.id.cme_login_username)).setText("anna.berg");
		((EditText) login.findViewById(R.id.cme_login_password)).setText("wrong");
		login.findViewById(R.id.cme_login_button).performClick();
		// The login reply arrives asynchronously, so the toast is polled rather than read once.
		await(toast("Wrong password"));

		((EditText) login.findViewById(R.id.cme_login_password)).setText("knee2018");
		login.findViewById(R.id.cme_login_button).performClick();
		// nextStarted waits until the deadline, now plus 10 s, for the login screen to start the
		// next activity; AppHost.start then creates it.
		Activity list = AppHost.start(AppHost.nextStarted(login, System.currentTimeMillis() + 10000));
		assertTrue(list instanceof CMESelfTestListView);
		assertEquals("anna.berg", Global.getLoggedInCMEUser().getUsername());
		ListView rows = (ListView) list.findViewById(R.id.cme_projects_list_view_list);
		// by start time, with the presenter and the statistics
		assertEquals(Arrays.asList("Opening lecture", "Knee arthroplasty outcomes", "Meniscus repair"), titles(rows, R.id.cme_cell_title));
		// Row index 2 is the third row; its subtitle starts with the presenter's name line and
		// contains the statistics text.
		String sub = ((TextView) row(rows, 2).findViewById(R.id.cme_cell_sub_title)).getText().toString();
		assertTrue(sub, sub.startsWith("Maria Holm\n") && sub.contains("Lärandemål: 4 av 5 (5 röster)"));

		// The same ListView is read again after sorting, so the list updates its own adapter
		// rather than opening a new screen.
		shadowOf(list).clickMenuItem(R.id.sort_title);
		assertEquals(Arrays.asList("Knee arthroplasty outcomes", "Meniscus repair", "Opening lecture"), titles(rows, R.id.cme_cell_title));

		// filtered by keyword: Arthroplasty, Knee and Sports unticked leave Education and Trauma
		shadowOf(list).clickMenuItem(R.id.action_filter);
		// The keyword filter is a framework AlertDialog with a multi-choice list; row() lays that
		// list out so positions 0, 2 and 3 have views to click, each click unticking one keyword.
		android.app.AlertDialog filter = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		for (int i : new int[] { 0, 2, 3 })
			filter.getListView().performItemClick(row(filter.getListView(), i), i, i);
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The filtered list is updated through the main looper, so it is idled before the titles
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Opening lecture"), titles(rows, R.id.cme_cell_title));
		shadowOf(list).clickMenuItem(R.id.sort_title);

		// the search the list's search view starts, with a capital in the query
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(list, CMESelfTestListView.class).putExtra(SearchManager.QUERY, "Knee");
		list.startActivity(search);
		// startActivity only records the intent under Robolectric, so the test starts the results
		// screen itself.
		Activity hits = AppHost.start(shadowOf(list).getNextStartedActivity());
		ListView hitRows = (ListView) hits.findViewById(R.id.cme_projects_list_view_list);
		assertEquals(Arrays.asList("Knee arthroplasty outcomes", "Meniscus repair"), titles(hitRows, R.id.cme_cell_title));

		// a self-test answered and sent
		row(rows, 1).performClick();
		Activity test = AppHost.start(shadowOf(list).getNextStartedActivity());
		assertTrue(test instanceof CMESelfTestView);
		// Row 1 of the original list opens the self-test for that title; the title view confirms
		// which test the row opened.
		assertEquals("Meniscus repair", ((TextView) test.findViewById(R.id.cme_self_test_title)).getText().toString());
		((RatingBar) test.findViewById(R.id.cme_self_test_grade_1)).setRating(4);
		((RatingBar) test.findViewById(R.id.cme_self_test_grade_2)).setRating(5);
		((EditText) test.findViewById(R.id.cme_self_test_comment)).setText("Clear");
		test.findViewById(R.id.cme_self_test_send).performClick();
		// The thank-you toast only appears after the send, so waiting for it also waits for the
		// post.
		await(toast("Thank you for your answer"));
		// CMEAppUser may also hold posts without insert_answer, so every post is scanned and the
		// last one that has the key is kept.
		Map<String, String> sent = null;
		for (Map<String, String> p : server.endpoints.posted("CMEAppUser"))
			if (p.containsKey("insert_answer"))
				sent = p;
		assertEquals("13", sent.get("self_test_id"));
		assertEquals("4", sent.get("grade1"));
		assertEquals("5", sent.get("grade2"));
		assertEquals("Clear", sent.get("comment"));
		// The self-test screen finishes itself after a successful send.
		assertTrue(test.isFinishing());
		final Global g = (Global) list.getApplication();
		// Answered self-test ids are kept per username, here 13 for this user.
		assertTrue(g.getAnsweredSelfTestsIds("anna.berg").contains(13));

		// the user's restricted project: its self-tests are fetched after the login and listed next time
		await(new Callable<Boolean>() {
			public Boolean call() {
				return new File(g.getStoragePath("sof2018_cme"), "cme_self_tests_2.plist").exists();
			}
		});
		// No login is typed here: the tile's activity starts the list itself within five seconds.
		Activity again = AppHost.openTile("CME");
		Activity listAgain = AppHost.start(AppHost.nextStarted(again, System.currentTimeMillis() + 5000));
		// The fourth title comes only from the project file fetched after login.
		assertEquals(Arrays.asList("Opening lecture", "Knee arthroplasty outcomes", "Meniscus repair", "Fracture classification (faculty)"),
				titles((ListView) listAgain.findViewById(R.id.cme_projects_list_view_list), R.id.cme_cell_title));
	}

	@Test
	public void quizIsWalkedSectionBySectionAndSent() throws Exception {
		Activity quiz = AppHost.openTile("Quiz");
		View layout = quiz.findViewById(R.id.form_scroll_layout);
		TextView next = (TextView) quiz.findViewById(R.id.form_scroll_navigation_next_text);
		// Unlike the survey, the list is matched exactly, so the first section shows only its own
		// questions; "Next (2/2)" gives the next section's number out of the total.
		assertEquals(Arrays.asList(" Station 1: MedTech AB", "Name*", "Which joint does the MedTech AB implant replace?*", "Answer"), AppHost.texts(layout));
		assertEquals("Next (2/2)", next.getText().toString());
		input(quiz, "81").setText("Erik Lund");
		// choose selects by item text and lays the spinner out so its listener stores the answer.
		choose((Spinner) layout.findViewWithTag("82"), "Knee");

		next.performClick();
		// The same layout is reused for the next section, and it now holds only that section's
		// heading and question.
		assertEquals(Arrays.asList(" Station 2: OrthoCare", "How many casting materials does OrthoCare show?*"), AppHost.texts(layout));
		assertEquals("Previous (1/2)", ((TextView) quiz.findViewById(R.id.form_scroll_navigation_previous_text)).getText().toString());
		assertEquals("Send", next.getText().toString());
		// On the last section the Next view reads "Send"; tapping it checks that section's
		// required question first.
		next.performClick();
		assertEquals("Please fill in \"How many casting materials does OrthoCare show?\"", ShadowToast.getTextOfLatestToast());

		// back and forth keeps the answers
		quiz.findViewById(R.id.form_scroll_navigation_previous_text).performClick();
		assertEquals("Erik Lund", input(quiz, "81").getText().toString());
		assertEquals("Knee", ((Spinner) layout.findViewWithTag("82")).getSelectedItem());
		next.performClick();
		input(quiz, "83").setText("4");
		// Counted just before the final send, so only the quiz's own post is awaited.
		int before = server.endpoints.posted("FormRecieveAnswer").size();
		next.performClick();
		String json = awaitPost("FormRecieveAnswer", before).get("answers");
		assertTrue(json, json.contains("\"surveyId\":8") && json.contains("{\"questionId\":81,\"answer\":\"Erik Lund\"}")
				&& json.contains("{\"questionId\":82,\"answer\":\"Knee\"}") && json.contains("{\"questionId\":83,\"answer\":\"4\"}"));
	}

	@Test
	public void quizAnswerTypedIsKeptWhenTheScreenResumes() throws Exception {
		// The tile is tapped directly instead of through openTile, so the quiz can be built by an
		// ActivityController that lets the test drive pause and resume.
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		AppStartTest.tileWithText(home, "Quiz").performClick();
		ActivityController<FormScrollViewActivity> quiz = Robolectric.buildActivity(FormScrollViewActivity.class,
				AppHost.nextStarted(home, System.currentTimeMillis() + 5000)).setup();
		input(quiz.get(), "81").setText("Erik Lund");
		// After a pause and resume, the typed name must still be in the field.
		quiz.pause().resume();
		assertEquals("Erik Lund", input(quiz.get(), "81").getText().toString());
	}

	@Test
	public void quizWalkAsksNameAndMailKeepsAndSendsTheAnswers() throws Exception {
		Activity walk = AppHost.openTile("Quiz walk");
		assertTrue(walk instanceof QuizListView);
		ViewGroup layout = (ViewGroup) walk.findViewById(R.id.quiz_list_view_layout);
		// The walk is one list: detail cells first, then each station's heading and question;
		// "Answer" is the spinner's unselected text.
		assertEquals(Arrays.asList(" Your details", "First name*:", "Last name*:", "E-mail*:", " MedTech AB",
				"Which joint does the MedTech AB implant replace?*", "Answer", " OrthoCare", "How many casting materials does OrthoCare show?"),
				AppHost.texts(layout));
		// Cells are addressed by child index: 0, 1 and 2 are first name, last name and e-mail, and
		// child 3 holds the first question's spinner.
		cellInput(layout, 0).setText("Johan");
		cellInput(layout, 1).setText("Ek");
		cellInput(layout, 2).setText("johan.ek");
		choose((Spinner) layout.getChildAt(3).findViewById(R.id.form_multiple_spinner), "Hip");
		// The invalid e-mail blocks the send, but the typed values are still kept, as the reopened
		// walk shows.
		walk.findViewById(R.id.quiz_list_view_send).performClick();
		assertEquals("Please fill in a valid E-mail", ShadowToast.getTextOfLatestToast());

		// kept when the walk is opened again
		walk = AppHost.openTile("Quiz walk");
		layout = (ViewGroup) walk.findViewById(R.id.quiz_list_view_layout);
		assertEquals("Ek", cellInput(layout, 1).getText().toString());
		assertEquals("Hip", ((Spinner) layout.getChildAt(3).findViewById(R.id.form_multiple_spinner)).getSelectedItem());
		cellInput(layout, 2).setText("johan.ek@example.org");
		int before = server.endpoints.posted("FormRecieveAnswer").size();
		walk.findViewById(R.id.quiz_list_view_send).performClick();
		String json = awaitPost("FormRecieveAnswer", before).get("answers");
		// The closing bracket after question 91 proves it is the only answer sent; the unanswered
		// second question, which has no asterisk, is left out.
		assertTrue(json, json.contains("\"surveyId\":9") && json.contains("\"firstName\":\"Johan\",\"lastName\":\"Ek\",\"email\":\"johan.ek@example.org\"")
				&& json.contains("\"answers\":[{\"questionId\":91,\"answer\":\"Hip\"}]"));
	}

	@Test
	public void diagnosesBrowsedSearchedStarredAndFavouritesReorderedKept() throws Exception {
		Activity list = AppHost.openTile("Diagnoses");
		assertTrue(list instanceof DiagnoseListViewNew);
		ListView groups = (ListView) list.findViewById(R.id.activity_dynamiclistview_listview);
		assertEquals(Arrays.asList("Knee", "Hip", "Shoulder"), titles(groups, R.id.textTitle));
		// Cards start collapsed, so the Knee card's content is hidden until the card is tapped.
		View knee = row(groups, 0);
		View content = knee.findViewById(R.id.activity_expandablelistitem_card_content);
		assertFalse(content.isShown());
		knee.performClick();
		// The list is laid out again after the tap so the expanded content is measured and counts
		// as shown.
		row(groups, 0);
		assertTrue(content.isShown());
		// The expanded card's texts alternate diagnosis name and code, after the group title.
		assertEquals(Arrays.asList("Knee", "Anterior cruciate ligament tear", "S83.5", "Meniscus tear", "S83.2", "Primary gonarthrosis", "M17.1"),
				AppHost.texts(knee));

		// starred: Meniscus tear, then Primary coxarthrosis of the hip
		Global g = (Global) list.getApplication();
		// diagnoseRow(0, 1) is the second diagnosis under Knee and (1, 0) the first under Hip; the
		// favourites list keeps the tap order, ids 2 then 4.
		diagnoseRow(groups, 0, 1).performClick();
		diagnoseRow(groups, 1, 0).performClick();
		assertEquals(Arrays.asList(2, 4), ids(g.getDiagnoseFavoritesList()));

		// the search the list's search view starts
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(list, DiagnoseListViewNew.class).putExtra(SearchManager.QUERY, "TEAR");
		list.startActivity(search);
		Activity hits = AppHost.start(shadowOf(list).getNextStartedActivity());
		assertEquals(Arrays.asList("Knee", "Shoulder"), titles((ListView) hits.findViewById(R.id.activity_dynamiclistview_listview), R.id.textTitle));

		// favourites, reordered by dragging the Hip card above the Knee card
		Activity favourites = AppHost.openTile("My diagnoses");
		ListView favGroups = (ListView) favourites.findViewById(R.id.activity_dynamiclistview_listview);
		assertEquals(Arrays.asList("Knee", "Hip"), titles(favGroups, R.id.textTitle));
		// The sort menu item shows drag handles; row(favGroups, 0) lays the list out first, so the
		// handle has a real position in the window.
		shadowOf(favourites).clickMenuItem(R.id.action_diagnoses_sort);
		row(favGroups, 0);
		View handle = row(favGroups, 1).findViewById(R.id.diagnose_group_item_manual_sort);
		assertTrue(handle.isShown());
		// a finger down on the Hip card's handle, moved up over the Knee card, lifted
		int[] at = new int[2], listAt = new int[2];
		handle.getLocationInWindow(at);
		favGroups.getLocationInWindow(listAt);
		// x and y are the handle's position relative to the list plus one pixel, so the down event
		// lands inside the handle.
		float x = at[0] - listAt[0] + 1, y = at[1] - listAt[1] + 1;
		favGroups.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 10 ms apart, each lower y by (y + 10) / 10; at i = 10 the finger is at y - (y
		// + 10) = -10, just above the list, past the Knee card.
		for (int i = 1; i <= 10; i++)
			favGroups.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, y - i * (y + 10) / 10, 0));
		// The lift comes at y 0, time 200, after the last move.
		favGroups.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, x, 0, 0));
		// The drop's reordering is posted to the main looper, so it is idled before the titles are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Hip", "Knee"), titles(favGroups, R.id.textTitle));

		// kept after a restart
		g.resetAllFields();
		assertEquals(Arrays.asList(4, 2), ids(g.getDiagnoseFavoritesList()));
		favourites = AppHost.openTile("My diagnoses");
		assertEquals(Arrays.asList("Hip", "Knee"), titles((ListView) favourites.findViewById(R.id.activity_dynamiclistview_listview), R.id.textTitle));
	}

	@Test
	public void eventDetailCmeTabOpensTheEventsSelfTest() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global g = (Global) home.getApplication();
		// Setting the user from JSON skips the login screen; the finally block clears it again
		// because the user is static and would leak into other tests.
		Global.setLoggedInCMEUser(new Gson().fromJson("{\"username\":\"anna.berg\",\"client\":\"sof2018\"}", CMEUser.class));
		try {
			// as a program row opens the event
			Activity detail = AppHost.start(new Intent(home, AbstractSlideView.class).putExtra("pdf", g.getEventWithId(104)));
			// Event 104's CME tab names its self-test.
			assertEquals("Meniscus repair", ((TextView) detail.findViewById(R.id.slide_abstract_self_test_title)).getText().toString());
			detail.findViewById(R.id.slide_abstract_self_test_open).performClick();
			Activity test = AppHost.start(shadowOf(detail).getNextStartedActivity());
			assertTrue(test instanceof CMESelfTestView);
			// Only the first 22 characters are compared: the presenter line, the newline, the date
			// and the space after it, leaving out what follows.
			assertEquals("Maria Holm\n2018-05-15 ", ((TextView) test.findViewById(R.id.cme_self_test_sub_title)).getText().toString().substring(0, 22));
		} finally {
			Global.setLoggedInCMEUser(null);
		}
	}

	@Test
	public void eventFormsKeepTheirOwnAnswersAndSentFlag() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global g = (Global) home.getApplication();
		// eventForm builds the same intent as an event reminder, so the form is tied to event 101.
		Activity form101 = AppHost.start(eventForm(home, g.getEventWithId(101)));
		input(form101, "71").setText("Maria Holm");
		input(form101, "72").setText("maria.holm@example.org");
		// the rating offers "can't answer", which answers a required rating
		View noAnswer = form101.findViewById(R.id.form_rating_button_no_answer);
		assertTrue(noAnswer.isShown());
		// The no-answer button fills the required rating; it is sent as "-1" with the event's id
		// as sessionId.
		noAnswer.performClick();
		int before = server.endpoints.posted("FormRecieveAnswer").size();
		submit(form101).performClick();
		String json = awaitPost("FormRecieveAnswer", before).get("answers");
		assertTrue(json, json.contains("\"sessionId\":101") && json.contains("{\"questionId\":74,\"answer\":\"-1\"}"));

		// another event's form has its own answers and is not sent
		Activity form105 = AppHost.start(eventForm(home, g.getEventWithId(105)));
		// Event 105's copy of the same form starts empty and unsent, so answers and the sent flag
		// are keyed by event.
		assertEquals("", input(form105, "71").getText().toString());
		assertEquals("Send", submit(form105).getText().toString());
		// Reopening event 101's form shows "Sent in", so its flag was kept apart from event 105's.
		assertEquals("Sent in", submit(AppHost.start(eventForm(home, g.getEventWithId(101)))).getText().toString());
	}

	// --- helpers ---


	/** The form of an event, as its reminder opens it. */
	private static Intent eventForm(Activity from, PdfObject event) {
		// The form is told it came from the schedule, with the event object and its title as
		// extras.
		return new Intent(from, FormScrollViewActivity.class).putExtra(FormScrollViewFragmentNew.PDF, event)
				.putExtra(FormScrollViewFragmentNew.FORM_FROM, FormScrollViewFragmentNew.FORM_FROM_SCHEDULE)
				.putExtra(FormScrollViewFragmentNew.FORM_TITLE, event.getTitle());
	}

	private static EditText input(Activity a, String questionId) {
		// Question widgets carry their question id as a string tag; the search stays within the
		// form layout.
		return (EditText) a.findViewById(R.id.form_scroll_layout).findViewWithTag(questionId);
	}

	private static Button submit(Activity a) {
		return (Button) a.findViewById(R.id.submit_button);
	}

	/** The n-th star (0-based) of the form's rating. */
	private static ImageButton star(Activity a, int n) {
		// Each star is a container whose first child is the ImageButton.
		LinearLayout stars = (LinearLayout) a.findViewById(R.id.form_rating_star_layout);
		return (ImageButton) ((ViewGroup) stars.getChildAt(n)).getChildAt(0);
	}

	/** The list's row at the position, as the list shows it. */
	private static View row(ListView list, int position) {
		// Robolectric does not lay out lists by itself, so the list is measured and laid out at
		// 1080 by 4000 px before each read; only rows that fit that height get views, and children
		// are indexed from the first visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static List<String> titles(ListView list, int titleId) {
		List<String> titles = new ArrayList<String>();
		// Each row is laid out and read in adapter order, so the titles follow the list's current
		// sort and filter.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) row(list, i).findViewById(titleId)).getText().toString());
		return titles;
	}

	/** The row of the diagnose at the position in the group at the position. */
	private static View diagnoseRow(ListView groups, int group, int position) {
		// A group's diagnosis rows are direct children of its holder layout, so a 0-based position
		// within the group picks one.
		ViewGroup rows = (ViewGroup) row(groups, group).findViewById(R.id.diagnose_child_item_holder_layout);
		return rows.getChildAt(position);
	}

	private static List<Integer> ids(List<Diagnose> diagnoses) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Diagnose d : diagnoses)
			ids.add(d.getId());
		return ids;
	}

	/** Selects the choice as a user's tap does, and lets the spinner tell its listener. */
	private static void choose(Spinner spinner, String choice) {
		// Every matching item is selected, so with duplicates the last one wins; if nothing
		// matches, the selection stays unchanged.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (choice.equals(spinner.getAdapter().getItem(i)))
				spinner.setSelection(i);
		// A spinner reports a selection to its listener only after layout, so it is measured and
		// laid out, then the looper runs the posted callback.
		spinner.measure(0, 0);
		spinner.layout(0, 0, 500, 100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText cellInput(ViewGroup layout, int cell) {
		return (EditText) layout.getChildAt(cell).findViewById(R.id.form_textfield_input);
	}

	/** Waits, idling the main looper, until the servlet has kept more than `before` posts and the app had the answer; the last post. */
	private static Map<String, String> awaitPost(final String servlet, final int before) throws Exception {
		// Polls until the servlet has more posts than the count taken before the tap.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.endpoints.posted(servlet).size() > before;
			}
		});
		List<Map<String, String>> posted = server.endpoints.posted(servlet);
		// let the answer's callback run
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return posted.get(posted.size() - 1);
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Every wait in this class is capped at 10 s.
		AppHost.waitFor(condition, 10000);
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Checked on each poll against the latest toast, so an older toast with the same
				// text also satisfies it.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}
}
