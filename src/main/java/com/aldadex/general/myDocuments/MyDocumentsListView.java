/*
 * Lists the user's downloaded documents and opens a tapped one in the internal PDF viewer, or
 * shows a toast when its file is missing. The activity keeps the same list reference it gives the
 * adapter, so a click position maps straight to the entry shown in that row. onPause records the
 * pause time, and onResume compares it with the splash time to choose between the splash screen
 * and a background refresh, then redraws the rows.
 */
package com.aldadex.general.myDocuments;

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
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.util.ArrayList;

/**
 * "My files": the documents the user has downloaded from the documents pages
 * (Global.getMyDocumentsList). Tapping one opens it in the PDF viewer.
 */
public class MyDocumentsListView extends SlidingMenuActivity {

	private static final String TAG = "MyDocumentsListView";

	private Global appState;
	private ArrayList<Presentation> documents;
	private DocumentsAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);

		appState = (Global) getApplicationContext();
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);

		// The "title" extra is optional; without it the action bar title is left empty.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("title"))
			setActionBarTitle(extras.getString("title"));
		else
			setActionBarTitle("");

		documents = appState.getMyDocumentsList();

		ListView list = (ListView) findViewById(R.id.list);
		adapter = new DocumentsAdapter(this, documents);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows documents in list order, so position indexes the same entry.
				Presentation presentation = documents.get(position);
				File file = appState.getPresentation(presentation);
				LogHelper.debug(TAG, "onItemClick, file: " + file);

				// A null result or a file deleted from disk only shows the toast; no event is
				// logged and nothing opens.
				if (file != null && file.exists()) {
					appState.addEvent(Global.GAClickName.MY_EVENT, "myfiles", presentation.getName());
					appState.openPDFInternal(file, presentation.getName(), MyDocumentsListView.this);
				} else {
					Toast.makeText(MyDocumentsListView.this, R.string.file_missing, Toast.LENGTH_LONG).show();
				}
			}
		});

		// An empty list still shows an empty ListView; the toast tells the user why.
		if (documents.size() == 0)
			Toast.makeText(this, R.string.my_documents_empty, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume reads this time to measure how long the app was away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Example: with a splash time of 60000 ms, a 90000 ms pause triggers this branch, while a
		// 30000 ms pause does not.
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

		// Rows are redrawn on every return, so changes to the entries while the screen was hidden
		// appear.
		adapter.notifyDataSetChanged();
	}

	private static class DocumentsAdapter extends ArrayAdapter<Presentation> {

		private LayoutInflater mInflater;

		public DocumentsAdapter(Context context, ArrayList<Presentation> documents) {
			// These layout and view ids match what getView inflates and fills.
			super(context, android.R.layout.simple_list_item_1, android.R.id.text1, documents);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused, and a new one is inflated only when none is passed in.
			if (row == null)
				row = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);

			((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());

			return row;
		}
	}
}
