/*
 * Lets the user correct the contact fields of one scanned person and send the change. onCreate
 * reads the person from the intent, fills six text fields and wires the save button. save copies
 * the fields back onto that same object, stores it in the scan list and asks the server helper to
 * send it as an edit, not a new scan. The pause and resume handlers share Global's pause timestamp
 * to decide on a splash screen or a background refresh.
 */
package com.aldadex.general.exhibitorScan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

/**
 * Edits one scanned person (extra "name_object"). Saving stores the person in the exhibitor scan
 * list and uploads the edit.
 */
public class ExhibitorScanEditPerson extends SlidingMenuActivity {

	private Global appState;
	private NameObject person;

	private EditText firstName;
	private EditText lastName;
	private EditText institution;
	private EditText email;
	private EditText phone;
	private EditText city;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitor_scan_edit_person);
		Helper.setBackgroundColorToView(findViewById(R.id.es_edit_background));

		appState = (Global) getApplicationContext();
		// Required: the title call below reads it at once, so a missing extra makes onCreate
		// throw.
		person = (NameObject) getIntent().getSerializableExtra("name_object");

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(ab, this);
		setActionBarTitle(person.getFirstLastName());

		firstName = (EditText) findViewById(R.id.es_edit_first_name);
		lastName = (EditText) findViewById(R.id.es_edit_last_name);
		institution = (EditText) findViewById(R.id.es_edit_institution);
		email = (EditText) findViewById(R.id.es_edit_email);
		phone = (EditText) findViewById(R.id.es_edit_phone);
		city = (EditText) findViewById(R.id.es_edit_city);

		firstName.setText(person.getFirstName());
		lastName.setText(person.getLastName());
		institution.setText(person.getInstitution());
		email.setText(person.getEmail());
		phone.setText(person.getPhone());
		city.setText(person.getCity());

		findViewById(R.id.es_edit_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Every field is copied as typed, empty strings included; nothing is validated.
		person.setFirstName(firstName.getText().toString());
		person.setLastName(lastName.getText().toString());
		person.setInstitution(institution.getText().toString());
		person.setEmail(email.getText().toString());
		person.setPhone(phone.getText().toString());
		person.setCity(city.getText().toString());
		// Cleared until the server has the edit; uploadNotUploadedAndModifiedPersons retries it.
		person.setModificationSyncedToServer(false);

		// The local list is written before the upload, so the edit is kept even if the request
		// fails or returns early for want of a signed-in exhibitor user.
		appState.editNameObjectToAttenderFavorites(person, ExhibitorScanServerHelper.SCANS);
		// false selects the "edit_person" request; with no callback, success shows only as the
		// stored modification flag being set again.
		ExhibitorScanServerHelper.getInstance().uploadPersonToServer(person, null, false);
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
		// Example: paused at 10 000 ms and resumed at 40 000 ms with a splash time of 20 000 ms
		// gives 30 000 > 20 000, so the project's splash setting picks the splash screen or the
		// background thread.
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
