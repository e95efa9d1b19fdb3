/*
 * Lets the user email a conference report of their starred items and notes. onCreate hosts
 * ConferenceReportFragment, which renders the report in a WebView. The mail menu action opens a
 * dialog prefilled with the last saved address. On confirm, the address is stored and the
 * favourites and notes from Global are posted as form fields holding JSON strings, with a toast
 * for each outcome. onPause and onResume share Global's pause timestamp so that a long absence
 * restarts the splash screen or the background thread.
 */
package com.aldadex.general.myEventView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceReport extends SlidingMenuActivity {

	private static final String TAG = "ConferenceReport";
	public static final String SAVED_EMAIL = "conference_report_email";

	private WebView webview;
	private SettingsList sl;
	private Global appState;


	/*
     * On create Method
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_scroll_activity);

		//Bundle
		Bundle b = getIntent().getExtras();

		//Actionbar Setup
		ActionBar ab = getSupportActionBar();
		ab.setElevation(0f);
		ab.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(ab, this);

		ab.setTitle("");


		// load correct fragment
		Fragment fragment = new ConferenceReportFragment();
		// The activity's intent extras are passed through unchanged, so the fragment only sees
		// IS_DIALOG if a caller put it there; otherwise it uses the embedded layout without the
		// done button.
		fragment.setArguments(b);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(R.id.formcontent, fragment);
		ft.commit();
		// Runs the add immediately instead of on a later pass of the main loop.
		fragmentManager.executePendingTransactions();


		// global variables
		appState = ((Global) getApplicationContext());


	}


	@Override
	public void onPause() {
		super.onPause();
		// Relies on appState having been assigned in onCreate; onResume compares against this
		// timestamp.
		appState.setLatestPause(System.currentTimeMillis());
	}

	/*
         * On resume method
         */
	@Override
	public void onResume() {
		super.onResume();

		// restart the splash screen when the app was paused longer than the splash screen time
		Global appState = ((Global) getApplicationContext());

		// Example: paused at 10000 ms, resumed at 16000 ms, splash time 5000 ms; 6000 > 5000, so
		// the restart branch runs.
		if(System.currentTimeMillis() - appState.getLatestPause () > appState.getSplashTime()) {

			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent i = new Intent(this, SplashScreen.class);
				i.putExtra("", "");
				startActivity(i);
			} else {
				(new BackgroundThread(getBaseContext(), appState)).start();
			}
		}

	}

	// create menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_conference_report, menu);
		ActionBarHelper.setImageFilter(menu, this);
		return super.onCreateOptionsMenu(menu);
	}

	// menu item selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();

		if (i == android.R.id.home) {
			finish();
			return true;
		} else if (i == R.id.action_mail) {
			// This branch does not return true, so after opening the dialog the result comes from
			// the superclass.
			showEmailDialog();
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * show a dialog where user can enter email
	 */
	private void showEmailDialog() {

		// debug
		LogHelper.debug(TAG, "show email dialog");

		// get shared preferences
		SharedPreferences mSharedPreferences = appState.getSharedPreferences();

		// create dialog
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
				.title(R.string.send_conference_report_title)
				.content(R.string.send_conference_report_explanation)
				.positiveText(R.string.send)
				.negativeText(R.string.cancel)
				.inputType(InputType.TYPE_CLASS_TEXT)
				.input(
						getString(R.string.send_conference_report_mail),
						mSharedPreferences.getString(SAVED_EMAIL, ""),
						new MaterialDialog.InputCallback() {
							// The input callback receives the text field contents when the
							// positive button confirms the dialog.
							@Override
							public void onInput(MaterialDialog dialog,
												CharSequence input) {
								// save input
								SharedPreferences mSharedPreferences = appState.getSharedPreferences();
								SharedPreferences.Editor editor = mSharedPreferences.edit();
								// The concatenation turns the CharSequence into a String. The
								// address is saved before sending so the next dialog is prefilled
								// even if the request fails.
								editor.putString(SAVED_EMAIL, "" + input);
								// commit writes synchronously on the UI thread before the request
								// starts.
								editor.commit();

								// send conference report
								sendConferenceReport("" + input);
							}
						});

		// show dialog
		builder.show();
	}


	/**
	 * send conference report
	 */
	private void sendConferenceReport(String input) {

		// create JSONArrays
		JSONArray jsonArray_favorites_schedule = new JSONArray();
		JSONArray jsonArray_favorites_authors = new JSONArray();
		JSONArray jsonArray_favorites_exhibitors = new JSONArray();

		// create JSONObjects
		JSONObject jsonObject_notes_schedule = new JSONObject();
		JSONObject jsonObject_notes_authors = new JSONObject();
		JSONObject jsonObject_notes_exhibitors = new JSONObject();
		// Stays empty unless a note has none of the three prefixes; if several such notes exist,
		// the last one in list order wins.
		String noteGeneral = "";


		// debug
		LogHelper.debug(TAG, "sendConferenceReport: " + input);

		// json arrays

		// schedule
		for (PdfObject pdf : appState.getFavoritesList()) {
			jsonArray_favorites_schedule.put(pdf.getId());
		}

		// authors
		for (NameObject author: appState.getAuthorFavoritesList()) {
			jsonArray_favorites_authors.put(author.getId());
		}

		// exhibitors
		for (ExhibitorObject exhibitor : appState.getExhibitorFavoritesList()) {
			jsonArray_favorites_exhibitors.put(exhibitor.getId());
		}


		// jsonObjects

		try {
			for (Note note : appState.getNoteList()) {
				// The id prefix chooses the bucket and is removed from the key, e.g. note id
				// "author_17" with text "ask about slides" becomes "17": "ask about slides" in the
				// authors object.
				if (note.getNoteId().startsWith("scheme_")) {
					jsonObject_notes_schedule.put(note.getNoteId().replace("scheme_", ""), note.getNoteText());
				} else if (note.getNoteId().startsWith("author_")) {
					jsonObject_notes_authors.put(note.getNoteId().replace("author_", ""), note.getNoteText());
				} else if (note.getNoteId().startsWith("exhibitor_")) {
					jsonObject_notes_exhibitors.put(note.getNoteId().replace("exhibitor_", ""), note.getNoteText());
				} else {
					noteGeneral = note.getNoteText();
				}
			}
		} catch (JSONException e) {
			// An exception here stops the loop, so later notes are left out but the request is
			// still sent with what was collected.
			e.printStackTrace();
		}

		// create post request
		AsyncHttpClient client = new AsyncHttpClient();

		// add body to the request
		RequestParams params = new RequestParams();
		// The server receives every collection as a JSON string in a form field, not as a JSON
		// body; empty collections arrive as "[]" or "{}".
		params.put("send_conference_report", "send_conference_report");
		params.put(	"project", appState.getProjectName());
		params.put("mail", input);
		// put jsonstrings
		params.put("favorited_schedule_events", jsonArray_favorites_schedule.toString());
		params.put("favorited_authors", jsonArray_favorites_authors.toString());
		params.put("favorited_exhibitors", jsonArray_favorites_exhibitors.toString());
		params.put("notes_schedule", jsonObject_notes_schedule.toString());
		params.put("notes_authors", jsonObject_notes_authors.toString());
		params.put("notes_exhibitors", jsonObject_notes_exhibitors.toString());
		params.put("notes_general", noteGeneral);


		// create toast
		Toast toast = Toast.makeText(this, getString(R.string.send_conference_report_sending), Toast.LENGTH_SHORT);
		// This toast only says sending started; the post is asynchronous and the callbacks below
		// report the result.
		toast.show();

		// post message
		client.post("https://www.reports.example/kas/ConferenceReportServlet", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(final int statusCode, Header[] headers,
								  byte[] responseBody) {
				// debug
				LogHelper.debug(TAG, "Send successfull");
				// Decodes the body with the platform default charset, only for logging.
				LogHelper.debug(TAG, "Response: " + new String(responseBody));

				// show toast depends on status code
				if (statusCode == 200) {
					Toast alert_error = Toast.makeText(ConferenceReport.this, getString(R.string.send_conference_report_successful), Toast.LENGTH_SHORT);
					alert_error.show();
				} else {
					Toast alert_error = Toast.makeText(ConferenceReport.this, getString(R.string.send_conference_report_unsuccessful), Toast.LENGTH_SHORT);
					alert_error.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {

				// debug
				LogHelper.debug(TAG, "OnFail: " + statusCode + ", Throw: " + error);
				// responseBody can be null on failure, e.g. when no connection was made, so it is
				// checked before decoding.
				LogHelper.debug(TAG, "Response: " + (responseBody == null ? "" : new String(responseBody)));

				// error handling
				if (statusCode == 400 && responseBody != null) {
					try {
						// a JSON body means the server rejected the email address
						new JSONObject(
								new String(responseBody));
						Toast alert_error = Toast.makeText(ConferenceReport.this, getString(R.string.send_conference_report_invalid_email), Toast.LENGTH_SHORT);
						alert_error.show();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast alert_error = Toast.makeText(ConferenceReport.this, getString(R.string.send_conference_report_unsuccessful), Toast.LENGTH_SHORT);
						alert_error.show();
					}
				} else {
					Toast alert_error = Toast.makeText(ConferenceReport.this, getString(R.string.send_conference_report_unsuccessful), Toast.LENGTH_SHORT);
					alert_error.show();
				}
			}
		});
	}

}
