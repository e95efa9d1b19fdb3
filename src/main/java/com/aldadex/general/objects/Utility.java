package com.aldadex.general.objects;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View helpers.
 */
public class Utility {

	/**
	 * Sets a list view's height to the sum of its rows and dividers, so a list inside a scroll
	 * view shows all its rows instead of scrolling by itself. Call again after the adapter's data
	 * changes. Does nothing without an adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;

		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// A fresh row each time, since rows of different view types cannot be reused.
			View view = listAdapter.getView(i, null, listView);
			if (view.getLayoutParams() == null)
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
