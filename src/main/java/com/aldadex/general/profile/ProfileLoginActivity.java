/*
 * Signs an attendee in by id, taken either from a scanned QR code or from text typed into a
 * dialog. Both routes end in handleRSIDInput, which strips the AIM markers and looks the id up in
 * the attendee list. On a match it stores the user in Global, persists it, opens
 * ProfileProfileActivity and finishes this screen. A user already stored at creation skips this
 * screen at once. onPause and onResume share a pause timestamp in Global, which restarts the
 * splash or a background refresh after a long absence.
 */
package com.aldadex.general.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;

public class ProfileLoginActivity extends SlidingMenuActivity {

	private final String TAG = "ProfileLoginActivity";

	// Views
	private TextView scanQrText;
	private TextView enterRsidText;
	private ProgressBar loginProgress;

	// Global
	private Global appState;

	// Helpers
	private AsyncHttpClient mClient = new AsyncHttpClient(false, 80, 443);
	private MaterialDialog mEnterRsidDialog;
	private MaterialDialog mLogoutDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_scan_view);
		Helper.setBackgroundColorToView(findViewById(R.id.profile_view_main_holder));

		appState = (Global) getApplicationContext();
		ActionBar ab = getSupportActionBar();
		getIntent().setAction(Intent.ACTION_VIEW);
		ab.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(ab, this);
		setActionBarTitle("");

		mClient.setLoggingEnabled(false);

		scanQrText = (TextView) findViewById(R.id.profile_scan_qr_text);
		enterRsidText = (TextView) findViewById(R.id.profile_enter_rsid_text);

		// Set clicklisteners
		scanQrText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogHelper.debug(TAG, "onClick: scanQR()");
				// The scan result returns through onActivityResult, which passes the decoded text
				// to handleRSIDInput.
				IntentIntegrator integrator = new IntentIntegrator(ProfileLoginActivity.this);
				integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
			}
		});

		enterRsidText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogHelper.debug(TAG, "onClick: enterRSID()");
				// The false argument disallows empty input. The typed text then goes through the
				// same handling as a scanned code.
				mEnterRsidDialog = new MaterialDialog.Builder(ProfileLoginActivity.this)
						.title(R.string.profile_enter_rsid)
						.content(R.string.profile_enter_your_rsid_below)
						.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI)
						.input(appState.getString(R.string.profile_rsid), "", false, new MaterialDialog.InputCallback() {
							@Override
							public void onInput(MaterialDialog dialog, CharSequence input) {
								LogHelper.debug(TAG, "onClick: enterRSID(): " + input);
								handleRSIDInput(input.toString());
							}
						}).show();
			}
		});

		/*
		Is already logged in?
		 */

		if (Global.getLoggedInProfileUser() != null) {
			showProfileScreen();
		}
	}

	private void handleRSIDInput(String userInput) {
		LogHelper.debug(TAG, "handleRSIDInput()");

		// Null comes from a cancelled scan, whose result has no contents.
		if (userInput == null) return;

		// Removes the markers the profile screen wraps around a ticket id, so a scanned
		// "AIM:42:AIM" becomes "42". Typed text without markers passes through unchanged.
		String rsid = userInput.replace("AIM:","").replace(":AIM","");

		// Check if there is an attender that has the same id
		NameObject no = fetchPersonWithRsid(rsid);
		LogHelper.debug(TAG, "handleRSIDInput(), no: " + no);
		if (no == null) {
			Toast.makeText(ProfileLoginActivity.this,
					R.string.profile_could_not_find_a_matching_profile,
					Toast.LENGTH_SHORT).show();
		} else {
			// This attender does exist!
			// Enter the included data on screen (Name, profile picture and QR-ticket).
			Global.setLoggedInProfileUser(no);
			// The user is set before showProfileScreen because the profile screen reads it from
			// Global in its onCreate.
			Global.writeLoggedInProfileUser(no);
			showProfileScreen();
		}
	}

	private NameObject fetchPersonWithRsid(String rsid) {
		LogHelper.debug(TAG, "fetchPersonWithRsid, risd: " + rsid);
		// The list is reloaded from qr_objects.plist on every lookup. The first attendee whose
		// numeric id as text, or whose external id, equals the input wins, so "42" matches an
		// attendee with id 42.
		if (rsid == null || rsid.length() == 0) return null;
		ArrayList<NameObject> attendersList = appState.getAttendersList("qr_objects.plist", appState.getProjectName());
		for (NameObject no : attendersList) {
			if (rsid.equals("" + no.getId()) ||
				rsid.equals(no.getExternalId())) {
				return no;
			}
		}
		return null;
	}

	// Handles the QR code scan
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		// parseActivityResult gives null for results that did not come from the scanner, and those
		// are ignored.
		if (scanResult != null) {
			String scanContent = scanResult.getContents();
			handleRSIDInput(scanContent);
		}
	}

	private void showProfileScreen() {
		Intent intent = new Intent(this, ProfileProfileActivity.class);
		startActivity(intent);
		// Finishing keeps this screen out of the back stack, so pressing back on the profile does
		// not return here.
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume, here and in the profile screen, reads this timestamp back to measure how long
		// the app was away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// For example, a pause at 1000 and a resume at 7000 give 6000. If that exceeds
		// getSplashTime(), the splash screen is shown when the project uses one; otherwise a
		// BackgroundThread is started.
		long timeInPause = System.currentTimeMillis() - appState.getLatestPause();
		if (timeInPause > appState.getSplashTime()) {
			appState.addBecameActive();
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				BackgroundThread backThread = new BackgroundThread(getBaseContext() , appState);
				backThread.start();
			}
		}
	}

}
