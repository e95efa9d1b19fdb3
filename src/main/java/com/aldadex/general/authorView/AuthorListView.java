package com.aldadex.general.authorView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.aldadex.general.R;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.objects.NameObject;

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
