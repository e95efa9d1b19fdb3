/*
 * Lets the user log in to or out of the attendee profile, showing either the log-in form or the
 * logged-in panel. showState picks the panel from whether Global holds a logged-in user, and it
 * runs at creation, after log-out and after a successful log-in. The log-in button checks the
 * fields, then logIn posts them without blocking. Its callbacks restore the button and spinner,
 * store the parsed user and its favourites, and refresh the panel. onPause records the time, and
 * onResume uses it to bring back the splash or start a background refresh.
 */
package com.aldadex.general.profile.kardvaskProfile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.AppProfileUser;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Log-in to the attendee profile (home method "PROFILE_ATTENDEE"). The server answers 200 with
 * the user as JSON, which Global keeps and stores (ACTIVE_KARDVASK_PROFILE_USER); the user's
 * saved events become the program favourites. A logged-in user sees a log-out button instead.
 */
public class KardvaskProfileLoginActivity extends SlidingMenuActivity {

	/**
	 * Tag for the debug lines that log each request's status.
	 */
	private static final String TAG = "KardvaskProfileLogin";
	private static final String URL = "https://registration.example/kas/RegistrationServlet";

	/**
	 * Views are looked up once in onCreate and reused by showState and the request callbacks.
	 */
	private View loginHolder;
	private View loggedInHolder;
	/**
	 * The spinner and the log-in button are switched together, so while a request is running the
	 * button cannot start another.
	 */
	private ProgressBar progress;
	private Button loginButton;
	/**
	 * Read and set only in onResume.
	 */
	private boolean shouldShowSplash = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kardvask_profile_login);

		Helper.setBackgroundColorToView(findViewById(R.id.kardvask_profile_holder));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(getString(R.string.kardvask_profile_log_in));

		loginHolder = findViewById(R.id.kardvask_profile_login_holder);
		loggedInHolder = findViewById(R.id.kardvask_profile_logged_in_holder);
		progress = (ProgressBar) findViewById(R.id.kardvask_profile_progress);
		loginButton = (Button) findViewById(R.id.kardvask_profile_login);
		final EditText username = (EditText) findViewById(R.id.kardvask_profile_username);
		final EditText password = (EditText) findViewById(R.id.kardvask_profile_password);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user = username.getText().toString().trim();
				String pass = password.getText().toString();
				// Only the username is trimmed, so "  " counts as empty and gives the
				// wrong-details toast without a request, while a password of spaces is sent as
				// typed.
				if (user.length() == 0 || pass.length() == 0) {
					Toast.makeText(KardvaskProfileLoginActivity.this, R.string.kardvask_profile_wrong, Toast.LENGTH_SHORT).show();
					return;
				}
				logIn(user, pass);
			}
		});

		findViewById(R.id.kardvask_profile_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once Global's user is removed, showState finds none and switches back to the
				// form.
				Global.removeLoggedInKardvaskProfileUser();
				showState();
			}
		});

		// Run at creation so the screen opens in the state that matches a user already stored.
		showState();
	}

	private void showState() {
		// The panel depends only on whether Global returns a user, not on any flag kept here.
		boolean loggedIn = Global.getLoggedInKardvaskProfileUser() != null;
		loginHolder.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		loggedInHolder.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
	}

	/**
	 * The password is sent as its SHA-1 hex, like the other log-ins of the app.
	 */
	private void logIn(String username, String password) {
		RequestParams rp = new RequestParams();
		rp.put("method", "app_profile_login");
		rp.put("project", appState.getProjectName());
		rp.put("username", username);
		// DigestUtils.sha1 gives 20 bytes, which Hex.encodeHex turns into 40 lowercase hex
		// characters.
		rp.put("password", new String(Hex.encodeHex(DigestUtils.sha1(password))));

		// Both are undone first thing in each callback, whatever the outcome.
		progress.setVisibility(View.VISIBLE);
		loginButton.setEnabled(false);
		// The ports are the HTTP and HTTPS ports. The handler is created on the main thread, so
		// loopj delivers its callbacks there and they can touch views directly.
		new AsyncHttpClient(80, 443).post(URL, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				LogHelper.debug(TAG, "onSuccess, status: " + statusCode);
				progress.setVisibility(View.GONE);
				loginButton.setEnabled(true);
				// Another success code such as 204 still ends here and is reported as wrong
				// details.
				if (statusCode != 200) {
					Toast.makeText(KardvaskProfileLoginActivity.this, R.string.kardvask_profile_wrong, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// The body is decoded with the platform's default charset before it is parsed
					// as a JSON object.
					AppProfileUser user = new AppProfileUser(new JSONObject(new String(response)));
					Global.setLoggedInAppProfileUser(user);
					// The program favourites are replaced by the ids of the user's saved events.
					appState.setProgramFavoritesFromIds(user.getFavorizedEventIds());
					showState();
				} catch (JSONException e) {
					// A body that is not valid JSON stores no user, so the form stays and the
					// failure toast is shown.
					e.printStackTrace();
					Toast.makeText(KardvaskProfileLoginActivity.this, R.string.kardvask_profile_failed, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug(TAG, "onFailure, status: " + statusCode + ", error: " + error);
				progress.setVisibility(View.GONE);
				loginButton.setEnabled(true);
				// A refusal from the server (4xx) means wrong details; anything else a failed request.
				Toast.makeText(KardvaskProfileLoginActivity.this,
						statusCode >= 400 && statusCode < 500 ? R.string.kardvask_profile_wrong : R.string.kardvask_profile_failed,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume compares against this time to measure how long the screen was away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The splash, or a background refresh, comes back only after a pause longer than the
		// splash time, and not on the first resume.
		if (shouldShowSplash && System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			// The project's splash setting chooses between the splash screen and a refresh in a
			// background thread.
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
		shouldShowSplash = true;
	}
}
