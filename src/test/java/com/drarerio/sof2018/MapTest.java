/*
 * Robolectric tests for the conference map screens, driven as a user would drive them. Each test
 * starts the home screen through AppHost, then taps tiles, rows and menu items, or sends intents.
 * Each screen that this starts is launched with AppHost.start, and its views, selected room and
 * result are checked. The tests cover four flows: choosing among two maps and tapping a pin,
 * opening a room from an exhibitor page, passing a room back from the search screen as an activity
 * result, and an outdoor place that is handed to a maps app.
 */
package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.googleMapsView.GoogleMapsView;
import com.aldadex.general.mapView.ImageViewTouch;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.MapSearchListView;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.Pushable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** Home MAP with two maps: the chooser lists them, a tap opens that map with its pins. */
	@Test
	public void mapTileChoosesAMapAndShowsItsPins() throws Exception {
		// The 40000 passed here, beside the 5-second deadline() used for later screens, gives the
		// app's first start far more time.
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		AppStartTest.tileWithText(home, "Map").performClick();
		// The chooser is not running yet; its intent is taken from what the home activity started,
		// and it is launched here.
		MapChooseListView chooser = (MapChooseListView) AppHost.start(AppHost.nextStarted(home, deadline()));
		ListView list = (ListView) chooser.findViewById(R.id.slide_abstract_list);
		assertEquals(2, list.getCount());
		// Rows are plain strings, so the adapter item is the map title itself.
		assertEquals("Congress centre", list.getItemAtPosition(0));
		// Position 1 is the second map. The next assertion expects its title to be "Exhibition
		// floor".
		shadowOf(list).performItemClick(1);
		MapMain map = (MapMain) AppHost.start(AppHost.nextStarted(chooser, deadline()));
		assertEquals("Exhibition floor", ((TextView) map.findViewById(R.id.titleTextView)).getText().toString());
		ImageViewTouch image = (ImageViewTouch) map.findViewById(R.id.image);
		// A width of 400 shows that the drawable is the map image itself, at its native size, so
		// pin coordinates can be given in image pixels.
		assertTrue(image.getDrawable().getIntrinsicWidth() == 400);
		// a tap on the pin of the Poster area (200, 150 on the map image) selects that room
		float[] p = { 200, 150 };
		// mapPoints turns the image coordinates into view coordinates in place, whatever zoom or
		// offset the matrix holds. After this, p holds the point on the screen.
		image.getImageMatrix().mapPoints(p);
		long t = android.os.SystemClock.uptimeMillis();
		// The touch is placed getDip(12) above the mapped point. With a dip factor of 2, a point
		// at y 300 is touched at y 276.
		float y = p[1] - ((Global) map.getApplication()).getDip(12);
		// A DOWN followed 50 ms later by an UP at the same spot forms a single tap, which the view
		// resolves to the nearest pin.
		image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p[0], y, 0));
		image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, p[0], y, 0));
		// Idling the looper for a second lets any delayed handlers from the tap run before the
		// selection is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("3", image.selectedMO.getId());
		assertTrue(AppHost.texts(map.findViewById(R.id.exhibitor_linear_layout)).contains("Poster area"));
		android.view.MenuItem pins = shadowOf(map).getOptionsMenu().findItem(R.id.action_show_pins);
		assertTrue(pins.isVisible());
		// Toggling the pins item turns its title into "Show pins", which shows the pins are now
		// hidden.
		map.onOptionsItemSelected(pins);
		assertEquals("Show pins", pins.getTitle().toString());
	}

	/** An exhibitor's room row shows its room on the map, marked with the exhibitor; the search returns another room. */
	@Test
	public void exhibitorRoomIsShownAndSearchPicksAnother() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		((Global) home.getApplication()).homeButtonOnClick(new Pushable("OrthoCare", "EXHIBITOR_INNER", "2", ""), home, null);
		// The exhibitor page is started by homeButtonOnClick and is picked up from the home
		// activity's started intents.
		Activity page = AppHost.start(AppHost.nextStarted(home, deadline()));
		page.findViewById(R.id.slide_exhibitor_general_map_layout).performClick();
		MapMain map = (MapMain) AppHost.start(AppHost.nextStarted(page, deadline()));
		ImageViewTouch image = (ImageViewTouch) map.findViewById(R.id.image);
		assertEquals("2", image.selectedMO.getId());
		List<String> strip = AppHost.texts(map.findViewById(R.id.exhibitor_linear_layout));
		assertTrue(strip.toString(), strip.containsAll(Arrays.asList("OrthoCare", "Room B")));

		// the search button does what the menu's search does
		map.findViewById(R.id.searchButton).performClick();
		// The search is started for a result, so its intent and request code are taken from the
		// for-result queue.
		ShadowActivity.IntentForResult forResult = shadowOf(map).getNextStartedActivityForResult();
		MapSearchListView search = (MapSearchListView) AppHost.start(forResult.intent);
		ListView rows = (ListView) search.findViewById(R.id.slide_abstract_list);
		List<String> texts = AppHost.texts(rows);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("MedTech AB", "OrthoCare")) && !texts.contains("City Hall"));
		// The row order is not fixed, so the loop clicks whichever child holds "MedTech AB".
		for (int i = 0; i < rows.getChildCount(); i++)
			if (AppHost.texts(rows.getChildAt(i)).contains("MedTech AB"))
				rows.getChildAt(i).performClick();
		assertTrue(search.isFinishing());
		// Robolectric does not pass a finished activity's result back to its caller, so the
		// search's code and intent are delivered by hand here.
		shadowOf(map).receiveResult(forResult.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// After the result, room 1 is selected and the strip names its exhibitor.
		assertEquals("1", image.selectedMO.getId());
		assertTrue(AppHost.texts(map.findViewById(R.id.exhibitor_linear_layout)).contains("MedTech AB"));
	}

	/** MapMain takes only a result code >= 0: a cancelled search (RESULT_CANCELED is 0, RESULT_OK -1) keeps the room. */
	@Test
	public void negativeResultCodeKeepsTheRoom() throws Exception {
		MapMain map = startMap("1", "1");
		ImageViewTouch image = (ImageViewTouch) map.findViewById(R.id.image);
		shadowOf(map).clickMenuItem(R.id.action_search);
		Intent search = shadowOf(map).getNextStartedActivityForResult().intent;
		// RESULT_OK is -1, so this result is refused and room 1 stays selected even though the
		// extra names room 2.
		shadowOf(map).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("id", "2"));
		assertEquals("1", image.selectedMO.getId());
		// a room of no map leaves the map as it is
		map = startMap("1", "99");
		assertEquals(null, ((ImageViewTouch) map.findViewById(R.id.image)).selectedMO);
	}

	/** An outdoor place (google_maps) is not pinned on the map; MAP_GOOGLE lists it and hands it to a maps app. */
	@Test
	public void outdoorPlaceOpensGoogleMapsView() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		// Location 4 is opened directly by intent, without going through a tile.
		Intent i = new Intent(home, GoogleMapsView.class).putExtra("location_id", "4");
		GoogleMapsView view = (GoogleMapsView) AppHost.start(i);
		ListView list = (ListView) view.findViewById(R.id.slide_abstract_list);
		assertEquals("City Hall", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		Intent geo = shadowOf(view).getNextStartedActivity();
		// The query holds the place name with its space percent-encoded, and the coordinates 0,0
		// leave the search to the maps app.
		assertEquals("geo:0,0?q=City%20Hall", geo.getDataString());
	}

	/**
	 * Builds a MapMain intent from the project's map list and a room id. mapId is counted from 1,
	 * so "1" reads index 0, and an id of 0 or a non-number throws.
	 */
	private static MapMain startMap(String mapId, String roomId) throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		Global g = (Global) home.getApplication();
		Intent i = new Intent(home, MapMain.class);
		i.putExtra(MapMain.MAP_OBJECT, g.getMapList(g.getProjectName()).get(Integer.parseInt(mapId) - 1));
		i.putExtra("room", roomId);
		return (MapMain) AppHost.start(i);
	}

	/**
	 * Returns an absolute wall-clock time 5 seconds ahead, which AppHost.nextStarted waits up to.
	 */
	private static long deadline() {
		return System.currentTimeMillis() + 5000;
	}
}
