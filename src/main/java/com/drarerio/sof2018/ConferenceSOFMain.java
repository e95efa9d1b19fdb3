package com.drarerio.sof2018;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldadex.general.global.Global;
import com.aldadex.general.login.LoginActivity;
import com.aldadex.general.splashScreen.SplashScreen;

/**
 * Main Activity for Android Conference Apps
 * 
 * Resets the global project state and forwards either to the login
 * or to the splash screen.
 */

public class ConferenceSOFMain extends Activity {

	private static final String TAG = "ConferenceSOFMain";

	/**
	 * Runs on every launch: it clears the project state, then routes to the login or the splash
	 * screen and finishes itself, so Back never comes back to this empty screen.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Global global = (Global) getApplicationContext();

		// no projectdata
		global.setInnerProject(null);

		// increase how many have become active in this session and
		// time latest pause was made
		global.addBecameActive();
		global.setLatestPause(System.currentTimeMillis());

		global.getSharedPreferences();

		// login needed
		if (global.getSL(global.getProjectName()).isClient()) {
			// Change to LoginActivity instead
			Intent intentClientLogin = new Intent(this, LoginActivity.class);
			startActivity(intentClientLogin);
			finish();
		}

		// switch to SplashScreen
		else {
			Intent intentSplashScreen = new Intent(this, SplashScreen.class);
			intentSplashScreen.putExtra("projectName", "sof2018");
			startActivity(intentSplashScreen);
			finish();
		}

	}
}
