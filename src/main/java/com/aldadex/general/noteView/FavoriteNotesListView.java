package com.aldadex.general.noteView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.Comparators.NoteComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.objects.Note;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;

/**
 * "My notes": every stored note, the general note first, then notes on events, speakers and
 * exhibitors. Each row shows what the note is about and the note's text; tapping it opens the
 * note in NoteView. The list is read again on every return, since notes change there. Extra
 * "title" is the screen title.
 */
public class FavoriteNotesListView extends SlidingMenuActivity {

	private ListView listView;
	private ArrayList<Note> notes;
	private boolean shouldShowSplash = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_notes_list_view);

		Helper.setBackgroundColorToView(findViewById(R.id.favorite_notes_list_view_holder));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		String title = getIntent().getStringExtra("title");
		setActionBarTitle(title != null ? title : getString(R.string.my_notes));

		listView = (ListView) findViewById(R.id.favorite_notes_list_view_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Note note = notes.get(position);
				Intent intent = new Intent(FavoriteNotesListView.this, NoteView.class);
				intent.putExtra("note", note);
				intent.putExtra("title", note.getTypeName());
				startActivity(intent);
			}
		});
	}

	private void fillList() {
		notes = new ArrayList<Note>(appState.getNoteList());
		Collections.sort(notes, new NoteComparator());
		listView.setAdapter(new NotesAdapter(this, notes));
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

		fillList();
	}

	/**
	 * Two-line rows: what the note is about, and the note's text.
	 */
	private static class NotesAdapter extends ArrayAdapter<Note> {

		private LayoutInflater mInflater;

		public NotesAdapter(Context context, ArrayList<Note> notes) {
			super(context, android.R.layout.simple_list_item_2, notes);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);

			Note note = getItem(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(note.getTypeName());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(note.getNoteText());
			return convertView;
		}
	}
}
