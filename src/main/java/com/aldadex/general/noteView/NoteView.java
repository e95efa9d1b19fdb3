package com.aldadex.general.noteView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

/**
 * Writes or edits one note. The extras name what the note is about: "pdf" (an event), "no" (a
 * speaker), "eo" (an exhibitor) or "note" (a note as it is, e.g. the general note); "title" is
 * the screen title. The editing itself is PresentationAndNoteView, which gets the extras as its
 * arguments and saves the note when the screen is left.
 */
public class NoteView extends SlidingMenuActivity {

	private boolean shouldShowSplash = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_view);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		String title = getIntent().getStringExtra("title");
		setActionBarTitle(title != null ? title : "");

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			Fragment fragment = new PresentationAndNoteView();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.note_view_content, fragment).commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The splash, or a background refresh, comes back only after a pause longer than the
		// splash time, and not on the first resume.
		if (shouldShowSplash && System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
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
