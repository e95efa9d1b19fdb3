/*
 * Lists the current project's maps by title and opens the tapped one in MapMain, passing the
 * chosen MapObject under MapMain.MAP_OBJECT. The pause time is stored in Global in onPause, and
 * onResume compares it with the splash time. If the app was away longer than that, it either shows
 * the splash screen or starts a BackgroundThread, depending on the project's settings.
 */
package com.aldadex.general.mapView.mapChooser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

/**
 * Lists the project's maps by title when there are several; a tap opens that map in MapMain.
 */
public class MapChooseListView extends SlidingMenuActivity {

	private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_search_list);
		// Uses the map_search_list layout with its section header hidden, so only the list remains
		// below the action bar.
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));
		findViewById(R.id.section_header_layout).setVisibility(View.GONE);

		appState = (Global) getApplicationContext();
		String title = getIntent().getStringExtra("title");

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		// A "title" extra from the caller wins; without one the screen falls back to the map home
		// text.
		setActionBarTitle(title != null ? title : getString(R.string.map_home_text));

		// Final so the click listener can reach it; titles is built from it in the same order, so
		// a list position is also an index into maps.
		final ArrayList<MapObject> maps = appState.getMapList(appState.getProjectName());
		ArrayList<String> titles = new ArrayList<String>();
		for (MapObject mo : maps) {
			titles.add(mo.getTitle());
		}

		ListView listView = (ListView) findViewById(R.id.slide_abstract_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MapChooseListView.this, MapMain.class);
				intent.putExtra(MapMain.MAP_OBJECT, maps.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Recorded so onResume can tell how long the app was away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a pause longer than Global's splash time counts.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				// With the splash turned off, the background thread is started here instead.
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
	}
}
