package com.aldadex.general.mapView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aldadex.general.R;
import com.aldadex.general.enums.Sort;

/**
 * The room search that MapMain starts for result: MapSearchTableView's list of the map's rooms,
 * sorted by exhibitor name. A tapped row returns its room id as extra "id".
 */
public class MapSearchListView extends MapSearchTableView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sortListWithKey(Sort.ROOM_MAP_EXHIBITOR, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MapMain only takes result codes >= 0, so RESULT_OK (-1) cannot be used.
				setResult(RESULT_FIRST_USER, new Intent().putExtra("id", (String) v.getTag(R.string.info)));
				finish();
			}
		});
	}
}
