/*
 * Signs an exhibitor staff member in for the lead scan, or skips the form when Global already
 * holds a user. login hashes the typed password, posts it through the server helper and, on a
 * reply it can parse, keeps the user in Global and writes it out before moving on. Failures only
 * hide the spinner and show a toast. showScanScreen is the single way on to the scan view, and it
 * finishes this activity. The pause and resume handlers share Global's pause timestamp with the
 * other screens to decide on a splash screen or a background refresh.
 */
package com.aldadex.general.exhibitorScan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Sign-in of an exhibitor user for the lead scan, against the exhibitor scan server. A signed-in
 * user goes straight on to ExhibitorScanScanView.
 */
public class ExhibitorScanLoginActivity extends SlidingMenuActivity {

	private final String TAG = "ExhibitorScanLoginActivity";

	private Global appState;

	private EditText usernameText;
	private EditText passwordText;
	private ProgressBar loginProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		appState = (Global) getApplicationContext();
		ActionBar ab = getSupportActionBar();
		getIntent().setAction(Intent.ACTION_VIEW);
		ab.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(ab, this);
		setActionBarTitle("");

		usernameText = (EditText) findViewById(R.id.login_username);
		passwordText = (EditText) findViewById(R.id.login_password);
		loginProgress = (ProgressBar) findViewById(R.id.login_progress);
		// Hidden until a request is in flight; each reply path below hides it again.
		loginProgress.setVisibility(View.INVISIBLE);

		findViewById(R.id.login_login_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		// Is already logged in?
		if (Global.getLoggedInExhibitorUser() != null) {
			// false leaves FROM_LOGIN_VIEW out, so the scan view can tell a restored session from
			// a fresh sign-in; finishing here in onCreate means the form is never seen.
			showScanScreen(Global.getLoggedInExhibitorUser(), false);
		}
	}

	private void login() {
		loginProgress.setVisibility(View.VISIBLE);
		String username = usernameText.getText().toString();
		// The password is sent only as its SHA-1 digest in hex: the 20-byte digest becomes 40
		// lowercase hex characters, passed on as the password parameter.
		String passwordHash = new String(Hex.encodeHex(DigestUtils.sha1(passwordText.getText().toString())));
		// Only the user name is logged, never the password or its hash.
		LogHelper.debug(TAG, "login(): " + username);

		ExhibitorScanServerHelper.getInstance().login(username, passwordHash, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loginProgress.setVisibility(View.INVISIBLE);
				try {
					// The body must be a JSON object; any other body throws JSONException, stores
					// no user and ends in the generic failure toast.
					ExhibitorUser user = new ExhibitorUser(new JSONObject(new String(responseBody)));
					// Set in Global before navigating, because the server helper's upload and
					// fetch calls return without sending when no user is held there.
					Global.setLoggedInExhibitorUser(user);
					Global.writeLoggedInExhibitorUser(user);
					showScanScreen(user, true);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(appState, getString(R.string.could_not_login), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug(TAG, "login, onFailure: " + statusCode + ", " + error);
				loginProgress.setVisibility(View.INVISIBLE);
				// The server answers 400 for wrong credentials; any other failure status gets the
				// generic message.
				Toast.makeText(appState, getString(statusCode == 400 ? R.string.wrong_credentials : R.string.could_not_login),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showScanScreen(ExhibitorUser exhUser, boolean fromLoginView) {
		Intent intent = new Intent(this, ExhibitorScanScanView.class);
		if (fromLoginView) intent.putExtra(ExhibitorScanScanView.FROM_LOGIN_VIEW, true);
		startActivity(intent);
		// Finished so that Back does not return to the login screen.
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Milliseconds since the last onPause of any screen that records it in Global; above the
		// splash time the app counts as newly active.
		long timeInPause = System.currentTimeMillis() - appState.getLatestPause();
		if (timeInPause > appState.getSplashTime()) {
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
