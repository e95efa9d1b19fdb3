package com.aldadex.general.exhibitorView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.exhibitorTableView.ExhibitorTableAdapter;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The exhibitors (listType EXHIBITORS) or the favourite exhibitors (EXHIBITORS_FAVORITES), sorted
 * A–Z with the sponsors first, or by room. The action bar searches title, category, room and
 * keywords. A row opens the exhibitor page, the star toggles the favourite and the room opens the
 * map when the room is on one.
 */
public class ExhibitorListView extends SlidingMenuActivity implements AbsListView.OnScrollListener {

	private static final String TAG = "ExhibitorListView";

	private static final int MENU_SEARCH = Menu.FIRST;
	private static final int MENU_SORT = Menu.FIRST + 1;

	private Global appState;
	private ListType listType;

	private ArrayList<ExhibitorObject> allExhibitors;
	private ArrayList<ExhibitorObject> exhList;
	private String searchStr = "";
	private Sort currentSort = Sort.TITLE;

	private AbsListView listView;
	// Logos in a grid unless the settings ask for lists (as the people lists do).
	private int colCount;
	private TextView sectionHeader;
	private ExhibitorTableAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitors_list);

		appState = (Global) getApplicationContext();
		listType = (ListType) getIntent().getSerializableExtra("listType");
		String title = getIntent().getStringExtra("title");

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(title);
		((TextView) findViewById(R.id.titleTextView)).setText(title);

		sectionHeader = (TextView) findViewById(R.id.section_header);
		sectionHeader.setBackgroundColor(appState.getSL().colorTableHeaderBack);
		sectionHeader.setTextColor(appState.getSL().colorTableHeaderFront);

		colCount = appState.getSL().isUseListViewAsDefault() ? 1 : getResources().getInteger(R.integer.cols_portrait);
		final int starId = colCount > 1 ? R.id.exhibitor_cell_star_button : R.id.cell_star_button;
		final int mapId = colCount > 1 ? R.id.exhibitor_cell_map_layout : R.id.cell_map_layout;

		exhList = new ArrayList<ExhibitorObject>();
		adapter = new ExhibitorTableAdapter(this, R.layout.exhibitor_cell, R.id.title, exhList,
				currentSort, listType, colCount) {
			// The adapter sets no listeners: row, star and room are wired here. The row id and
			// the room's tag are the position, the star's tag is the exhibitor.
			@Override
			public View getView(int position, View rowView, ViewGroup parent) {
				View v = super.getView(position, rowView, parent);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cellOnClick(view);
					}
				});
				v.findViewById(starId).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						favoritesOnClick(view);
					}
				});
				v.findViewById(mapId).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						seeMapOnClick(view);
					}
				});
				return v;
			}
		};

		if (colCount > 1) {
			findViewById(R.id.fast_scroll_view).setVisibility(View.GONE);
			listView = (GridView) findViewById(R.id.exhibitor_grid_view);
			((GridView) listView).setNumColumns(colCount);
			listView.setVisibility(View.VISIBLE);
		} else {
			listView = (AbsListView) findViewById(R.id.slide_abstract_list);
		}
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilt on every resume, as favourites may have changed on the exhibitor page.
		if (listType == ListType.EXHIBITORS_FAVORITES) {
			allExhibitors = new ArrayList<ExhibitorObject>(appState.getExhibitorFavoritesList());
		} else {
			allExhibitors = new ArrayList<ExhibitorObject>(appState.getExhibitorList(appState.getProjectName()));
		}
		showList();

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

	/**
	 * Filters allExhibitors by searchStr, sorts by currentSort and hands the result to the
	 * adapter. The adapter's sections need the list ordered by the same key.
	 */
	private void showList() {
		String query = searchStr.toLowerCase();
		exhList = new ArrayList<ExhibitorObject>();
		for (ExhibitorObject e : allExhibitors) {
			if ((e.getTitle() + " " + e.getCategory() + " " + e.getRoom() + " " + e.getKeywords())
					.toLowerCase().contains(query)) {
				exhList.add(e);
			}
		}

		Collections.sort(exhList, new Comparator<ExhibitorObject>() {
			@Override
			public int compare(ExhibitorObject lhs, ExhibitorObject rhs) {
				if (currentSort == Sort.ROOM) {
					int room = lhs.getRoom().compareToIgnoreCase(rhs.getRoom());
					if (room != 0) return room;
				} else if (lhs.isSponsor() != rhs.isSponsor()) {
					// Sponsors form the first section, under a star.
					return lhs.isSponsor() ? -1 : 1;
				}
				return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
			}
		});

		adapter.setData(exhList);
		adapter.updateSectionList(currentSort);
		adapter.notifyDataSetChanged();
		updateSectionHeader(listView.getFirstVisiblePosition());
	}

	public void cellOnClick(View v) {
		ExhibitorObject eo = exhList.get(v.getId());
		appState.addEvent(Global.GAClickName.EXHIBITOR, "cellOnClick", eo.getTitle());
		// Seen: the "updated" badge goes, as a program row's does.
		appState.removeUpdatedFromExhibitors(eo.getId());

		Intent intent = new Intent(this, ExhibitorSlideView.class);
		intent.putExtra("eo", eo);
		startActivity(intent);
	}

	public void favoritesOnClick(View v) {
		appState.addOrDeleteExhibitorToExhibitorFavorites((ExhibitorObject) v.getTag());
		adapter.notifyDataSetChanged();
	}

	public void seeMapOnClick(View v) {
		ExhibitorObject eo = exhList.get((Integer) v.getTag());
		// Only rooms that are on a map open it (those rows are underlined).
		if (appState.getMapRoomIds().contains(eo.getRoomId())) {
			MapObject mo = appState.getMapObjectFromMapRoomObject(
					appState.getMapRoomObjectFromId(eo.getRoomId(), appState.getProjectName()),
					appState.getProjectName());
			Intent intent = new Intent(this, MapMain.class);
			intent.putExtra("map_object", mo);
			intent.putExtra("room", eo.getRoomId());
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.add(Menu.NONE, MENU_SEARCH, 0, R.string.exhibitor_list_search);
		searchItem.setIcon(R.drawable.magnifier_icon);
		MenuItemCompat.setShowAsAction(searchItem,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		MenuItemCompat.setActionView(searchItem, searchView);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				LogHelper.debug(TAG, "search: " + newText);
				searchStr = newText;
				showList();
				return true;
			}
		});
		ActionBarHelper.setImageFilterToSearchView(searchView, this);

		// The sort item names the order a tap switches to.
		menu.add(Menu.NONE, MENU_SORT, 1, currentSort == Sort.TITLE
				? R.string.exhibitor_list_sort_by_room : R.string.exhibitor_list_sort_by_name);

		ActionBarHelper.setImageFilter(menu, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SORT) {
			currentSort = currentSort == Sort.TITLE ? Sort.ROOM : Sort.TITLE;
			item.setTitle(currentSort == Sort.TITLE
					? R.string.exhibitor_list_sort_by_room : R.string.exhibitor_list_sort_by_name);
			showList();
			listView.setSelection(0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateSectionHeader(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * The pinned header shows the section of the first visible row, as the rows themselves show
	 * no header for the first section.
	 */
	private void updateSectionHeader(int firstVisibleItem) {
		Object[] sections = adapter.getSections();
		if (exhList.size() == 0 || sections.length == 0) {
			sectionHeader.setText("");
			return;
		}
		sectionHeader.setText(" " + sections[adapter.getSectionForPosition(firstVisibleItem)]);
	}
}
