/*
 * onCreate fills the screen once from the "self_test" extra, while onResume reruns
 * updateAnswered() each time, so the form follows the current user and the answers already stored.
 * send() checks the user and grades, posts the answer, and on success records it under the
 * username in Global, asks for fresh points and closes. onPause and onResume share Global's pause
 * time to decide whether the app counts as reopened.
 */
package com.aldadex.general.cme.selfTest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.CMELoginActivity;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * One CME self test (extra "self_test"): the session's title, presenter, time and learning goals,
 * a link to the recorded talk, and the self assessment the user sends in: a grade 1 to 5 for the
 * learning goals and one for the presentation, and a comment. A sent self test is stored as
 * answered for the user, which gives the green check in the list, and the user's CME points are
 * fetched again.
 */
public class CMESelfTestView extends SlidingMenuActivity {

	private static final String TAG = "CMESelfTestView";

	private Global appState;
	/**
	 * Must come from the "self_test" extra of the starting intent; onCreate reads it without
	 * checking.
	 */
	private CMESelfTest selfTest;

	/**
	 * Kept as fields because updateAnswered() and send() read and lock them after onCreate.
	 */
	private RatingBar grade1Bar;
	private RatingBar grade2Bar;
	private EditText commentInput;
	private Button sendButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cme_self_test_view);

		appState = (Global) getApplicationContext();
		Helper.setBackgroundColorToView(findViewById(R.id.cme_self_test_background));

		selfTest = (CMESelfTest) getIntent().getExtras().get("self_test");

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		// The title bar stays empty; the session title is shown in the body instead.
		setActionBarTitle("");

		TextView title = (TextView) findViewById(R.id.cme_self_test_title);
		TextView subTitle = (TextView) findViewById(R.id.cme_self_test_sub_title);
		TextView learning = (TextView) findViewById(R.id.cme_self_test_learning_text);
		Button youtubeButton = (Button) findViewById(R.id.cme_self_test_youtube);
		grade1Bar = (RatingBar) findViewById(R.id.cme_self_test_grade_1);
		grade2Bar = (RatingBar) findViewById(R.id.cme_self_test_grade_2);
		commentInput = (EditText) findViewById(R.id.cme_self_test_comment);
		sendButton = (Button) findViewById(R.id.cme_self_test_send);

		title.setText(selfTest.getTitle());

		// Stays empty without a logged-in user or a matching presenter, so the subtitle is then
		// only the date span; with a match it reads "First Last" on one line and the span on the
		// next. The loop does not stop, so with duplicate ids the last match wins.
		String presenterName = "";
		CMEUser user = Global.getLoggedInCMEUser();
		if (user != null) {
			for (CMEPresenter p : appState.getCMEPresentersList(user.getClient())) {
				if (p.getId() == selfTest.getPresenterId())
					presenterName = p.getFirstName() + " " + p.getLastName() + "\n";
			}
		}
		subTitle.setText(presenterName + selfTest.getDateSpan());

		learning.setText(selfTest.getLearning());

		// An empty link hides the button, so only self tests with a recorded talk offer it.
		if (selfTest.getYoutube().length() > 0) {
			youtubeButton.setVisibility(View.VISIBLE);
			youtubeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appState.addEvent(Global.GAClickName.CME, "Youtube", selfTest.getTitle());
					appState.openBrowser(selfTest.getYoutube(), selfTest.getTitle(), CMESelfTestView.this);
				}
			});
		} else {
			youtubeButton.setVisibility(View.GONE);
		}

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * Already answered self tests can be read but not sent again.
	 */
	private void updateAnswered() {
		CMEUser user = Global.getLoggedInCMEUser();
		// Without a logged-in user the test never counts as answered and the form stays open.
		boolean answered = user != null && appState.getAnsweredSelfTestsIds(user.getUsername()).contains(selfTest.getId());

		grade1Bar.setIsIndicator(answered);
		grade2Bar.setIsIndicator(answered);
		commentInput.setEnabled(!answered);
		sendButton.setEnabled(!answered);
		sendButton.setText(answered ? R.string.cme_self_test_answered : R.string.send);
	}

	private void send() {
		final CMEUser user = Global.getLoggedInCMEUser();

		// A self test opened from an abstract without a logged-in user is sent after logging in.
		if (user == null) {
			startActivity(new Intent(this, CMELoginActivity.class));
			return;
		}

		// RatingBar gives a float; the cast drops any fraction, so 3.5 becomes 3, and 0 means the
		// bar was not touched.
		final int grade1 = (int) grade1Bar.getRating();
		final int grade2 = (int) grade2Bar.getRating();
		if (grade1 < 1 || grade2 < 1) {
			Toast.makeText(this, R.string.cme_self_test_grade_missing, Toast.LENGTH_SHORT).show();
			return;
		}

		// Blocks a second send while the request runs; sendFailed() enables it again.
		sendButton.setEnabled(false);
		Toast.makeText(this, R.string.sending, Toast.LENGTH_SHORT).show();

		RequestParams params = new RequestParams();
		params.put("insert_answer", "insert_answer");
		params.put("username", user.getUsername());
		params.put("client", user.getClient());
		params.put("self_test_id", selfTest.getId());
		params.put("grade1", grade1);
		params.put("grade2", grade2);
		params.put("comment", commentInput.getText().toString());

		AsyncHttpClient client = new AsyncHttpClient(80, 443);
		client.post("https://api.selftest-service.example/kas/CMEAppUser", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogHelper.debug(TAG, "onSuccess, status code: " + statusCode);

				// Only 200 counts as accepted; any other success status is handled like a failure.
				if (statusCode != 200) {
					sendFailed();
					return;
				}

				// Appended to the user's stored list so the check in the list and updateAnswered()
				// see it on the next visit.
				ArrayList<CMESelfTestAnswer> answers = appState.getAnsweredSelfTests(user.getUsername());
				answers.add(new CMESelfTestAnswer(selfTest.getId()));
				appState.setAnsweredSelfTests(answers, user.getUsername());

				appState.fetchCMEPoints(user);
				appState.addEvent(Global.GAClickName.CME, "Self test sent", selfTest.getTitle());

				Toast.makeText(CMESelfTestView.this, R.string.thanks_for_your_answer, Toast.LENGTH_LONG).show();
				// Closing returns to the previous screen instead of showing the locked form.
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug(TAG, "onFailure, status code: " + statusCode + ", error: " + error);
				sendFailed();
			}
		});
	}

	/**
	 * Grades and comment are left as entered, so the user can simply send again.
	 */
	private void sendFailed() {
		sendButton.setEnabled(true);
		Toast.makeText(this, R.string.send_unsuccessful, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rerun on every resume, for example after a login started from send(), so the lock
		// matches the current user.
		updateAnswered();

		// A pause longer than the splash time, both in milliseconds, counts as the app becoming
		// active again: it is counted, then either the splash screen or a background thread runs.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			appState.addBecameActive();
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
	}
}
