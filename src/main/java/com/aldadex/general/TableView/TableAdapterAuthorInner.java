/*
 * Binds each PdfObject of pdfList to a row view, reusing recycled rows and caching their child
 * views in a ViewHolder kept as the row's plain tag. On every call getView reads favourites, map
 * rooms, updated ids and the project settings from the Global application object. The attendee
 * counts, by contrast, are fetched once in the constructor. Because rows are reused, each
 * visibility and tag this method uses is set on every bind. Clicks are not handled here; the two
 * listeners passed in read the tags placed on each row.
 */
package com.aldadex.general.TableView;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The event rows (custom_row_view) inside a session, a speaker page or an oral session: title,
 * people, day and time, room, categories, star with counter, see-map button and updated badge, in
 * the list's own order and without section headers.
 *
 * Tags the click handlers read: the row id is its position; the row and the star carry the
 * PdfObject under R.id.program_cell_title; the star and the see-map button carry the position as
 * their plain tag; the star carries 1 (favourite) or 0 under R.string.selected. The star listener
 * goes on the star button and the cell listener on the row.
 */
public class TableAdapterAuthorInner extends ArrayAdapter<PdfObject> {

	private LayoutInflater mInflater;
	/**
	 * The list that getCount and getItem read; setData replaces it without touching the list given
	 * to the ArrayAdapter superclass.
	 */
	private ArrayList<PdfObject> pdfList;
	private Global appState;
	/**
	 * Layout inflated for each new row; textViewResourceId goes only to the superclass.
	 */
	private int resource;
	/**
	 * Attendee counts keyed by event id as a decimal string, fetched once for the current project;
	 * each row reads this same reference.
	 */
	private HashMap<String, Integer> attenders;
	private View.OnClickListener starOnClickListener;
	private View.OnClickListener cellOnClickListener;

