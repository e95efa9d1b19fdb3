/*
 * Shows a list of programme items in a ListView and picks one of three sources from the fragment
 * arguments: a single day (optionally limited to one room), a free-text search across all days, or
 * the favourites for a day. Day lists can be narrowed by selected categories. The list is then
 * sorted, and sortProgram records in sectionsPos the rows where a section header starts. The inner
 * adapter reads mList, sectionsPos, mSearchString and mFiltersSelected, so sortProgram has to run
 * before rows are drawn. Scrolling to a time is computed first and carried out only after the
 * first layout pass.
 */
package com.aldadex.general.scheduleView.program;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.DayTimeComparator;
import com.aldadex.general.Comparators.RoomComparator;
import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.joda.time.DateTime;

public class ProgramListFragment extends Fragment {

	private View mView;
	private ListType listType;
	private ArrayList<PdfObject> mList;
	private ProgramTableAdapter mAdapter;
	private ListView mListView;
	private int mDay;
	private String mSearchString, mFilterRoomId;
	private Global appState;
	private HashMap<Integer, String> sectionsPos;
	private Sort mCurrSort;
	/**
	 * -1 means no pending scroll; scrollToCurrentTime sets it and the layout listener uses it once
	 * and resets it.
	 */
	private int mScrollToPosition = -1;
	private HashSet<Integer> mFiltersSelected;
	private DateTime mScrollToTime;

	public static final String DAY = "DAY";
	public static final String SCROLL_TO = "SCROLL_TO";
	public static final String SORT = "CURRENT_SORT";
	public static final String SEARCH_STRING = "SEARCH_STRING";


	private final String TAG = "ProgramListFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = inflater.inflate(R.layout.program_list_view, container, false);

		appState = (Global) getActivity().getApplicationContext();

		Bundle bundle = getArguments();
		// If the arguments carry no DAY, mDay keeps its default of 0.
		if (bundle != null && bundle.containsKey(DAY))
			mDay = (Integer) bundle.get(DAY);
		if (bundle != null && bundle.containsKey("filter_room_id"))
			mFilterRoomId = bundle.getString("filter_room_id", "");
		if (bundle != null && bundle.containsKey(SEARCH_STRING))
			mSearchString = (String) bundle.get(SEARCH_STRING);

		if (bundle != null && bundle.containsKey("listType"))
			listType = (ListType) bundle.get("listType");

