package com.aldadex.general.myEventView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;

import java.util.ArrayList;

/**
 * Rows of the My event screen, one per MyEventObject, showing its title or the default title of
 * its controller. Each row is tagged with its position under R.string.cancel, and a tap goes to
 * MyEventListView.cellOnClick (the row layout's android:onClick).
 */
public class MyEventTableAdapter extends ArrayAdapter<MyEventObject> {

	private LayoutInflater mInflater;
	private ArrayList<MyEventObject> myEventList;
	private Global appState;

	public MyEventTableAdapter(Context context, int textViewResourceId, ListType listType, Sort sort, ArrayList<MyEventObject> myEventList, int colCount) {
		super(context, R.layout.my_event_cell, textViewResourceId, myEventList);
		this.myEventList = myEventList;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.appState = (Global) context.getApplicationContext();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = mInflater.inflate(R.layout.my_event_cell, parent, false);

		MyEventObject myEventObject = myEventList.get(position);

		TextView text = (TextView) row.findViewById(R.id.text);
		text.setText(getTitle(myEventObject));

		// The row's android:onClick calls cellOnClick of the activity the adapter was built with.
		row.setTag(R.string.cancel, position);

		return row;
	}

	/**
	 * The same default titles as MyEventListView uses when it opens a row.
	 */
	private String getTitle(MyEventObject d) {
		String title = d.getTitle();
		if (title.length() == 0) {
			if (d.getController().equals("myschedule"))
				title = appState.getString(R.string.my_program);
			else if (d.getController().equals("favorized_exhibitors"))
				title = appState.getString(R.string.my_exhibitors);
			else if (d.getController().equals("favorized_abstracts"))
				title = appState.getString(R.string.my_abstracts);
			else if (d.getController().equals("favorized_authors"))
				title = appState.getString(R.string.my_authors);
			else if (d.getController().equals("mynotes"))
				title = appState.getString(R.string.my_notes);
			else if (d.getController().equals("myscanned"))
				title = appState.getString(R.string.my_scans);
		}
		return title;
	}
}
