package com.aldadex.general.scheduleView.filterView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Category filter screen. Extras: "list", the category names to offer (ArrayList<String>), and
 * "selected", the selected category ids (HashSet<Integer>). A row is checked when its category's
 * id is selected. "Done" stores the new selection in Global (setSelectedCategoriesId), which the
 * lists and schedules read back, and returns result code RESULT_FILTER (100) with the ids under
 * "selected". At least one category must stay selected. Back leaves without changes. Without
 * extras, all categories of the schedule are offered with the stored selection.
 */
public class FilterListView extends SlidingMenuActivity {

	private static final String TAG = "FilterListView";

	public static final int RESULT_FILTER = 100;

	private static final int MENU_MARK_ALL_NONE = 1;
	private static final int MENU_DONE = 2;

	private ListView listView;
	private ArrayList<String> names;
	private HashMap<String, Integer> idsByName;
	private boolean shouldShowSplash = false;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_list_view);

		Helper.setBackgroundColorToView(findViewById(R.id.filter_list_view_holder));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(getString(R.string.filter));

		// The names come from the categories of the schedule, so their ids are found there.
		idsByName = new HashMap<String, Integer>();
		ArrayList<String> scheduleNames = new ArrayList<String>();
		for (PdfObject pdf : appState.getSchemeList(appState.getProjectName())) {
			for (Category category : pdf.getCategories()) {
				if (category.getName().length() != 0 && !idsByName.containsKey(category.getName())) {
					idsByName.put(category.getName(), category.getId());
					scheduleNames.add(category.getName());
				}
			}
		}

		// Without extras, every category of the schedule is offered with the stored selection.
		Bundle extras = getIntent().getExtras();
		names = extras != null ? (ArrayList<String>) extras.get("list") : null;
		HashSet<Integer> selected = extras != null ? (HashSet<Integer>) extras.get("selected") : null;
		if (names == null)
			names = scheduleNames;
		if (selected == null)
			selected = appState.getSelectedCategoriesIdNew(appState.getProjectName());

		listView = (ListView) findViewById(R.id.filter_list_view_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));

		for (int i = 0; i < names.size(); i++) {
			Integer id = idsByName.get(names.get(i));
			listView.setItemChecked(i, id != null && selected.contains(id));
		}
		LogHelper.debug(TAG, "onCreate, categories: " + names.size() + ", selected: " + selected);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem markAll = menu.add(Menu.NONE, MENU_MARK_ALL_NONE, 1, R.string.mark_all_none);
		MenuItemCompat.setShowAsAction(markAll, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		MenuItem done = menu.add(Menu.NONE, MENU_DONE, 2, R.string.done);
		MenuItemCompat.setShowAsAction(done, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		ActionBarHelper.setImageFilter(menu, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_MARK_ALL_NONE:
			markAllOrNone();
			return true;
		case MENU_DONE:
			done();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * If anything is checked everything is unchecked, otherwise everything is checked.
	 */
	private void markAllOrNone() {
		boolean anyChecked = listView.getCheckedItemCount() > 0;
		for (int i = 0; i < names.size(); i++)
			listView.setItemChecked(i, !anyChecked);
	}

	private void done() {
		HashSet<Integer> selected = new HashSet<Integer>();
		for (int i = 0; i < names.size(); i++) {
			Integer id = idsByName.get(names.get(i));
			if (listView.isItemChecked(i) && id != null)
				selected.add(id);
		}

		if (selected.size() == 0) {
			Toast.makeText(this, getString(R.string.choose_category_info_choose_at_least_one), Toast.LENGTH_SHORT).show();
			return;
		}

		appState.setSelectedCategoriesId(selected);
		LogHelper.debug(TAG, "done, selected: " + selected);

		Intent data = new Intent();
		data.putExtra("selected", selected);
		setResult(RESULT_FILTER, data);
		finish();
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