		LogHelper.debug(TAG, "onCreateView() sort: " + bundle.get(SORT) + ", mCurrSort: " + mCurrSort + ", mSearchString: " + mSearchString);
		// Don't want to lose sort between fragments
		if (mCurrSort == null) {
			// mCurrSort is an instance field, so a sort chosen earlier survives when the view is
			// recreated. A search forces DAY_TIME because its results span several days; otherwise
			// the sort passed in the arguments is used, and TIME is the default.
			if (mSearchString != null)
				mCurrSort = Sort.DAY_TIME;
			else if (bundle != null && bundle.containsKey(SORT))
				mCurrSort = (Sort) bundle.get(SORT);
			else
				mCurrSort = Sort.TIME;
		}
		mFiltersSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());
		// Listner for after the cell is clicked
		View.OnClickListener listnerCell = new View.OnClickListener() {
			public void onClick(View v) {
				// The row's PdfObject is stored under the program_cell_title id key as a view tag
				// in getView, and both listeners read it back from there.
				PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
				appState.removeUpdatedFromSchedule(pdf.getId());
				Intent myIntent = new Intent(getActivity(), AbstractSlideView.class);
				// Passing the object as an intent extra requires PdfObject to be Parcelable or
				// Serializable.
				myIntent.putExtra("pdf", pdf);
				startActivity(myIntent);
				appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdf.getTitle());
			}
		};

		// Listner for the star
		View.OnClickListener listnerStar = new View.OnClickListener() {
			public void onClick(View v) {
				PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
				appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
				// Redraws the rows so the star drawable matches the new favourite state.
				mAdapter.notifyDataSetChanged();
			}
		};
		mList = new ArrayList<PdfObject>();

		// Create list of pdfs to show
		if (listType == ListType.SCHEDULE_FAVORITES) {
			// For day view in favorite
			for (PdfObject obj : appState.getFavoritesList()) {
				// Only favourites scheduled on this fragment's day are considered.
				if (obj.getSchemeDetail() == mDay) {
					// Add pdfs if it is favorite and has approved status
					// Add block events only if the content is missing(no concepts) in favorites list
					if (obj.isSchemeApproved() || (obj.getBlockId() != -1 && !blockEventisInFavorites(obj.getBlockId()))) {
						mList.add(obj);
					}
				}
			}
		} else {
			for (PdfObject pdf : appState.getSchemeList(appState.getProjectName())) {
				if (mSearchString != null) {
					// A search ignores day and approval and matches case-insensitively on title,
					// authors and moderators, or eInfo; for example "smith" matches a title
					// containing "Smith".
					if (pdf.getTitle().toLowerCase().contains(mSearchString.toLowerCase()) ||
							pdf.getAuthorsAndCoAuthorsAndModerators().toLowerCase().contains(mSearchString.toLowerCase()) ||
							pdf.geteInfo().toLowerCase().contains(mSearchString.toLowerCase())) {
						mList.add(pdf);
					}
					// For day view in Program
				} else if (pdf.getSchemeDetail() == mDay && pdf.isSchemeApproved()) {
					// For day view in Discover with filter room
					if (mFilterRoomId != null && mFilterRoomId.length() > 0) {
						// The room filter is an exact match on the room id string; an empty id
						// means no room filter.
						if (pdf.getRoomId().equals(mFilterRoomId))
							mList.add(pdf);
						// For day view in Discover or Program
					} else {
						mList.add(pdf);
					}
				}
			}
		}

		// Category filtering applies only to day lists that are neither a search nor favourites,
		// and only when the project settings enable the filter.
		if (mSearchString == null && appState.getSL(appState.getProjectName()).isUseFilter() && listType != ListType.SCHEDULE_FAVORITES) {
			filterProgram(mList);
		}
		// Sorting before the adapter is created fills sectionsPos, which getView reads for every
		// row.
		sortProgram(mCurrSort);

		if (mSearchString != null && mList.size() == 0)
			Toast.makeText(getContext(), R.string.no_hits, Toast.LENGTH_LONG).show();

		mListView = (ListView) mView.findViewById(R.id.program_list_view_list);
		mAdapter = new ProgramTableAdapter(getActivity(), R.layout.program_cell, mList, listnerCell, listnerStar);
		mListView.setAdapter(mAdapter);

		if (bundle != null && bundle.containsKey(SCROLL_TO)) {
			mScrollToTime = (DateTime) bundle.get(SCROLL_TO);
			// Only records the target row, because row heights are unknown until the list has been
			// laid out.
			scrollToCurrentTime(mScrollToTime);
		}

		// On drawing done scroll to current position
		// Needed because the height of the cells are not defined until this happens
		ViewTreeObserver vto = mListView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The pending scroll runs once and is then cleared. The smooth scroll is limited
				// to Honeycomb and later; on older versions the position is just discarded.
				if (mScrollToPosition >= 0) {

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			            mListView.smoothScrollToPositionFromTop(mScrollToPosition, 0, 500);
			        } 

					mScrollToPosition = -1;

				}
				ViewTreeObserver obs = mListView.getViewTreeObserver();
				// Removing the listener means it reacts to the first global layout only.
				obs.removeGlobalOnLayoutListener(this);

			}
		});

		return mView;

	}

	/**
	 * Checks whether any favourite has this id, using a linear scan of the favourites list.
	 */
	private boolean blockEventisInFavorites(int id) {
		for (PdfObject pdf : appState.getFavoritesList()) {
			if (pdf.getId() == id)
				return true;
		}

		return false;
	}

	public void filterProgram(ArrayList<PdfObject> list) {
		ArrayList<PdfObject> newList = new ArrayList<PdfObject>();
		// Reloads the selected category ids, so a change in selection takes effect when this is
		// called again.
		mFiltersSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());
		for (PdfObject pdf : list) {
			// Add matching pdfs
			if (pdf.getSchemeDetail() == mDay && pdf.isSchemeApproved() && pdfToFilter(mFiltersSelected, pdf)) {
				newList.add(pdf);
			}
		}
		// mList now points to a new list while the adapter still holds the old one, so setData is
		// needed before notifying.
		mList = newList;
		sortProgram(mCurrSort);
		if (mAdapter != null) {
			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Picks the first row whose start hour is at or after the given time's hour, and minutes are
	 * ignored, so the list must already be in time order. For example, at 14:30 with rows starting
	 * at 9, 13, 14 and 16, row 2 is chosen. If no row matches, the pending position is left
	 * unchanged.
	 */
	public void scrollToCurrentTime(DateTime time) {
		for (int i = 0; i < mList.size(); ++i) {
			PdfObject pdf = mList.get(i);
			if (time.getHourOfDay() <= pdf.getStartHour()) {
				LogHelper.debug(TAG, "----- scrollToPos: " + i);
				mScrollToPosition = i;
				break;
			}
		}
	}

	/**
	 * An item passes if it has no categories, has any category with a negative id, or has any
	 * category id in the selected set. Categories {3, 7} with selection {7} pass; with selection
	 * {5} they do not.
	 */
	private boolean pdfToFilter(HashSet<Integer> categoriesRestrainedList, PdfObject pdf) {
		ArrayList<Category> categories = pdf.getCategories();
		if (categories.size() == 0) {
			return true;
		}
		for (int j = 0; j < categories.size(); j++) {
			Category c = categories.get(j);
			int catId = c.getId();

			if (catId < 0 || categoriesRestrainedList.contains(catId)) {
				return true;
			}
		}
		return false;
	}

	public void sortProgram(Sort sort) {

		SettingsList sl = appState.getSL();
		// The host activity must be a ProgramListView or this cast throws; it can be null when the
		// fragment is detached.
		ProgramListView plv = ((ProgramListView) getActivity());

		LogHelper.debug(TAG, "sortProgram, plv: " + plv + ", sort: " + sort);

		// For slide view to keep it's sort
		if (plv != null)
			plv.setCurrentSort(sort);

		mCurrSort = sort;

		// Rebuilt on every sort: it maps a row index to the header text for the rows where the
		// section key changes.
		sectionsPos = new HashMap<Integer, String>();

		switch (sort) {
		case TIME:
			Collections.sort(mList, new TimeComparator());
			break;
		case DAY_TIME:
			Collections.sort(mList, new DayTimeComparator());
			break;
		case ROOM:
			Collections.sort(mList, new RoomComparator());
			break;
		default:
			break;
		}

		// prev starts as a literal unlikely to equal any real key, so row 0 gets a header.
		String prev = "98gkmn23ndpodsnwert234dsf23nsdfm,nioulj";
		for (int i = 0; i < mList.size(); i++) {

			PdfObject pdf = mList.get(i);
			String key = "";
			switch (sort) {
			case TIME:
				if (sl.isUseUSTimeSettings()) {
					key = DateHelper.convertToUSTimeFormat(pdf.getStartHour(), pdf.getStartMinute());
				} else {
					// Non-US times are zero-padded as hour.minute: 9:05 gives "09.05" and 14:30
					// gives "14.30".
					if (pdf.getStartHour() <= 9) {
						key = "0" + pdf.getStartHour() + ".";
					} else {
						key = pdf.getStartHour() + ".";
					}
					if (pdf.getStartMinute() <= 9) {
						key += "0" + pdf.getStartMinute();
					} else {
						key += pdf.getStartMinute();
					}
				}
				break;
			case ROOM:
				key = pdf.getRoomName();
				break;
			// For DAY_TIME and any other sort the key stays empty, so only row 0 gets a header
			// entry, with empty text.
			default:
				break;
			}

			// A header is recorded only where the key changes: keys 09.00, 09.00, 10.30 give
			// headers at rows 0 and 2.
			if (!key.equals(prev)) {
				sectionsPos.put(i, key);
			}

			prev = key;
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * The items are kept in this class's own PdfObject list, and getCount and getView override the
	 * superclass, so row count and content come from mList rather than ArrayAdapter's storage.
	 */
	public class ProgramTableAdapter extends ArrayAdapter<HomeButton> {
		private ArrayList<PdfObject> mList;
		private ArrayList<String> mDays;
		private LayoutInflater mInflater;
		private View.OnClickListener mCellOnClick;
		private View.OnClickListener mStarOnClick;

		class ViewHolder {
			TextView title;
			TextView subTitle;
			TextView header;
			RelativeLayout headerHolder;
			ImageView star;
			ImageView disclosure;
			RelativeLayout colorLayout;

		}

		public ProgramTableAdapter(Context context, int textViewResourceId, ArrayList<PdfObject> list, View.OnClickListener onClick,
				View.OnClickListener starOnClick) {
			super(context, textViewResourceId);
			mList = list;
			mCellOnClick = onClick;
			mStarOnClick = starOnClick;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// This assigns the outer fragment's appState field, not a field of the adapter.
			appState = (Global) context.getApplicationContext();
			// Day names are indexed by an item's getSchemeDetail value, for use in search
			// subtitles.
			mDays = DateHelper.getDayStringsToSchedule();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		public void setData(ArrayList<PdfObject> list) {
			mList = list;
		}

		// This function is called once for each cell
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int sdk = android.os.Build.VERSION.SDK_INT;
			SettingsList sl = appState.getSL();

			ViewHolder holder;
			// Child views are looked up once per inflated cell and cached in a ViewHolder on the
			// view's tag. Header colours are set only here because they are the same for every
			// row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.program_cell, parent, false);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.program_cell_title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.program_cell_sub_title);
				holder.header = (TextView) convertView.findViewById(R.id.program_cell_header_text);
				holder.headerHolder = (RelativeLayout) convertView.findViewById(R.id.program_cell_header_holder);
				holder.star = (ImageView) convertView.findViewById(R.id.program_cell_star);
				holder.disclosure = (ImageView) convertView.findViewById(R.id.program_cell_disclosure_arrow);
				holder.colorLayout = (RelativeLayout) convertView.findViewById(R.id.program_cell_category_color);

				holder.headerHolder.setBackgroundColor(sl.colorTableHeaderBack);
				holder.header.setBackgroundColor(sl.colorTableHeaderBack);
				holder.header.setTextColor(sl.colorTableHeaderFront);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PdfObject pdf = mList.get(position);

			// Set title
			holder.title.setText(pdf.getTitle());

			// Set subtitle
			String time = pdf.getTime();
			if (sl.isUseUSTimeSettings()) {
				time = DateHelper.convertToUSTimeFormat(pdf.getStartHour(), pdf.getStartMinute(), pdf.getEndHour(), pdf.getEndMinute());
			}

			// A room name of "#" means only the time is shown; otherwise the upper-cased room name
			// is appended after a comma.
			String subTitle = pdf.getRoomName().equals("#") ? time : (time + ", " + pdf.getRoomName().toUpperCase());
			// If general search, add day info
			if (mSearchString != null && pdf.getSchemeDetail() >= 0) {
				subTitle = mDays.get(pdf.getSchemeDetail()) + ", " + subTitle;
			}
			holder.subTitle.setText(subTitle);

			// Set the star
			if (appState.pdfIsInFavorites(pdf)) {
				holder.star.setImageDrawable(appState.getStarSelected());
				holder.star.setVisibility(View.VISIBLE);
			} else {
				// If it is a Import project, and use of star import, make
				// button invisible
				holder.star.setImageDrawable(appState.getStar());
				if (sl.isUsePersonalImportStar())
					holder.star.setVisibility(View.INVISIBLE);
			}

			// Sets to view color for first category
			if (sl.isUseCategoryColors()) {
				LogHelper.debug("ProgramListFragment", "CategoryColor()" + pdf.getCategoryFirstIdWithSelected(mFiltersSelected));
				holder.colorLayout.setVisibility(View.VISIBLE);
				LogHelper.debug(TAG, "isUseCategoryColors: true");

				// In highlight mode, an item in a selected category gets that category's colour at
				// full alpha. Otherwise it falls back to its first category's colour at alpha 0.2,
				// which dims it.
				if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
					int currentCatId = 0;
					currentCatId = appState.getSL(appState.getProjectName()).getCategoryColor(
							pdf.getCategoryFirstIdWithSelected(mFiltersSelected));
					if (currentCatId == 0) {
						currentCatId = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstId());
						if (currentCatId != 0) {
							holder.colorLayout.setBackgroundColor(currentCatId);
							if (sdk >= 11) {
								holder.colorLayout.setAlpha((float) 0.2);
							}
						} else {
							holder.colorLayout.setBackgroundColor(currentCatId);
							if (sdk >= 11) {
								holder.colorLayout.setAlpha((float) 0.2);
							}
						}
					} else {
						holder.colorLayout.setBackgroundColor(currentCatId);
						if (sdk >= 11) {
							holder.colorLayout.setAlpha(1);
						}
					}
				} else {
					// Without highlight mode, the colour of the first selected category is drawn
					// at alpha 0.8.
					int color = appState.getSL(appState.getProjectName())
							.getCategoryColor(pdf.getCategoryFirstIdWithSelected(mFiltersSelected));
					LogHelper.debug(TAG, "Color: " + color);
					holder.colorLayout.setBackgroundColor(color);
					if (sdk >= 11) {
						holder.colorLayout.setAlpha(0.8f);
					}
				}
			} else {
				holder.colorLayout.setVisibility(View.GONE);
			}
			// Set the header
			if (mSearchString == null && sectionsPos.keySet().contains(position)) {
				holder.headerHolder.setVisibility(View.VISIBLE);
				holder.header.setText(sectionsPos.get(position));
			} else {
				holder.headerHolder.setVisibility(View.GONE);
			}

			// Set the buttons
			if (!sl.isUsePersonalImportStar()) {
				holder.star.setOnClickListener(mStarOnClick);
			}
			// Tags are reset on every call because recycled views must point at the item of the
			// row they now show.
			holder.star.setTag(R.id.program_cell_title, pdf);
			convertView.setOnClickListener(mCellOnClick);
			convertView.setTag(R.id.program_cell_title, pdf);

			return convertView;
		}
	}

	@Override
	public void onResume() {
		// Refreshes the rows on return, so favourite stars changed in the detail screen are shown.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		super.onResume();
	}

}
