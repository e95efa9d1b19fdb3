/*
 * Shows the rooms of one map as a sortable list with a pinned section header that follows
 * scrolling. onCreate loads the rooms for the MapObject passed in the Intent and gives each a
 * display name. sortListWithKey sorts mapList, builds the adapter on its first call and pushes the
 * data to it, so the list has no adapter until that method runs. onScroll reads mapList by the
 * first visible position to fill the header, so row order and mapList order must match. onPause
 * and onResume share a pause timestamp in Global to decide whether to relaunch the splash screen
 * or start a background refresh.
 */
package com.aldadex.general.mapView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.Comparators.RoomExhibitorMapComparator;
import com.aldadex.general.Comparators.RoomExhibitorNameMapComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MapSearchTableView extends SlidingMenuActivity implements AbsListView.OnScrollListener, Filterable {

	private static final String TAG = "MapSearchTableView";
	
	/**
	 * Direction of the next one-pixel width change in jiggleWidth: true shrinks, false grows. It
	 * flips after each applied change.
	 */
	private boolean FLAG_THUMB_PLUS = true;
		
	protected ListType listType;	
	protected Sort currentSort;
	
	protected ListView listView;
	protected MapSearchTableAdapter adapter;
	
	/**
	 * Rooms shown in the list. sortListWithKey sorts it in place and onScroll indexes it directly
	 * by row position.
	 */
	protected ArrayList<MapRoomObject> mapList;

	//Layout conf (custom section header)
	private TextView sectionHeader;
	private RelativeLayout sectionHeaderHolder;
	
	protected boolean isSearching = false;
	
	private Global appState;
	private SettingsList sl;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_search_list);
        Helper.setBackgroundColorToView(findViewById(R.id.main_background));
        appState = ((Global) getApplicationContext());
    	sl = appState.getSL();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);  
        ActionBarHelper.setup(actionBar, this);
        setActionBarTitle(getString(R.string.search_map_text));
        
        Bundle extras = getIntent().getExtras();
	    // The launching Intent must carry a MapObject under "map_object"; without extras or that
	    // key this line fails.
	    MapObject mo = (MapObject) extras.get("map_object");
	    	    
		currentSort = Sort.ROOM_MAP_EXHIBITOR;
				
		mapList = appState.getMapRoomList(mo.getId(), appState.getProjectName());
		for(MapRoomObject item : mapList) {
			String room = appState.getNameFromRoomId(item.getId());
			// A non-empty name from getNameFromRoomId wins; otherwise the room's full label is
			// used, so exhibitorName holds the display text the section header reads.
			if(room.length() > 0) {
				item.setExhibitorName(room);
			} else {
				item.setExhibitorName(item.getRoomFull());
			}
			LogHelper.debug(TAG, "RoomId: " + item.getId() + ", Room: " + room);
		}
		sectionHeader = (TextView) findViewById(R.id.section_header);
		sectionHeaderHolder = (RelativeLayout) findViewById(R.id.section_header_layout);
		sectionHeaderHolder.setBackgroundColor(sl.colorTableHeaderBack);
        sectionHeader.setBackgroundColor(sl.colorTableHeaderBack);
        sectionHeader.setTextColor(sl.colorTableHeaderFront);
        
		listView = (ListView) findViewById(R.id.slide_abstract_list);		
        // A transparent cache hint keeps the list from drawing a solid color behind rows while
        // scrolling.
        listView.setCacheColorHint(0);
        listView.setOnScrollListener(this);
        listView.setFastScrollEnabled(false);
    }
	
	@Override
    public void onPause() {
		super.onPause();
		((Global) getApplicationContext()).setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Global appState = ((Global) getApplicationContext());
		long then =  appState.getLatestPause();
		long now = System.currentTimeMillis();
		long splashtime = appState.getSplashTime();
		// Example: paused at 1000 ms and resumed at 5000 ms with a splash time of 3000 ms gives
		// 4000 > 3000, so the app restarts; shorter absences do nothing. The timestamp is shared
		// through Global, so a pause recorded by another screen also counts.
		if(now - then > splashtime) {
			if(appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent startSplashIntent = new Intent(this, SplashScreen.class);
				startSplashIntent.putExtra("", "");
				startActivity(startSplashIntent);
			} else {
				BackgroundThread bgThread = new BackgroundThread(getBaseContext(), appState);
				bgThread.start();
			}
		} 
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
    }
    return super.onOptionsItemSelected(item);
	}
			
		/**
		 * Sorts mapList with the comparator for the requested Sort and hands it to the adapter.
		 * The adapter is built only on the first call, so listType and listener take effect only
		 * then. Later calls just replace the data and recompute the sections.
		 */
		protected void sortListWithKey(Sort sort, View header_view, View.OnClickListener listener) {
			listView.setFastScrollEnabled(false);
			
			currentSort = sort;
			
			Comparator comparator = null;
			  
			// A Sort without a case here leaves comparator null, and Collections.sort then uses
			// the elements' natural ordering.
			switch(currentSort) {
				case ROOM_MAP_EXHIBITOR:
					comparator = new RoomExhibitorNameMapComparator();
					break;
					
				case ROOM:
					comparator = new RoomExhibitorMapComparator();
					break;
			}
			
			Collections.sort(mapList, comparator);
			
			// Forces a fresh layout pass after the data is re-sorted.
			jiggleWidth();
			
	        if (adapter == null) {
	        	adapter = new MapSearchTableAdapter(this, R.layout.custom_row_view, R.id.title, mapList, currentSort, listType, listener);
	        	listView.setAdapter(adapter);	        	
	        } 
	        
	        adapter.setData(mapList);
	        adapter.notifyDataSetChanged();
	        adapter.updateSectionList(currentSort);
	        listView.setFastScrollEnabled(false);
	        
	    	// Posted so the jump to the first row runs after the list has processed the new data.
	    	listView.post(new Runnable(){
	    	    public void run() {
	    	    	listView.setSelection(0); 
	    	    }
	    	});
		}
		
		/**
		 * Changes the list width by one pixel, alternating direction, so each call forces a new
		 * layout while the width stays within one pixel of its original. For example, 480 becomes
		 * 479, and once that is laid out the next call restores 480. Does nothing before the list
		 * has been measured.
		 */
		protected void jiggleWidth() {
			
			if(listView.getWidth() <= 0) return;
			
			int newWidth;
			if (FLAG_THUMB_PLUS){
				newWidth = listView.getWidth() - 1;
			} else {
				newWidth = listView.getWidth() + 1;
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.width = newWidth;
			listView.setLayoutParams(params);
			
			FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {		
			if(mapList.size() == 0) return;
	    	if(mapList == null) return;
	    	
			String sectionName = "";
			
			// ROOM_MAP_EXHIBITOR groups by the first character of the display name, so "Hall B"
			// shows "H". ROOM shows the whole room label, and any other sort leaves the header
			// blank.
			switch(currentSort) {
				case ROOM_MAP_EXHIBITOR:
					sectionName = mapList.get(firstVisibleItem).getExhibitorName().substring(0, 1);
					break;
			
				case ROOM:
					sectionName = mapList.get(firstVisibleItem).getRoomFull();
					break;
			}
			
			// The leading space pads the header text from its left edge.
			sectionHeader.setText(" " + sectionName);			
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public Filter getFilter() {
			return null;
		}
		
}
