/*
 * Opens the cpup_calculator layout under its title, with the up button set in the action bar. It
 * also follows a pause and resume timing rule through Global. onPause stores the pause time. If
 * more than the splash time has passed when onResume runs, the screen counts a new activation. It
 * then opens the splash screen or starts a BackgroundThread, depending on the open project's
 * settings.
 */
package com.aldadex.general.operation.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

/**
 * The CPUP calculator screen, started from the CPUP_CALCULATOR tile or info item. Nothing in the
 * app's code tells what it calculates, so the screen only opens under its title.
 */
public class CPUPCalculator extends SlidingMenuActivity {

	private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cpup_calculator);

		appState = (Global) getApplicationContext();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(getString(R.string.cpup_calculator_title));
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Example: paused at 1000 ms with a splash time of 5000 ms. Resuming at 7000 ms gives 6000
		// > 5000 and triggers. Resuming at 6000 ms gives exactly 5000 and does not.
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
