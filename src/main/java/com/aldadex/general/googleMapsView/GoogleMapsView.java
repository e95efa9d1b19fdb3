/*
 * Lists places by their full room name and opens the device's maps app on a tap. onCreate builds
 * the place list once from Global: either one room looked up by id, or every room of the "all"
 * list whose isGoogleMaps flag is set. That one list backs both the row names and the tap handler,
 * so a row's position indexes it directly. onPause stamps the pause time, and onResume compares it
 * with the splash time.
 */
package com.aldadex.general.googleMapsView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

/**
 * The places shown in Google Maps instead of on a venue map: the room of the extra "location_id",
 * or else every such room. No map is drawn; each place is listed by name, and a tap hands it to
 * the device's maps app.
 */
public class GoogleMapsView extends SlidingMenuActivity {

	private static final String TAG = "GoogleMapsView";

	private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_search_list);
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));
		// Hidden, as this flat list has no sections to head.
		findViewById(R.id.section_header_layout).setVisibility(View.GONE);

		appState = (Global) getApplicationContext();
		String locationId = getIntent().getStringExtra("location_id");

		final ArrayList<MapRoomObject> places = new ArrayList<MapRoomObject>();
		// With an id, exactly one place is listed, whether or not that room is flagged for Google
		// Maps.
		if (locationId != null) {
			places.add(appState.getMapRoomObjectFromId(locationId, appState.getProjectName()));
		} else {
			for (MapRoomObject mo : appState.getMapRoomList("all", appState.getProjectName())) {
				if (mo.isGoogleMaps()) places.add(mo);
			}
		}
		LogHelper.debug(TAG, "location_id: " + locationId + ", places: " + places.size());

		String title = getIntent().getStringExtra("title");
		// With no "title" extra, a single place names the screen; with zero or several places the
		// map home text is used below.
		if (title == null && places.size() == 1) title = places.get(0).getRoomFull();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(title != null ? title : getString(R.string.map_home_text));

		ArrayList<String> names = new ArrayList<String>();
		for (MapRoomObject mo : places) {
			names.add(mo.getRoomFull());
		}

		ListView listView = (ListView) findViewById(R.id.slide_abstract_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The maps app searches for the encoded full room name; for example "Hall A"
				// becomes geo:0,0?q=Hall%20A.
				Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(places.get(position).getRoomFull()));
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					LogHelper.debug(TAG, "No maps app: " + e);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pause longer than the splash time counts as a new visit: the splash screen runs again,
		// or, when no splash is used, a background thread is started.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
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
