package com.aldadex.general.formView.scrollView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

/**
 * Full screen host of FormScrollViewFragmentNew for forms, surveys and quizzes. The intent extras
 * ("form_name", "form_type", "form_title", and optionally "pdf" and "form_from") are handed to the
 * fragment as its arguments. The send item of the menu is handled by the fragment.
 */
public class FormScrollViewActivity extends SlidingMenuActivity {

	private static final String TAG = "FormScrollViewActivity";

	private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_scroll_activity);

		appState = (Global) getApplicationContext();

		Bundle extras = getIntent().getExtras();

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(ab, this);

		if (extras != null && extras.containsKey(FormScrollViewFragmentNew.FORM_TITLE))
			setActionBarTitle(extras.getString(FormScrollViewFragmentNew.FORM_TITLE));
		else
			setActionBarTitle("");

		// Added only once; after a recreation the fragment manager restores it.
		if (savedInstanceState == null) {
			Fragment fragment = new FormScrollViewFragmentNew();
			fragment.setArguments(extras);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.formcontent, fragment);
			ft.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_form_scroll_view, menu);
		ActionBarHelper.setImageFilter(menu, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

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
