package com.aldadex.general.authorView;

import android.view.View;

import com.aldadex.general.objects.NameObject;

/**
 * Attenders from the file in "Object" (listType ATTENDERS) or the scanned people (QR_SCANS,
 * EXHIBITOR_SCANS). A tap shows the attender, the star toggles the attender favourite of that
 * file.
 */
public class AttendersListView extends AuthorListView {

	@Override
	public void cellOnClick(View v) {
		appState.showAttender(nameList.get(v.getId()), this);
	}

	@Override
	public void favoritesOnClick(View v) {
		NameObject no = nameList.get((Integer) v.getTag());
		appState.addOrDeleteNameObjectToAttenderFavorites(no, filename);
		adapter.notifyDataSetChanged();
	}
}