	/**
	 * The context's application object must be Global, or the cast below throws a
	 * ClassCastException.
	 */
	public TableAdapterAuthorInner(Context context, int resource, int textViewResourceId, ArrayList<PdfObject> objects,
			View.OnClickListener starOnClickListener, View.OnClickListener cellOnClickListener) {
		super(context, resource, textViewResourceId, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resource = resource;
		this.pdfList = objects;
		this.starOnClickListener = starOnClickListener;
		this.cellOnClickListener = cellOnClickListener;
		appState = (Global) context.getApplicationContext();
		attenders = appState.getUnconferenceMap(appState.getProjectName());
	}

	/**
	 * Only swaps the list; call notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<PdfObject> pdfList) {
		this.pdfList = pdfList;
	}

	/**
	 * Overridden together with getItem so the adapter reports pdfList, including a list swapped in
	 * by setData.
	 */
	@Override
	public int getCount() {
		return pdfList.size();
	}

	@Override
	public PdfObject getItem(int position) {
		return pdfList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a new row is inflated and searched; a recycled convertView already holds its
		// ViewHolder as its plain tag.
		if (convertView == null) {
			convertView = mInflater.inflate(resource, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.author = (TextView) convertView.findViewById(R.id.author_old);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.category = (TextView) convertView.findViewById(R.id.category);
			holder.room = (TextView) convertView.findViewById(R.id.room);
			holder.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
			holder.seeMapButton = (Button) convertView.findViewById(R.id.cell_see_map_button);
			holder.badge = (Button) convertView.findViewById(R.id.cell_badge);
			holder.starButton = (Button) convertView.findViewById(R.id.abstract_cell_star_button);
			holder.starText = (TextView) convertView.findViewById(R.id.abstract_cell_star_text);
			holder.starLayout = (RelativeLayout) convertView.findViewById(R.id.abstract_cell_star_layout);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.moderator_layout);
			holder.colorBar = (LinearLayout) convertView.findViewById(R.id.cell_left_bar_layout);
			holder.categoryAndRoom = (LinearLayout) convertView.findViewById(R.id.categoryAndRoomLinearLayout);
			holder.disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);

			int colorArrow = convertView.getResources().getColor(R.color.disclosure);
			// A multiplier of 0 drops the bitmap's own colour and adds colorArrow, so the arrow's
			// pixels all take the disclosure colour while keeping their alpha.
			LightingColorFilter cfArrow = new LightingColorFilter(0, colorArrow);
			holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
			holder.disclosure.getDrawable().setColorFilter(cfArrow);

			holder.starButton.setPadding(2, 10, 2, 2);
			holder.starText.setPadding(2, 10, 2, 2);

			// The plain tag holds the holder; the keyed tags set further down use other slots, so
			// they do not replace it.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PdfObject object = pdfList.get(position);

		holder.title.setText(object.getTitle());

		holder.author.setText(object.getPeopleToShowInCell());
		// An empty people text also hides the moderator layout, so no blank line is left in the
		// row.
		if (holder.author.getText().length() == 0) {
			holder.author.setVisibility(View.GONE);
			holder.ll.setVisibility(View.GONE);
		} else {
			holder.author.setVisibility(View.VISIBLE);
			holder.ll.setVisibility(View.VISIBLE);
		}

		// This inner list has no section headers or colour bars, so these are hidden on every
		// bind, including in a recycled row that showed them.
		holder.colorBar.setVisibility(View.GONE);
		holder.cellHeader.setVisibility(View.GONE);
		holder.disclosure.setVisibility(View.VISIBLE);

		// A block has no star of its own.
		if (object.getType().equals("BLOCK")) {
			holder.starButton.setVisibility(View.GONE);
			holder.starText.setVisibility(View.GONE);
			holder.starLayout.setVisibility(View.GONE);
		} else {
			holder.starButton.setVisibility(View.VISIBLE);
			holder.starText.setVisibility(View.VISIBLE);
			holder.starLayout.setVisibility(View.VISIBLE);
		}

		holder.time.setText(object.getDayAndTime(getContext()));
		holder.room.setText(object.getRoomName() + " ");

		holder.category.setText(object.getCategoriesLongText());
		if (holder.category.getText().length() == 0)
			holder.category.setVisibility(View.GONE);
		else
			holder.category.setVisibility(View.VISIBLE);

		// "#" stands for no room.
		if (object.getRoomName().equals("#"))
			holder.room.setVisibility(View.GONE);
		else
			holder.room.setVisibility(View.VISIBLE);

		// The shared line is hidden only when both parts are; this test counts categories instead
		// of reading the category text.
		if (object.getCategories().size() == 0 && object.getRoomName().equals("#"))
			holder.categoryAndRoom.setVisibility(View.GONE);
		else
			holder.categoryAndRoom.setVisibility(View.VISIBLE);

		// Tags and listeners the click handlers rely on
		convertView.setId(position);
		// With the event in a keyed tag, the cell listener can read it from the clicked view
		// without the adapter.
		convertView.setTag(R.id.program_cell_title, object);
		convertView.setOnClickListener(cellOnClickListener);

		holder.seeMapButton.setTag(position);
		holder.starButton.setTag(position);
		holder.starButton.setTag(R.id.program_cell_title, object);
		holder.starButton.setOnClickListener(starOnClickListener);

		// The tag of 1 or 0 under R.string.selected matches the star drawn; both are set in each
		// branch because the button is reused.
		if (appState.pdfIsInFavorites(object)) {
			holder.starButton.setBackgroundDrawable(appState.getStarSelected());
			holder.starButton.setTag(R.string.selected, 1);
			holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterSelected));
		} else {
			holder.starButton.setBackgroundDrawable(appState.getStar());
			holder.starButton.setTag(R.string.selected, 0);
			holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterNormal));
		}

		// The see-map button shows only for rooms that are on a map.
		if (appState.getMapRoomIds().contains(object.getRoomId()))
			holder.seeMapButton.setVisibility(View.VISIBLE);
		else
			holder.seeMapButton.setVisibility(View.GONE);

		// The badge needs both the project's setting turned on and this event's id among the
		// updated scheme ids.
		if (appState.getSL(appState.getProjectName()).isUseUpdatedNotification()
				&& appState.getUpdatedSchemeIDs().contains(object.getId()))
			holder.badge.setVisibility(View.VISIBLE);
		else
			holder.badge.setVisibility(View.GONE);

		// Counts show only for events that use a count. For example, if attenders maps "42" to 7,
		// event id 42 shows 7; a missing key shows an empty counter.
		if (object.getUseCount()) {
			if (attenders.get("" + object.getId()) != null)
				holder.starText.setText("" + attenders.get("" + object.getId()));
			else
				holder.starText.setText("");
		} else {
			holder.starText.setText("");
		}

		return convertView;
	}

	/**
	 * Child views are looked up once per inflated row and reused on later binds of the same view.
	 */
	static class ViewHolder {
		TextView title;
		TextView time;
		TextView author;
		TextView category;
		TextView room;
		TextView cellHeader;
		Button badge;
		Button seeMapButton;
		ImageView disclosure;
		Button starButton;
		TextView starText;
		RelativeLayout starLayout;
		LinearLayout categoryAndRoom;
		LinearLayout ll;
		LinearLayout colorBar;
	}
}
