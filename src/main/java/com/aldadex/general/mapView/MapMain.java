/*
 * Displays a zoomable map bitmap with room pins and an exhibitor strip under it. The map comes
 * from the intent's MAP_OBJECT extra, or else from a default map object with a fixed file and a
 * title. Pin toggling and room search can be reached from on-screen buttons and from menu items,
 * and both paths go through pinButtonOnClick and magnifierButtonOnClick. A search result selects a
 * room and sets fromSearchList, which stops onResume from re-applying the exhibitor or room given
 * in the launching intent. onResume also compares the time against the timestamp onPause stores,
 * to decide whether to show the splash screen or start a background refresh.
 */
package com.aldadex.general.mapView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class MapMain extends SlidingMenuActivity {
	
	/**
	 * Extras key used both to receive the map here and to pass the same map object on to
	 * MapSearchListView.
	 */
	public final static String MAP_OBJECT = "map_object";
	private MapObject mo;
	private static final String TAG = "MapMain";
	
	private Global appState;
	private ImageViewTouch mImage;
	private LinearLayout exhLayout;
	private TextView titleTextView;
	private ImageButton pinButton;
	private ImageButton magnifierButton;

	private ImageView logo;
	private TextView title;
	private ImageView roomImage;
	private TextView room;
	private Button starButton;
	private ImageView disclosure;
	
	/**
	 * Set once a search result arrives and never cleared here, so later resumes keep the searched
	 * room instead of re-zooming to the intent's room or exhibitor.
	 */
	private boolean fromSearchList = false;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.map_main2);
		appState = (Global)getApplicationContext();
        
		Bundle receiveBundle = this.getIntent().getExtras();
		// Without a map object in the extras, a default map is built, and its title can come from
		// a "title" extra.
		if (receiveBundle != null && receiveBundle.get(MAP_OBJECT) != null) {
			mo = (MapObject)receiveBundle.get(MAP_OBJECT);
		}
		else {
			mo = new MapObject();
			mo.setFile("/map.png");
			// The empty id is the key later passed to getMapRoomList and
			// getMapRoomListWithoutGoogleMaps to find this map's rooms.
			mo.setId("");
			String title = getString(R.string.map_home_text);
			if (receiveBundle != null && receiveBundle.containsKey("title")) {
				title = receiveBundle.getString("title");
			}
			LogHelper.debug(TAG, "Title: " + title + ", receiveBundle: " + receiveBundle);
			mo.setTitle(title);
		}
		
		//Setup ActionBar
		final ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(bar, this);
		
		setActionBarTitle(mo.getTitle());
		
		mImage = (ImageViewTouch) findViewById(R.id.image);
		
		mImage.setShowPins(true);
		mImage.setMapList(mo);
		
		LogHelper.debug(TAG, "Mapname: " + mo.getFile().replace("/", ""));
		// The cached bitmap is looked up by the file name with every slash removed, so "/map.png"
		// becomes "map.png".
		Bitmap bi = appState.getMap(mo.getFile().replace("/", ""));
		
		mImage.setImageBitmap(bi);

		titleTextView = (TextView)findViewById(R.id.titleTextView);
		exhLayout = (LinearLayout)findViewById(R.id.exhibitor_linear_layout);
		logo = (ImageView)findViewById(R.id.exhibitor_logo);
		title = (TextView)findViewById(R.id.exhibitor_title);
		roomImage = (ImageView)findViewById(R.id.exhibitor_room_image);
		room = (TextView)findViewById(R.id.exhibitor_room);
		starButton = (Button)findViewById(R.id.exhibitor_star);
		disclosure = (ImageView)findViewById(R.id.disclosure);
		
		// The strip views are handed to the image view, which gets its own references to them; the
		// disclosure arrow starts invisible and the logo is removed from layout.
		disclosure.setVisibility(View.INVISIBLE);
		mImage.setExhibitorViewSpecific(logo, title, roomImage, room, starButton, disclosure);
		logo.setVisibility(View.GONE);
		
		titleTextView.setText(mo.getTitle());
		
		int disclosureColor = getResources().getColor(R.color.disclosure);
		// A multiply of 0 clears the icon's RGB and the add colour replaces it, leaving alpha
		// alone, so the arrow is drawn in solid disclosure colour.
		LightingColorFilter lcf = new LightingColorFilter(0, disclosureColor);
		
		disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.icon_arrow_right_trim, 30, 30));
		disclosure.getDrawable().setColorFilter(lcf);
		
		pinButton = (ImageButton)findViewById(R.id.pinButton);
		magnifierButton = (ImageButton)findViewById(R.id.searchButton);

        // These duplicate buttons get the same drawables and are hidden together with the real
        // ones when the map has no rooms.
        ImageButton pinButtonFake = (ImageButton)findViewById(R.id.pinButtonFake);
        ImageButton searchButtonFake = (ImageButton)findViewById(R.id.searchButtonFake);
		
		// The same trick with an add of opaque white turns both navigation icons plain white.
		LightingColorFilter lcf2 = new LightingColorFilter(0, 0xFFFFFFFF);
		
		Drawable magnifierDrawable = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
		magnifierDrawable.setColorFilter(lcf2);
		magnifierButton.setImageDrawable(magnifierDrawable);
		
		Drawable pinDrawable = appState.setDrawableNavBarResource(R.drawable.pin);
		pinDrawable.setColorFilter(lcf2);
		pinButton.setImageDrawable(pinDrawable);

		// The buttons do what their menu items do
		pinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pinButtonOnClick();
			}
		});
		magnifierButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				magnifierButtonOnClick();
			}
		});

        searchButtonFake.setImageDrawable(magnifierDrawable);
        pinButtonFake.setImageDrawable(pinDrawable);
		
		// A map with no rooms in the current project has nothing to pin or search, so the strip
		// and all four buttons are hidden.
		if (appState.getMapRoomList(mo.getId(), appState.getProjectName()).size() == 0) {
			exhLayout.setVisibility(View.GONE);
			pinButton.setVisibility(View.GONE);
			magnifierButton.setVisibility(View.GONE);

            searchButtonFake.setVisibility(View.GONE);
            pinButtonFake.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override 
	public void onPause(){
		super.onPause();
		// onResume measures the time away from this timestamp.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override 
	public void onResume(){
		super.onResume();
		appState = (Global)getApplicationContext();
		Long currentTime = System.currentTimeMillis();
		
		// After a pause longer than the splash time, e.g. 90000 ms away with a splash time of
		// 60000, the splash screen is shown if the project uses one; otherwise only the background
		// thread is started.
		if (currentTime - appState.getLatestPause() > appState.getSplashTime() && appState.getSL(appState.getProjectName()).isUseSplash()){
			Intent intentSplash = new Intent(this, SplashScreen.class);
			intentSplash.putExtra("", "");
			startActivity(intentSplash);
		} else if (currentTime - appState.getLatestPause() > appState.getSplashTime()) {
			new BackgroundThread(getBaseContext(), appState).start();
		}
		
		
		// The star is resynced on every resume because favourites can change while another
		// activity is in front; the 0/1 tag set here is the state favoriteExhibitorOnClick flips.
		if (mImage.selectedMO != null) {
			ExhibitorObject eo = appState.getExhibitorFromRoom(mImage.selectedMO);
			if (eo != null) {
				if (appState.exhibitorIsInFavorites(eo)) {
					starButton.setBackgroundDrawable(appState.getStarSelected());
					starButton.setTag(R.string.selected, 1);
				}
				else {
					starButton.setBackgroundDrawable(appState.getStar());
					starButton.setTag(R.string.selected, 0);
				}
			}
		}
		
		String id;
		// The intent's extras are re-applied on each resume, and an exhibitor takes precedence
		// over a room id.
		if (!fromSearchList) {
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("exhibitor")) {
				ExhibitorObject eo = (ExhibitorObject)extras.get("exhibitor");
                // This local shadows the field mo, which still holds the map itself.
                MapRoomObject mo = appState.getMapObjectFromExhibitor(eo, appState.getProjectName());
				mImage.setSelectedRoomWithZoom(mo);
			}
			else if (extras != null && extras.containsKey("room")) {
				id = extras.getString("room");
				MapRoomObject mo = appState.getMapRoomObjectFromId(id, appState.getProjectName());
				mImage.setSelectedRoomWithZoom(mo);
			}
			else {
				// Posting defers the zoom until the view has been laid out.
				mImage.post(new Runnable() {
					@Override public void run() {
						mImage.zoomTo(1.01f);
					}
				});
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		getMenuInflater().inflate(R.menu.menu_map_main, menu);
		
		ActionBarHelper.setImageFilter(menu,this);
		
		// The menu checks the room list without Google Maps entries, while onCreate checks the
		// full list, so the menu items and the buttons can differ.
		if (appState.getMapRoomListWithoutGoogleMaps(mo.getId(), appState.getProjectName()).size() == 0) {
			menu.findItem(R.id.action_show_pins).setVisible(false);
			menu.findItem(R.id.action_search).setVisible(false);
		}
		else {
			menu.findItem(R.id.action_show_pins).setVisible(true);
			menu.findItem(R.id.action_search).setVisible(true);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		else if (item.getItemId() == R.id.action_show_pins){
			pinButtonOnClick();
			// The item's title is the only record of the pin state here, so it is toggled by
			// comparing it with the show_pins text.
			if (item.getTitle().equals(getString(R.string.show_pins))) {
				item.setTitle(R.string.hide_pins);
			}
			else {
				item.setTitle(R.string.show_pins);
			}
		}
		else if (item.getItemId() == R.id.action_search){
			magnifierButtonOnClick();
		}
		// Pin and search clicks also fall through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Exhibitor details open only when the selected room has an exhibitor with a non-empty logo,
	 * and each opening is logged as an event.
	 */
	public void exhibitorOnClick(View view) {

		if (mImage.selectedMO != null) {
			ExhibitorObject eo = appState.getExhibitorFromRoom(mImage.selectedMO);
			if (eo != null) {
				if (eo.getLogo().length() != 0) {
					Intent intent = new Intent(this, ExhibitorSlideView.class);
					intent.putExtra("eo", eo);
					intent.putExtra("fromMap", true);
					startActivity(intent);
					appState.addEvent(Global.GAClickName.EXHIBITOR, "mapCellOnClick", eo.getTitle());
				}
			}
		}
	}
	
	public void favoriteExhibitorOnClick(View view) {
		
		if (mImage.selectedMO != null) {
			ExhibitorObject eo = appState.getExhibitorFromRoom(mImage.selectedMO);
			if (eo != null) {
				appState.addOrDeleteExhibitorToExhibitorFavorites(eo);
			}
			
			// The tag is flipped between 0 and 1 together with the star image, whether or not an
			// exhibitor was found for the room.
			int selected = (Integer)view.getTag(R.string.selected);
			if (selected == 0) {
				view.setTag(R.string.selected, 1);
				view.setBackgroundDrawable(appState.getStarSelected());
			}
			else {
				view.setTag(R.string.selected, 0);
				view.setBackgroundDrawable(appState.getStar());
			}
		}
	}
	
	public void pinButtonOnClick() {
		mImage.hideOrShowPins();
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled search list returns no data
		if (resultCode >= 0 && intent != null && intent.getExtras() != null) {
			// onActivityResult runs before onResume, so fromSearchList is already set when
			// onResume checks it and the search selection is kept.
			String id = (String)intent.getExtras().get("id");
			fromSearchList = true;
			mImage.setSelectedRoomFromId(id);
		}
	}
	
	public void magnifierButtonOnClick() {
		Intent intent = new Intent(this, MapSearchListView.class);
		
		intent.putExtra(MapMain.MAP_OBJECT, mo);
		
		// Request code 1 is not checked in onActivityResult, which accepts any returning result
		// that carries extras.
		startActivityForResult(intent, 1);
	}
	
}
