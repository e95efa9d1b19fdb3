/*
 * Decides on creation whether a login is needed: with a user already held in Global it forwards to
 * the self test list and closes, otherwise it builds the form. login() posts the credentials; on a
 * usable answer it stores the user, asks Global to fetch the user's restricted projects and
 * points, and opens the list. Every failure goes through loginFailed(). The title extra is carried
 * on to the list.
 */
package com.aldadex.general.cme;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.cme.selfTestList.CMESelfTestListView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Entry of the CME part (home button "cme_main"). A logged-in CME user goes straight on to the
 * self test list of the user's client; otherwise the user logs in here with username and
 * password. The user is kept like Global does on start: as the static logged-in user and as JSON
 * under ACTIVE_CME_USER.
 */
public class CMELoginActivity extends SlidingMenuActivity {

	private static final String TAG = "CMELoginActivity";

	private Global appState;
	/**
	 * Empty unless the starting intent carries a "title" extra; passed on unchanged to the self
	 * test list.
	 */
	private String title = "";

	/**
	 * Looked up only on the form path, so these stay null after an early forward; login() and
	 * loginFailed() can only run once they are set.
	 */
	private EditText usernameInput;
	private EditText passwordInput;
	private Button loginButton;
	private ProgressBar progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before the early finish below too, since the sliding menu is attached to the content
		// after onCreate.
		setContentView(R.layout.cme_login);

		appState = (Global) getApplicationContext();

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("title"))
			title = extras.getString("title");

		// finish() keeps this screen out of the back stack behind the list, and return skips
		// building a form nobody sees.
		if (Global.getLoggedInCMEUser() != null) {
			openSelfTestList(Global.getLoggedInCMEUser());
			finish();
			return;
		}

		Helper.setBackgroundColorToView(findViewById(R.id.cme_login_background));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(title);

		usernameInput = (EditText) findViewById(R.id.cme_login_username);
		passwordInput = (EditText) findViewById(R.id.cme_login_password);
		loginButton = (Button) findViewById(R.id.cme_login_button);
		progress = (ProgressBar) findViewById(R.id.cme_login_progress);
		progress.setVisibility(View.GONE);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the username is trimmed, so " user1 " is sent as "user1" while spaces in
				// the password are sent as typed.
				login(usernameInput.getText().toString().trim(), passwordInput.getText().toString());
			}
		});
	}

	private void login(String username, String password) {
		// Checked after trimming, so a username of only spaces counts as empty and nothing is
		// sent.
		if (username.length() == 0 || password.length() == 0) {
			Toast.makeText(this, R.string.cme_login_fill_in, Toast.LENGTH_SHORT).show();
			return;
		}

		// Disabled while the request runs so a second tap cannot start another; only loginFailed()
		// enables it again, since success finishes the screen.
		loginButton.setEnabled(false);
		progress.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		params.put("login", "login");
		params.put("username", username);
		params.put("password", password);

		// This Gson both reads the answer and writes the stored copy, so both use this date
		// pattern.
		final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		client.post("https://www.vendor.example/kas/CMEAppUser", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogHelper.debug(TAG, "onSuccess, status code: " + statusCode);

				// Stays null for a status other than 200 or a body Gson cannot parse, because the
				// exception is caught.
				CMEUser user = null;
				if (statusCode == 200) {
					try {
						user = gson.fromJson(new String(responseBody), CMEUser.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A body that parses but has no username, such as an empty JSON object, counts as
				// refused credentials.
				if (user == null || user.getUsername() == null) {
					loginFailed();
					return;
				}

				// Set in memory first so openSelfTestList() and later screens see the user at
				// once; the preference copy keeps the login across restarts.
				Global.setLoggedInCMEUser(user);

				SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
				editor.putString("ACTIVE_CME_USER", gson.toJson(user));
				editor.commit();

				appState.fetchCMERestrictedProjects(user);
				appState.fetchCMEPoints(user);
				appState.addEvent(Global.GAClickName.CME, "Login", user.getClient());

				openSelfTestList(user);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug(TAG, "onFailure, status code: " + statusCode + ", error: " + error);
				loginFailed();
			}
		});
	}

	/**
	 * Refused credentials, unparsable answers and network errors all end here with the same
	 * message, and the user can try again.
	 */
	private void loginFailed() {
		loginButton.setEnabled(true);
		progress.setVisibility(View.GONE);
		Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_LONG).show();
	}

	private void openSelfTestList(CMEUser user) {
		Intent intent = new Intent(this, CMESelfTestListView.class);
		// The self tests are read from the plist files at this moment and passed as a serializable
		// list.
		intent.putExtra("self_test_list", CMEHelper.getSelfTests(user.getClient(), appState));
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Screens such as the self test view compare this time with the splash time on resume.
		appState.setLatestPause(System.currentTimeMillis());
	}
}
