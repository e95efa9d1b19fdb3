/*
 * Supplies exhibitor rows to a list or grid and acts as a section indexer for fast scrolling. The
 * constructor stores the exhibitor list and calls updateSectionList, which groups consecutive
 * exhibitors by a sort key into parallel section-label and start-position arrays. getView reads
 * those arrays to show headers above the first row of later sections in single-column mode. In
 * multi-column mode it inflates a wider card layout with no headers. The inner DrawableManager and
 * MyAsyncTask load logo drawables off the UI thread and post them back to an ImageView.
 */
package com.aldadex.general.exhibitorTableView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExhibitorTableAdapter extends ArrayAdapter<ExhibitorObject> implements
		SectionIndexer {

	/**
	 * Section labels; entry k pairs with sectionPos[k], the list index where that section starts.
	 */
	private String[] sections;
	/**
	 * Start indexes in ascending order, because updateSectionList adds them as it walks the list
	 * forward; getView's binary search relies on that order.
	 */
	private int[] sectionPos;

	private DrawableManager dm;

	/**
	 * Column count; 1 or less selects the single-row layout with headers, anything larger selects
	 * the card layout.
	 */
	private int colCount;

	private Global appState;
	private SettingsList sl;

	// Define sort for building header
	private Sort currentSort;

	private ArrayList<ExhibitorObject> exhList;
	/**
	 * Maps each section key to the index where it was last opened, so a key that reappears later
	 * overwrites the earlier index.
	 */
	private HashMap<String, Integer> azIndexer;

	private ListType listType;
	private LayoutInflater mInflater;

	public ExhibitorTableAdapter(Context context, int resource,
			int textViewResourceId, List<ExhibitorObject> objects, Sort sort,
			ListType listType, int colCount) {
		super(context, resource, textViewResourceId, objects);

		this.listType = listType;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The cast requires the caller to pass an ArrayList; any other List type throws
		// ClassCastException here.
		this.exhList = (ArrayList<ExhibitorObject>) objects;

		this.currentSort = sort;
		this.colCount = colCount;

		appState = (Global) context.getApplicationContext();
		sl = appState.getSL();

		this.dm = new DrawableManager();
		// Builds the section arrays before the first getView call, which reads sectionPos and
		// sections.
		updateSectionList(sort);
	}

	/**
	 * Sponsors sort under a star key whatever their title. Other exhibitors use the first
	 * character of their title, for example "Beta Labs" gives "B". Room sort uses the whole room
	 * string. An empty title or room, or any other sort, gives the empty key.
	 */
	private String getKeyBySort(Sort sort, ExhibitorObject exhibitor) {
		String key = "";
		switch (sort) {
		case TITLE:
			if (exhibitor.isSponsor()) {
				key = "\u2605";
			} else {
				if (exhibitor.getTitle().length() != 0) {
					key = exhibitor.getTitle().substring(0, 1);
				}
			}
			break;
		case ROOM:
			if (exhibitor.getRoom().length() != 0) {
				key = exhibitor.getRoom();
			}
			break;
		default:
			break;
		}
		return key;
	}

	/**
	 * Opens a new section each time the key differs from the key of the previous row. With
	 * non-sponsor titles "Alpha", "Apex", "Beta" this gives sections ["A", "B"] and sectionPos [0,
	 * 2]. Because previousKey starts empty, leading rows with an empty key open no section. A key
	 * that comes back after a different one opens a second section with the same label.
	 */
	public void updateSectionList(Sort sort) {
		azIndexer = new HashMap<String, Integer>();

		currentSort = sort;

		ArrayList<String> sections = new ArrayList<String>();
		ArrayList<Integer> sectionPos = new ArrayList<Integer>();
		String previousKey = "";

		for (int i = 0; i < exhList.size(); i++) {
			ExhibitorObject exhibitor = exhList.get(i);
			String key = getKeyBySort(sort, exhibitor);

			if (!key.equals(previousKey)) {
				azIndexer.put(key, i);
				sections.add(key);
				sectionPos.add(i);
				previousKey = key;
			}
		}

		// Copies the working lists into plain arrays, replacing the previous arrays so indexing
		// and headers follow the new sort.
		this.sections = new String[sections.size()];
		for (int i = 0; i < sections.size(); i++) {
			this.sections[i] = sections.get(i);
		}
		this.sectionPos = new int[sectionPos.size()];
		for (int i = 0; i < sectionPos.size(); i++) {
			this.sectionPos[i] = sectionPos.get(i);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Multi-column rows return type 1 and single-column rows return type 0, so the list only
		// hands back a recycled view of the same layout as the one being drawn.
		int type = 1;
		if (colCount <= 1) {
			type = 0;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		// Falls back to the search type held by the application, and keeps it for later calls.
		if (listType == null) {
			listType = appState.getSearchType();
		}

		// For any other list type the passed view is returned unchanged.
		if (listType == ListType.EXHIBITORS
				|| listType == ListType.EXHIBITORS_FAVORITES) {
			if (colCount > 1) {
				ExhibitorsViewHolder viewHolder = null;

				if (rowView == null) {

					// get the LayoutInflator for inflating the XML layout file
					// we pass the XML layout file, and the place holder for
					// that layout...
					// we pass the parent as we just need to inflate the layout,
					// not assign an adapter
					rowView = mInflater.inflate(R.layout.exhibitor_cell_waterfall,
							parent, false);

					viewHolder = new ExhibitorsViewHolder();

					viewHolder.title = (TextView) rowView
							.findViewById(R.id.exhibitor);
					viewHolder.room = (TextView) rowView
							.findViewById(R.id.exhibitor_cell_map_text);
					viewHolder.badge = (TextView) rowView
							.findViewById(R.id.exhibitor_cell_badge);
					viewHolder.quizButton = (Button) rowView
							.findViewById(R.id.exhibitor_cell_quiz_button);
					viewHolder.exhibitorLogo = (ImageView) rowView
							.findViewById(R.id.exhibitor_cell_photo);
					viewHolder.roomLayout = (RelativeLayout) rowView
							.findViewById(R.id.exhibitor_cell_map_layout);
					viewHolder.starButton = (ImageView) rowView
							.findViewById(R.id.exhibitor_cell_star_button);
					viewHolder.disclosure = (ImageView) rowView
							.findViewById(R.id.disclosure_arrow);
					viewHolder.ll = (LinearLayout) rowView
							.findViewById(R.id.exhibitor_cell_layout);

					// Fixes the card logo at 200 by 100 dip. Setting min and max to the same value
					// keeps every card's logo box the same size.
					int logoHeight = appState.getDip(100);
					int logoWidth = appState.getDip(200);

					viewHolder.exhibitorLogo.setAdjustViewBounds(true);
					viewHolder.exhibitorLogo.setMaxHeight(logoHeight);
					viewHolder.exhibitorLogo.setMinimumHeight(logoHeight);
					viewHolder.exhibitorLogo.setMaxWidth(logoWidth);
					viewHolder.exhibitorLogo.setMinimumWidth(logoWidth);

					// store the holder with the view.
					rowView.setTag(viewHolder);
				} else {
					viewHolder = (ExhibitorsViewHolder) rowView
							.getTag();
				}

				// These locals shadow the fields; the settings are fetched again for the current
				// project name.
				Global appState = this.appState;
				SettingsList sl = appState
						.getSL(appState.getProjectName());
				ExhibitorObject exhibitor = exhList.get(position);

				// Passes width 200 and height 100 dip, matching the bounds set when the card was
				// inflated.
				ImageHelper.setImageToViewWithHideIfNotFound(
						exhibitor.getMiniLogo(),
						exhibitor.getLogo(), viewHolder.exhibitorLogo,
						appState.getDip(200), appState.getDip(100),
						appState);

				viewHolder.title.setText(exhibitor.getTitle());
				// Row position tags let shared click handlers find the exhibitor behind a tapped
				// room or quiz control.
				viewHolder.roomLayout.setTag(position);
				viewHolder.quizButton.setTag(position);

				viewHolder.starButton.setTag(position);

				if (exhibitor.getRoom().length() > 0) {
					viewHolder.roomLayout.setVisibility(View.VISIBLE);
					viewHolder.room.setText(exhibitor.getRoom());

					// underline rooms shown on the map
					if (appState.getMapRoomIds().contains(exhibitor.getRoomId())) {
						// OR sets the underline bit. The else branch clears it with AND NOT,
						// because a recycled view may still carry the underline from the row it
						// showed before.
						viewHolder.room.setPaintFlags(viewHolder.room
								.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					} else {
						viewHolder.room.setPaintFlags(viewHolder.room
								.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
					}
				} else {
					viewHolder.roomLayout.setVisibility(View.GONE);
				}

				if (appState.exhibitorIsInFavorites(exhibitor)) {
					Drawable star = appState.getStarSelected();
					viewHolder.starButton.setImageDrawable(star);
				} else {
					Drawable star = appState.getStar();
					viewHolder.starButton.setImageDrawable(star);
				}

				if (sl.isUseExhibitorQuiz()
						&& appState.getExhibitorQuizCompanyIds().contains(
								exhibitor.getId())) {
					viewHolder.quizButton.setVisibility(View.VISIBLE);
				} else {
					viewHolder.quizButton.setVisibility(View.GONE);
				}

				// The badge shows when the exhibitor's id is in either updated-id collection, and
				// only while update notifications are enabled.
				if (sl.isUseUpdatedNotification()) {
					if (appState.getUpdatedExhibitorIDs().contains(
							exhibitor.getId())
							|| appState.getUpdatedExhibitorIDsWithLogo()
									.contains(exhibitor.getId())) {
						viewHolder.badge.setVisibility(View.VISIBLE);
					} else {
						viewHolder.badge.setVisibility(View.GONE);
					}
				} else {
					viewHolder.badge.setVisibility(View.GONE);
				}

				// Replaces the position tag set earlier, so anything reading the star's tag
				// receives the ExhibitorObject itself.
				viewHolder.starButton.setTag(exhibitor);
				if (sl.isUseHideExhibitorStars()) {
					viewHolder.starButton.setVisibility(View.GONE);
				} else {
					viewHolder.starButton.setVisibility(View.VISIBLE);
				}

				// The row's view id is set to its position.
				rowView.setId(position);
			} else {
				ExhibitorsViewHolder viewHolder = null;

				if (rowView == null) {

					// get the LayoutInflator for inflating the XML layout file
					// we pass the XML layout file, and the place holder for
					// that layout...
					// we pass the parent as we just need to inflate the layout,
					// not assign an adapter
					rowView = mInflater.inflate(R.layout.exhibitor_cell, parent,
							false);

					viewHolder = new ExhibitorsViewHolder();

					viewHolder.title = (TextView) rowView
							.findViewById(R.id.title);
					viewHolder.category = (TextView) rowView
							.findViewById(R.id.category);
					viewHolder.room = (TextView) rowView
							.findViewById(R.id.cell_map_text);
					viewHolder.cellHeader = (TextView) rowView
							.findViewById(R.id.cell_header);
					viewHolder.cellHeaderLayout = (LinearLayout) rowView
							.findViewById(R.id.form_scroll_header_layout);
					viewHolder.badge = (TextView) rowView
							.findViewById(R.id.cell_badge);
					viewHolder.quizButton = (Button) rowView
							.findViewById(R.id.cell_quiz_button);
					viewHolder.exhibitorLogo = (ImageView) rowView
							.findViewById(R.id.exhibitor_logo);
					viewHolder.roomLayout = (RelativeLayout) rowView
							.findViewById(R.id.cell_map_layout);
					viewHolder.starButton = (ImageView) rowView
							.findViewById(R.id.cell_star_button);
					viewHolder.disclosure = (ImageView) rowView
							.findViewById(R.id.disclosure_arrow);
					viewHolder.ll = (LinearLayout) rowView
							.findViewById(R.id.exhibitor_cell_layout);

					// Single-column logos are fixed at 100 by 70 dip, smaller than the card
					// layout.
					int logoHeight = appState.getDip(70);
					int logoWidth = appState.getDip(100);

					viewHolder.exhibitorLogo.setAdjustViewBounds(true);
					viewHolder.exhibitorLogo.setMaxHeight(logoHeight);
					viewHolder.exhibitorLogo.setMinimumHeight(logoHeight);
					viewHolder.exhibitorLogo.setMaxWidth(logoWidth);
					viewHolder.exhibitorLogo.setMinimumWidth(logoWidth);

					// Header colours come from settings and are applied only once, at inflation;
					// recycled rows keep them.
					viewHolder.cellHeaderLayout.setBackgroundColor(sl.colorTableHeaderBack);
	                viewHolder.cellHeader.setBackgroundColor(sl.colorTableHeaderBack);
	                viewHolder.cellHeader.setTextColor(sl.colorTableHeaderFront);

					// store the holder with the view.
					rowView.setTag(viewHolder);
				} else {
					viewHolder = (ExhibitorsViewHolder) rowView
							.getTag();
				}

				// Takes the application from the row's context rather than the field; settings are
				// again fetched by project name.
				Global appState = (Global) rowView.getContext()
						.getApplicationContext();
				ExhibitorObject exhibitor = exhList.get(position);
				SettingsList sl = appState
						.getSL(appState.getProjectName());

				// A null bitmap hides the logo view entirely, so the text shifts into its space.
				Bitmap bitmap = ImageHelper.loadImage(
						exhibitor.getMiniLogo(), exhibitor.getLogo(),
						appState.getDip(100), appState.getDip(70), appState);

				if (bitmap != null) {
					viewHolder.exhibitorLogo.setVisibility(View.VISIBLE);
					viewHolder.exhibitorLogo.setImageBitmap(bitmap);
				} else {
					viewHolder.exhibitorLogo.setVisibility(View.GONE);
				}

				viewHolder.title.setText(exhibitor.getTitle());
				viewHolder.category.setText(exhibitor.getCategory());
				viewHolder.roomLayout.setTag(position);
				viewHolder.quizButton.setTag(position);

				if (exhibitor.getRoom().length() > 0) {
					viewHolder.roomLayout.setVisibility(View.VISIBLE);
					viewHolder.room.setText(exhibitor.getRoom());

					// underline rooms shown on the map
					if (appState.getMapRoomIds().contains(exhibitor.getRoomId())) {
						viewHolder.room.setPaintFlags(viewHolder.room
								.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					} else {
						viewHolder.room.setPaintFlags(viewHolder.room
								.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
					}
				} else {
					viewHolder.roomLayout.setVisibility(View.GONE);
				}

				if (appState.exhibitorIsInFavorites(exhibitor)) {
					Drawable star = appState.getStarSelected();
					viewHolder.starButton.setImageDrawable(star);
				} else {
					Drawable star = appState.getStar();
					viewHolder.starButton.setImageDrawable(star);
				}

				if (appState.getSL(appState.getProjectName())
						.isUseExhibitorQuiz()
						&& appState.getExhibitorQuizCompanyIds().contains(
								exhibitor.getId())) {
					viewHolder.quizButton.setVisibility(View.VISIBLE);
				} else {
					viewHolder.quizButton.setVisibility(View.GONE);
				}

				if (appState.getSL(appState.getProjectName())
						.isUseUpdatedNotification()) {
					if (appState.getUpdatedExhibitorIDs().contains(
							exhibitor.getId())
							|| appState.getUpdatedExhibitorIDsWithLogo()
									.contains(exhibitor.getId())) {
						viewHolder.badge.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE, unlike GONE in the card layout, keeps the badge's space so
						// row text stays aligned.
						viewHolder.badge.setVisibility(View.INVISIBLE);
					}
				} else {
					viewHolder.badge.setVisibility(View.INVISIBLE);
				}

				viewHolder.starButton.setTag(exhibitor);
				if (sl.isUseHideExhibitorStars()) {
					viewHolder.starButton.setVisibility(View.GONE);
				} else {
					viewHolder.starButton.setVisibility(View.VISIBLE);
				}

				rowView.setId(position);

				// binarySearch returns the index of position in sectionPos, or a negative value if
				// position is not a section start. With sectionPos [0, 4, 9], position 4 gives 1
				// and shows sections[1]. Position 5 gives a negative value and hides the header.
				// Position 0 gives 0, which also falls in the else branch.
				int index = Arrays.binarySearch(sectionPos, position);
				if (index > 0) {
					viewHolder.cellHeaderLayout.setVisibility(View.VISIBLE);
					viewHolder.cellHeader.setVisibility(View.VISIBLE);
					// In room sort the header prints the row's room, which is the same string
					// getKeyBySort used as the section key.
					if (currentSort == Sort.ROOM) {
						viewHolder.cellHeader.setText(" " + exhibitor.getRoom());
					} else {
						viewHolder.cellHeader.setText(" " + sections[index]);
					}
				} else {
					viewHolder.cellHeader.setVisibility(View.GONE);
					viewHolder.cellHeaderLayout.setVisibility(View.GONE);
				}
			}
		}

		return rowView;
	}

	@Override
	public int getCount() {
		// Counts exhList, not ArrayAdapter's own list, so a list set through setData determines
		// the row count.
		return exhList.size();
	}

	/**
	 * View holder
	 */
	static class ExhibitorsViewHolder {
		TextView title;
		TextView category;
		TextView room;
		TextView cellHeader;
		LinearLayout cellHeaderLayout;
		TextView badge;
		Button quizButton;
		ImageView exhibitorLogo;
		RelativeLayout roomLayout;
		ImageView starButton;
		ImageView disclosure;
		LinearLayout ll;
	}

	/**
	 * A section index past the end returns position 1, not an index into sectionPos.
	 */
	public int getPositionForSection(int section) {
		if (section >= sections.length)
			return 1;
		return sectionPos[section];
	}

	/**
	 * Scans for the section whose range [sectionPos[k], sectionPos[k+1]) holds the position. With
	 * sectionPos [0, 3, 7], position 5 gives 1. The loop stops at the last section, so position 20
	 * gives 2, and a position before the first start also ends on the last section. An empty
	 * sectionPos gives 0.
	 */
	public int getSectionForPosition(int position) {
		int index = 0;
		while (index < sectionPos.length - 1 && !(position >= sectionPos[index]
				&& position < sectionPos[index + 1])) {
			index++;
		}
		return index;
	}

	public Object[] getSections() {
		// Returns the adapter's own array, so changes made by a caller change the labels the
		// adapter reads.
		return sections;
	}

	public int[] getSectionPos() {
		return sectionPos;
	}

	public void authorViewOnClick(Object object) {
	}

	/**
	 * Only swaps the backing list. The section arrays are not rebuilt, so updateSectionList must
	 * run afterwards for headers and indexing to match the new rows.
	 */
	public void setData(ArrayList<ExhibitorObject> list) {
		exhList = list;
	}

	/**
	 * Changing the count switches which layout and view type getView uses on the next pass.
	 */
	public void setColumnCount(int count) {
		colCount = count;
	}

	public class DrawableManager {
		/**
		 * Synchronized because the worker thread in fetchDrawableOnThread writes to it while the
		 * UI thread reads it.
		 */
		private final Map<String, Drawable> drawableMap;
		private final Map<Integer, Drawable> drawableIntMap;

		public DrawableManager() {
			drawableMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
			drawableIntMap = new HashMap<Integer, Drawable>();
		}

		/**
		 * Keys by mini logo, or by full logo when the mini logo is empty. A cached drawable is
		 * returned if present. Otherwise the bitmap is scaled against the screen with factors 0.25
		 * and 0.1 and wrapped in a new drawable, which is returned without being stored in the
		 * map.
		 */
		public Drawable fetchDrawable(ExhibitorObject exh) {
			String key = (exh.getMiniLogo().length() == 0) ? exh.getLogo()
					: exh.getMiniLogo();
			if (drawableMap.containsKey(key)) {
				return drawableMap.get(key);
			}

			Bitmap bitmap = appState.bitmapWithKeptRatioAndSizeOfScreen(
					appState.getExhibitorOuterBitmapFromExhibitor(exh, false, appState.getProjectName()),
					0.25f, 0.1f);
			Drawable drawable = new BitmapDrawable(getContext()
					.getResources(), bitmap);

			return drawable;
		}

		public void fetchDrawableOnThread(final ExhibitorObject exh,
				final ImageView imageView) {
			String key = (exh.getMiniLogo().length() == 0) ? exh.getLogo()
					: exh.getMiniLogo();

			if (drawableMap.containsKey(key)) {
				imageView.setImageDrawable(drawableMap.get(key));

			}

			// Handler() binds to the looper of the calling thread, so this method must be called
			// from the UI thread for the drawable to be set there.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					imageView.setImageDrawable((Drawable) message.obj);
				}
			};

			Thread thread = new Thread() {
				@Override
				public void run() {
					// The placeholder is posted before the real logo, so the logo message arrives
					// later and wins. On the run that first builds the placeholder, it is cached
					// but not posted.
					if (drawableMap.containsKey("empty.png")) {
						handler.sendMessage(handler.obtainMessage(1, drawableMap.get("empty.png")));
					} else {
						Bitmap bitmap = appState.bitmapWithKeptRatioAndSizeOfScreen(
								R.drawable.empty, 0.25f, 0.1f);
						Drawable d = new BitmapDrawable(getContext()
								.getResources(), bitmap);
						drawableMap.put("empty.png", d);
					}

					// fetchDrawable runs on the worker thread, and its result is handed back to
					// the UI thread through the handler's message queue.
					Drawable drawable = fetchDrawable(exh);
					Message message = handler.obtainMessage(1, drawable);
					handler.sendMessage(message);
				}
			};

			thread.start();
		}
	}

	/**
	 * Decodes an image file in the background; args[0] is the file path and args[1] is the target
	 * ImageView.
	 */
	static class MyAsyncTask extends AsyncTask<Object, Object, Long> {
		@Override
		public Long doInBackground(Object... args) {
			String fileName = (String) args[0];
			ImageView imageView = (ImageView) args[1];
			// decodeFile returns null if the file is missing or cannot be decoded, and the
			// drawable then stays null.
			Bitmap bitmap = BitmapFactory.decodeFile(fileName);

			Drawable drawable = null;
			if (bitmap != null) {
				drawable = new BitmapDrawable(imageView.getResources(), bitmap);
			}
			// publishProgress moves the drawable to onProgressUpdate on the UI thread, where a
			// null drawable clears the view's image.
			publishProgress(imageView, drawable);

			// TODO: value isn't really used here. Also, how to know when
			// done if executing several?
			return 1L;
		}

		@Override
		protected void onPreExecute() {
		};

		@Override
		protected void onProgressUpdate(Object... args) {
			// Arguments arrive in the same order publishProgress sent them: view first, drawable
			// second.
			ImageView imageView = (ImageView) args[0];
			Drawable drawable = (Drawable) args[1];

			imageView.setImageDrawable(drawable);
		}

		protected void onPostExecute() {
		};

		@Override
		protected void onCancelled() {
		};
	}
}
