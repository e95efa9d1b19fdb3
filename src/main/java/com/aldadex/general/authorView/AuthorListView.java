package com.aldadex.general.authorView;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.aldadex.general.R;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.objects.NameObject;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Authors or the author favourites (listType AUTHORS, AUTHORS_FAVORITES) on AuthorTableView. A
 * tap opens the author's page, the star toggles the favourite and the sort button switches
 * between first and last name.
 */
public class AuthorListView extends AuthorTableView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label names the order a tap switches to.
				if (currentSort == AuthorSort.FIRST) {
					sortListWithKey(AuthorSort.LAST);
					sortButton.setText(getString(R.string.first_name));
				} else {
					sortListWithKey(AuthorSort.FIRST);
					sortButton.setText(getString(R.string.last_name));
				}
			}
		});

		// The adapter sets no listeners of its own: rows and stars are wired here. The row id is
		// the position and the star's plain tag too.
		adapter = new AuthorTableAdapter(this, R.layout.custom_row_view,
				R.id.title, nameList, currentSort, listType, filename, mColumns, useOnlyList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cellOnClick(view);
					}
				});
				v.findViewById(R.id.cell_star_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						favoritesOnClick(view);
					}
				});
				return v;
			}
		};
		gridView.setAdapter(adapter);

		sortListWithKey(currentSort);

		// A search started here comes back to onCreate with this list type.
		if (!isSearching) appState.setSearchType(listType);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_author_list, menu);

		MenuItem searchItem = menu.findItem(R.id.action_author_search);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchItem.setVisible(!isSearching);

		// Scanning a person's QR code is offered on the attendee list when the settings ask for it.
		menu.findItem(R.id.action_qr_scan).setVisible(listType == ListType.ATTENDERS && appState.getSL().isUseQRScannerInPeople());

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_list_grid) {
			// Switches between the grid and the single list; AuthorTableView reads the preference
			// at the next start.
			mColumns = mColumns > 1 ? 1 : getResources().getInteger(R.integer.cols_portrait);
			appState.getSharedPreferences().edit().putBoolean("author_list_single_item", mColumns == 1).apply();
			gridView.setColumnCountPortrait(mColumns);
			gridView.setColumnCountLandscape(mColumns > 1 ? mColumns + 1 : 1);
			adapter.setColumnCount(mColumns);
			gridView.setAdapter(adapter);
			return true;
		} else if (item.getItemId() == R.id.action_qr_scan) {
			// The scanner's result comes back to SlidingMenuActivity.onActivityResult.
			new IntentIntegrator(this).initiateScan(IntentIntegrator.ALL_CODE_TYPES);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void cellOnClick(View v) {
		NameObject no = nameList.get(v.getId());

		Intent intent = new Intent(this, AuthorSlideView.class);
		intent.putExtra("no", no);
		startActivity(intent);
	}

	public void favoritesOnClick(View v) {
		NameObject no = nameList.get((Integer) v.getTag());
		appState.addOrDeleteNameObjectToAuthorFavorites(no.getId());
		adapter.notifyDataSetChanged();
	}
}
