/*
 * Shows the logged-in attendee's profile: the name, an optional photo, a QR ticket and a
 * registration status fetched over HTTP, plus a confirmed logout. onCreate reads the user from
 * Global, so this screen must only be started once a user is stored, as ProfileLoginActivity does.
 * The ticket image is cached as a PNG per user id. When no file exists yet, the ticket is
 * generated on a private HandlerThread, shown through the UI thread and then saved, so later
 * visits load the file. The HandlerThread lives from onCreate to onDestroy, where its looper is
 * quit.
 */
package com.aldadex.general.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorScan.ExhibitorScanScanView;
import com.aldadex.general.exhibitorScan.ExhibitorUser;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ProfileProfileActivity extends SlidingMenuActivity {

	private final String TAG = "ProfileProfileActivity";

	// Global
	private Global appState;

	// Views
	private ImageView photoView;
	private TextView nameText;
	private ImageView ticketView;
	private ProgressBar ticketProgress;
	private RelativeLayout logoNameDelimiter;
	private ProgressBar registeredProgress;
	private TextView registeredText;
	private ImageView registeredView;
	private RelativeLayout logoutHolder;

	// Helpers
	protected Handler mHandler;
	private AsyncHttpClient mClient = new AsyncHttpClient(false, 80, 443);
	/**
	 * Read once in onCreate, and every view and request below assumes it is non-null.
	 */
	private NameObject user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_profile_view);

		appState = (Global) getApplicationContext();
		user = Global.getLoggedInProfileUser();

		ActionBar ab = getSupportActionBar();
		getIntent().setAction(Intent.ACTION_VIEW);
		ab.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(ab, this);
		setActionBarTitle("");

		HandlerThread handlerThread = new HandlerThread("BackgroundHandler");
		handlerThread.start();
		// Runnables posted here run one after another on the background thread, off the UI thread.
		mHandler = new Handler(handlerThread.getLooper());

		mClient.setLoggingEnabled(false);

		nameText = (TextView) findViewById(R.id.profile_profile_name_text);
		photoView = (ImageView) findViewById(R.id.profile_profile_logo);
		ticketView = (ImageView) findViewById(R.id.profile_profile_ticket_qr);
		logoNameDelimiter = (RelativeLayout) findViewById(R.id.profile_line_holder);
		logoutHolder = (RelativeLayout) findViewById(R.id.profile_profile_logout_holder);
		ticketProgress = (ProgressBar) findViewById(R.id.profile_profile_ticket_qr_progress);
		registeredProgress = (ProgressBar) findViewById(R.id.profile_profile_registered_progress);
		registeredView = (ImageView) findViewById(R.id.profile_profile_registered_image);
		registeredText = (TextView) findViewById(R.id.profile_profile_registered_status);

		nameText.setText(user.getFirstLastName());
		// picture
		if (user.getPhoto().length() > 0) {
			// The photo is loaded at 80 by 80 dip. When the photo path is empty, the else branch
			// hides both the photo and the delimiter line below it.
			ImageHelper.setImageToView(
					user.getPhoto(), "", null, photoView, appState.getDip(80), appState.getDip(80), -1, true, appState);
		} else {
			photoView.setVisibility(View.GONE);
			logoNameDelimiter.setVisibility(View.GONE);
		}
		// QR-ticket
		ticketView.setImageBitmap(null);
		// Keeps one cached ticket per user id, for example qr_attender_42.png for id 42. Tapping
		// the ticket opens the same name full screen.
		final String filename = "qr_attender_" + user.getId() + ".png";
		final File file = appState.getFile(filename, appState.getProjectName());
		// An existing file skips generation, and the saved image is loaded at 150 dip.
		if (file.exists() && file.isFile()) {
			ticketProgress.setVisibility(View.GONE);
			// Old qr found, use it!
			ImageHelper.setImageToView(filename, "",
					null, ticketView, appState.getDip(150), appState.getDip(150), -1, true, appState);
		} else {
			// There's no qr yet, make it!
			ticketProgress.setVisibility(View.VISIBLE);
			mHandler.post(new Runnable() {
				public void run() {
					// Generate the qr code
					try {
						// Encodes the id between the AIM markers that ProfileLoginActivity strips
						// when this ticket is scanned, so "AIM:42:AIM" logs attendee 42 in again.
						final Bitmap qrBitmap = ImageHelper.generateQRCode("AIM:" + user.getId() + ":AIM",
								appState.getDip(200), appState.getDip(200), ProfileProfileActivity.this);
						// Hide progress and show qr code on ticket view
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ticketProgress.setVisibility(View.GONE);
								ticketView.setImageBitmap(qrBitmap);
							}
						});
						// Save the qr code to storage.
						FileOutputStream out = appState.getFileOutputStream(filename);
						qrBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}

		// Set clicklisteners
		ticketView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileProfileActivity.this, FullScreenImage.class);
				intent.putExtra("image_path", filename);
				startActivity(intent);
			}
		});

		logoutHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout only happens after the positive button in this confirmation dialog.
				new MaterialDialog.Builder(ProfileProfileActivity.this)
						.title(R.string.logout)
						.content(R.string.do_you_really_want_to_log_out)
						.positiveText(R.string.yes)
						.negativeText(R.string.cancel)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								logout();
							}
						})
						.show();
			}
		});

		/*
		Registration status.
		 */
		RequestParams params = new RequestParams();
		// Asks the server for this user's registration status in this project, sending method,
		// project and id as POST form parameters.
		params.put("method", "check_registration");
		params.put("project", appState.getProjectName());
		params.put("id", user.getId());
		// Allows at most one retry.
		mClient.setMaxRetriesAndTimeout(1,1);
		mClient.post(this, "https://registration.example/kas/RegistrationServlet", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset. Only a body exactly equal
				// to "already_registered" counts as registered; any other text, including an empty
				// body, shows the not-registered message.
				String response = new String(responseBody);
				LogHelper.debug(TAG, "onSuccess(), statusCode: " + statusCode + ", response: " + response);
				registeredProgress.setVisibility(View.GONE);
				// Update the registration status.
				if (response.equals("already_registered")) {
					ImageHelper.setImageToView("icon_check_circle.png", "", null, registeredView,
							appState.getDip(100), appState.getDip(100), R.drawable.icon_check_circle, true, appState);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							registeredText.setText(appState.getString(R.string.profile_not_registered));
						}
					});
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Both timeouts and error statuses land here, and the status text then says the
				// state could not be fetched.
				LogHelper.debug(TAG, "onFailure(), statusCode(): " + statusCode);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						registeredProgress.setVisibility(View.GONE);
						registeredText.setText(appState.getString(R.string.profile_could_not_fetch_status));
					}
				});
			}
		});

	}

	private NameObject fetchPersonWithRsid(String rsid) {
		LogHelper.debug(TAG, "fetchPersonWithRsid, risd: " + rsid);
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

	private void showScanScreen(ExhibitorUser exhUser, boolean fromLoginView) {
		Intent intent = new Intent(this, ExhibitorScanScanView.class);
		if (fromLoginView) intent.putExtra("FROM_LOGIN_VIEW", true);
		startActivity(intent);
		finish();
	}

	private void logout() {
		// Clears the stored user so that ProfileLoginActivity no longer skips straight to this
		// screen, then closes this screen.
		Global.removeLoggedInProfileUser();
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume reads this timestamp to decide whether the splash or the background refresh
		// runs again.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	protected void onDestroy() {
		// Quitting the looper ends the background thread and drops any ticket generation still
		// queued.
		mHandler.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		long timeInPause = System.currentTimeMillis() - appState.getLatestPause();
		// Follows the same rule as the login screen. A gap since the last pause that is longer
		// than getSplashTime() shows the splash when it is enabled, or else starts a
		// BackgroundThread.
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
