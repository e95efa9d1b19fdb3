/*
 * Shows a conference program as a pager of ProgramListFragment pages, one per program day, or as a
 * single search-result page, inside the sliding-menu activity. onCreate reads the list type, room
 * filter and search query from the intent. It sizes the pager from the project's start and end
 * dates and selects today's page when today falls in that range. The adapter builds each page from
 * activity state (search flag, query, day index, sort, scroll target), so those fields must be
 * settled before pages are created. Sort and category-filter choices from the options menu and the
 * filter dialog are pushed to every page the fragment manager already holds, and onPause/onResume
 * decide whether a splash screen or background thread runs after a long absence.
 */
package com.aldadex.general.scheduleView.program;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.scheduleView.GraphicalScheduleRotate;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class ProgramListView extends SlidingMenuActivity implements Filterable{

	/**
	 * Intent extra key for a room id handed to each day page; onCreate falls back to an empty
	 * string when the extras lack it.
	 */
	public static final String FILTER_ROOM_ID = "filter_room_id";
	public static final String FIRST_TIME_CME = "first_time_cme";
	public static final String LIST_TYPE = "listType";
	private Global appState;
	private SettingsList sl;
	private final String TAG = "ProgramListView";
	private ProgramSectionsPagerAdapter mSectionsPager;
	private CustomViewPager mViewPager;
	/**
	 * Category ids chosen in the filter dialog; its callbacks edit this set in place, and it is
	 * stored in app state only when OK is pressed with at least one id.
	 */
	private HashSet<Integer> mSelected;
    private ArrayList<Category> mCategories;
    /**
     * Twenty null slots that setFragment overwrites by pager position, so positions must stay
     * below 20 because ArrayList.set throws outside the filled range.
     */
    private ArrayList<Fragment> fragments;
    private Sort mCurrSort;
    /**
     * Pager position of today, or -1 when today is not a program day; only that page receives the
     * SCROLL_TO argument.
     */
    private int dayScrollTo = -1;
    private DateTime timeScrollTo;
    /**
     * Cleared just before the programme PDF opens so the next onResume skips the splash check
     * once; onResume resets it to true each time.
     */
    public boolean shouldShowSplash = true;
    private Menu optionsMenu;
    private String mFilterRoomId;
    private RelativeLayout mDaySwitcher;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    private TextView mDayText;
    private ArrayList<String> mDayStrings;
    /**
     * Number of day pages; getNbrOfDays also returns 1 when the project dates cannot be parsed.
     */
    private int mNbrOfDays = 1;
    private File mOverviewFile;
    private ListType listType;
    /**
     * Set when the activity starts without a LIST_TYPE extra, which switches it to a single
     * search-result page.
     */
    private boolean isSearching;
	private String mSearchString;
	
	@Override
	public void onCreate (final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.program_list_slide);
		
		Helper.setBackgroundColorToView(findViewById(R.id.program_main_holder));
		// Extras are null for some search launches; listType then stays null and the search branch
		// below runs.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			listType = (ListType) b.get(LIST_TYPE);
			mFilterRoomId = b.getString(FILTER_ROOM_ID, "");
		}
		
		appState = (Global) getApplicationContext();
		sl = appState.getSL();
		mCurrSort = Sort.TIME;
		mSelected =  appState.getSelectedCategoriesIdNew(appState.getProjectName());
		mCategories = appState.getSL(appState.getProjectName()).getCategoriesWithoutNotSpec();
		
		int colorNavBarFront = sl.colorNavigationBarFront;
		
		// getNbrOfDays reads appState, so it has to run after appState is assigned above.
		mNbrOfDays = getNbrOfDays();
		// onPageSelected indexes this list by pager position, so it needs at least mNbrOfDays
		// entries.
		mDayStrings = DateHelper.getDayMonthDateStringsToSchedule();
		
		mDayText = (TextView)findViewById(R.id.program_list_day_title);
		mDayText.setText(mDayStrings.get(0));
		mDayText.setTextColor(colorNavBarFront);
		
		mLeftArrow = (ImageView)findViewById(R.id.program_list_day_arrow_left);
		mRightArrow = (ImageView)findViewById(R.id.program_list_day_arrow_right);
		mDaySwitcher = (RelativeLayout)findViewById(R.id.program_list_day_holder);
		
		// No LIST_TYPE extra means a search launch: the type comes from the SearchManager.APP_DATA
		// bundle that onSearchRequested fills, else from the plain extras, else from the type
		// stored in the application.
		if (listType == null) {
			Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
			if (appData == null) {
				appData = b;
			}

			if (appData != null && appData.containsKey(LIST_TYPE)) {
				listType = (ListType) appData.getSerializable(LIST_TYPE);
			} else {
				listType = ((Global) getApplicationContext()).getSearchType();
			}

			// We will do a search.
			isSearching = true;

			final Intent queryIntent = getIntent();
			final String queryAction = queryIntent.getAction();
			// The query comes from an ACTION_SEARCH intent; otherwise the "searchString" entry of
			// the app data is used.
			if (Intent.ACTION_SEARCH.equals(queryAction)) {
				mSearchString = queryIntent.getStringExtra(SearchManager.QUERY);
			}
			if(mSearchString == null && appData != null)
				mSearchString = appData.getString("searchString");

		}
		
		// A multiply of 0 plus an added colour turns every pixel's RGB into the nav-bar front
		// colour while alpha is kept, so the arrows are drawn as solid tinted shapes.
		LightingColorFilter filter = new LightingColorFilter(0, colorNavBarFront);
		// newDrawable().mutate() gives separate drawables, so the colour filter does not change
		// the shared resource instance.
		Drawable drawLeft = getResources().getDrawable(R.drawable.icon_arrow_left_trim).getConstantState().newDrawable().mutate();
		Drawable drawRight = getResources().getDrawable(R.drawable.icon_arrow_right_trim).getConstantState().newDrawable().mutate();
		
		drawLeft.setColorFilter(filter);
		drawRight.setColorFilter(filter);
		
		mLeftArrow.setImageDrawable(drawLeft);
		mRightArrow.setImageDrawable(drawRight);
		
		mLeftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With smooth scrolling the pager already reports the new item here, so the arrow
				// visibility is set for the page being moved to.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1, true);
				if(mViewPager.getCurrentItem() == 0)
					mLeftArrow.setVisibility(View.INVISIBLE);
				mRightArrow.setVisibility(View.VISIBLE);
			}
		});
		
		mRightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
				if(mViewPager.getCurrentItem() == mNbrOfDays-1)
					mRightArrow.setVisibility(View.INVISIBLE);
				mLeftArrow.setVisibility(View.VISIBLE);
			}
		});
		
		// The pager starts on page 0, so the left arrow begins hidden; with a single day neither
		// arrow shows.
		mLeftArrow.setVisibility(View.INVISIBLE);
		if(mNbrOfDays == 1){
			mRightArrow.setVisibility(View.INVISIBLE);
		}
		if(fragments == null){
			fragments = new ArrayList<Fragment>();
			for (int i = 0; i<20; i++) {
				fragments.add(null);
			}
		}
		final ActionBar supportActionBar = getSupportActionBar();
		
		// The query was already read above; from here on the intent no longer reports
		// ACTION_SEARCH.
		getIntent().setAction(Intent.ACTION_VIEW);
		
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		
		ActionBarHelper.setup(supportActionBar, this);
		
		if ( b != null ) {
			final String name = b.getString("title", "");
			setActionBarTitle(name);																// Set up title		
		} else
			setActionBarTitle("");
		
		// The adapter reads isSearching, mSearchString and listType when it builds pages, so these
		// are all set before it is attached.
		mSectionsPager = new ProgramSectionsPagerAdapter(getSupportFragmentManager(), this);
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				if(position == 0)
					mLeftArrow.setVisibility(View.INVISIBLE);
				else
					mLeftArrow.setVisibility(View.VISIBLE);
				if(position == mNbrOfDays-1)
					mRightArrow.setVisibility(View.INVISIBLE);
				else
					mRightArrow.setVisibility(View.VISIBLE);
				mDayText.setText(mDayStrings.get(position));
				supportInvalidateOptionsMenu();
			}
		});
		
		// Looks for today among the program days: if the start date is two days before today, i =
		// 2 matches, page 2 is selected and becomes the scroll target.
		try {
			Date today = new Date();
			Date start = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getSL(appState.getProjectName()).getStartDate());
			
			DateTime todayDT = new DateTime(today.getTime());
			DateTime startDT = new DateTime(start.getTime());
			for(int i=0; i<mNbrOfDays; i++){
				LogHelper.debug(TAG, "today.getYear(): " + todayDT.getYear() + ", start.getYear(): " + startDT.getYear() + ", today.getDayOfYear(): " + todayDT.getDayOfYear() + ", start.plusDays(" + i + ").getDayOfYear(): " + startDT.plusDays(i).getDayOfYear());
				// Year plus day-of-year is compared rather than the instants, because startDT is
				// midnight of the start date while todayDT carries the current time.
				if(todayDT.getYear() == startDT.plusDays(i).getYear() && todayDT.getDayOfYear() == startDT.plusDays(i).getDayOfYear()){
					mViewPager.setCurrentItem(i, true);
					dayScrollTo = i;
					timeScrollTo = todayDT;
					break;
				}
			}
		} catch (ParseException e) {
			// On an unparseable start date the pager stays on page 0 and no page gets a scroll
			// target.
			e.printStackTrace();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// onResume measures the time away against this stamp.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume(){
		super.onResume();
		Global appState = (Global) getApplicationContext();
		// Read then reset, so one suppression (set before opening the PDF) covers only this
		// resume.
		boolean showSplash = shouldShowSplash;
		shouldShowSplash = true;
		// Acts only after an absence longer than the splash time: the splash activity if the
		// project uses one, otherwise a BackgroundThread started directly.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && showSplash){
			if(appState.getSL(appState.getProjectName()).isUseSplash()){
				Intent	intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}
			else{
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_program_list, menu);

		MenuItem searchItem = menu.findItem(R.id.action_program_search);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		// Uses the searchable configuration registered for this activity's component.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		searchView.setIconifiedByDefault(false);
		ActionBarHelper.setImageFilterToSearchView(searchView, ProgramListView.this);

		Menu submenu = menu.findItem(R.id.action_sort).getSubMenu();

		// The menu is rebuilt on each page change, so the sort check mark is restored from
		// mCurrSort each time.
		if(mCurrSort == Sort.TIME){
			menu.findItem(R.id.sort_time).setChecked(true);
		}
		else if(mCurrSort == Sort.ROOM){
			menu.findItem(R.id.sort_room).setChecked(true);
		}
		if ( listType == ListType.SCHEDULE_FAVORITES ) {
			menu.findItem(R.id.action_program_search).setVisible(false);
			menu.findItem(R.id.action_programme).setVisible(false);
			menu.findItem(R.id.action_sort).setVisible(false);
		}
		
		// Search mode has one page, so the day switcher and the day-related actions are hidden.
		if ( isSearching ) {
			mDaySwitcher.setVisibility(View.GONE);
			menu.findItem(R.id.action_program_search).setVisible(false);
			menu.findItem(R.id.action_programme).setVisible(false);
			menu.findItem(R.id.action_graphical_schedule).setVisible(false);
			menu.findItem(R.id.action_sort).setVisible(false);
		}
		
		if(appState.getSL(appState.getProjectName()).isUseFilter())
			submenu.setGroupVisible(R.id.action_filter_group, true);
		else{
			submenu.setGroupVisible(R.id.action_filter_group, false);
		}

		if(!appState.getSL(appState.getProjectName()).isUseGraphicalSchedule())
			menu.findItem(R.id.action_graphical_schedule).setVisible(false);

		mOverviewFile = new File(appState.getStoragePath(), "programme.pdf");
		// The programme item shows only outside search and favorites, when the project enables it
		// and programme.pdf exists in the storage path.
		if(isSearching || listType == ListType.SCHEDULE_FAVORITES || !appState.getSL(appState.getProjectName()).isUseProgramme() || !mOverviewFile.exists())
			menu.findItem(R.id.action_programme).setVisible(false);
		else
			menu.findItem(R.id.action_programme).setVisible(true);

		ActionBarHelper.setImageFilter(menu, this);

		optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogHelper.debug(TAG, "onOptionsItemSelected() - 1");
		if (item.getItemId() == R.id.action_filter)
		{
			showFilterDialog(); 
			return true;
		}
		// filter
		else if (item.getGroupId() == R.id.action_filter_group)
		{
			LogHelper.debug(TAG, "onOptionsItemSelected() - filter");
			// Toggles the category in the project's stored selection, then refilters every created
			// page.
			if(item.isChecked()){
				item.setChecked(false);
				appState.removeSelectedCategoriesId(item.getItemId(), appState.getProjectName());
			}
			else{
				item.setChecked(true);
				appState.addSelectedCategoriesId(item.getItemId(), appState.getProjectName());
			}

			filterProgram();

			return true;
		}
		// sort
		else if (item.getGroupId() == R.id.action_sort_group)
		{				 
			LogHelper.debug(TAG, "onOptionsItemSelected() - sort");
			item.setChecked(!item.isChecked());
			if (item.getItemId() == R.id.sort_time)
				sortProgram(Sort.TIME);
			else if (item.getItemId() == R.id.sort_room)
				sortProgram(Sort.ROOM);

			return false;
		}
		else if (item.getItemId() == R.id.action_graphical_schedule)
		{
			Intent intent = new Intent(this, GraphicalScheduleRotate.class);
			intent.putExtra(LIST_TYPE, listType);
			// Passes the current pager position so the graphical schedule opens on the same day.
			intent.putExtra(GraphicalScheduleRotate.CURRENT_DAY, mViewPager.getCurrentItem());
			startActivity(intent);
			return true;
		}
		else if (item.getItemId() == R.id.action_programme)
		{
			// Returning from the PDF viewer should not trigger the splash screen.
			shouldShowSplash = false;
			appState.openPDFInternal(mOverviewFile, "", this);
			return true;
		}
		LogHelper.debug(TAG, "onOptionsItemSelected() - 2");
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sort by time or by room
	 * @param sort sort by time or by room
	 */
	private void sortProgram(Sort sort){
		// Stored first so pages created later by getItem also receive it via CURRENT_SORT; the
		// loop only reaches pages that already exist, skipping null positions.
		this.mCurrSort = sort;
		for(int i=0; i< mSectionsPager.getCount(); i++){
			Fragment f = findFragmentByPosition(i);
			if(f != null)
				((ProgramListFragment)f).sortProgram(sort);
		}
	}

	/**
	 * Filter by categories
	 */
	private void filterProgram(){
		// Each existing page refilters with the scheme list held in app state for the project.
		for(int i=0; i< mSectionsPager.getCount(); i++){
			Fragment f = findFragmentByPosition(i);
			if(f != null)
				((ProgramListFragment)f).filterProgram(appState.getSchemeList(appState.getProjectName()));
		}
	}

	/**
	 * Set the fragment so we keep track on it
	 * @param position position in the pagerAdapter
	 * @param fragment the fragment
	 */
	public void setFragment(int position, Fragment fragment){
		fragments.set(position, fragment);
	}

	/**
	 * Get the fragment from the pagerAdapter position
	 * @param position pagerAdapter position for the fragment
	 * @return the fragment at a specific position
	 */
	public Fragment findFragmentByPosition(int position) {
		// Rebuilds the tag FragmentPagerAdapter gives its fragments, "android:switcher:" + pager
		// id + ":" + item id, where the default item id is the position; returns null for pages
		// not yet created.
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + mViewPager.getId() + ":"	+ mSectionsPager.getItemId(position));
	}

	/**
	 * getItem runs only when the fragment manager holds no fragment under a page's tag, so
	 * arguments reflect activity state at first creation; later sort and filter changes reach
	 * pages through sortProgram and filterProgram.
	 */
	public class ProgramSectionsPagerAdapter extends FragmentPagerAdapter {
		private Context context;
		public ProgramSectionsPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			ProgramListFragment frag = new ProgramListFragment();
			Bundle args = new Bundle();
			// Search pages get only the query and sort; day pages get the day index, room filter
			// and list type, and today's page also gets SCROLL_TO.
			if (isSearching) {
				args.putString("SEARCH_STRING", mSearchString);				
			} else
			{
				args.putInt("DAY", position);
				args.putString(FILTER_ROOM_ID, mFilterRoomId);
				if(position == dayScrollTo){
					args.putSerializable("SCROLL_TO", timeScrollTo);
				}
				args.putSerializable(LIST_TYPE, listType);
			}
			LogHelper.debug(TAG, "getItem() sort: " + mCurrSort);
			args.putSerializable("CURRENT_SORT", mCurrSort);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public int getCount() {
			if (isSearching) {
				return 1;
			}
			else {
				return mNbrOfDays;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles stay empty because the day is shown in mDayText.
			return "";
		}
	}

	public int getNbrOfDays(){
		// The day count is inclusive: end equal to start gives 1, and an end two days after the
		// start gives daysBetween 2 and a result of 3; a parse failure leaves 1.
		int result = 1;
		try {
			Date start = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getSL(appState.getProjectName()).getStartDate());
			Date end = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getSL(appState.getProjectName()).getEndDate());

			DateTime endDT = new DateTime(end.getTime());
			DateTime startDT = new DateTime(start.getTime());
			result += Days.daysBetween(startDT, endDT).getDays();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public Sort getCurrentSort(){
		return mCurrSort;
	}
	
	public void setCurrentSort(Sort sort){
		mCurrSort = sort;
	}
	
	@Override
	public boolean onSearchRequested() {
		// The list type travels as app data, so onCreate of the search launch reads it from
		// SearchManager.APP_DATA and keeps the same list.
		Bundle args = new Bundle();
		args.putSerializable(LIST_TYPE, listType);
		startSearch(null, false, args, false);
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only updates what getIntent returns; the pager and search state are not rebuilt here.
		setIntent(intent);
	}
	
	@Override
	public Filter getFilter() {
		return null;
	}
	
	/**
	 * Creates a MultichoiceDialog with categories
	 */
	public void showFilterDialog(){
		// Starting state for the check boxes below.
		mSelected =  appState.getSelectedCategoriesIdNew(appState.getProjectName());

		LogHelper.debug(TAG, "showFilterDialog, mSelected: " + mSelected);

		// Both arrays are indexed like mCategories, so dialog row i maps to mCategories.get(i).
		String[] sortedCategories = new String[mCategories.size()];
		final boolean[] selectedCategories = new boolean[sortedCategories.length];

		for (int i = 0; i < mCategories.size(); i++){
			Category c = mCategories.get(i);
			sortedCategories[i] = c.getName();

			LogHelper.debug(TAG, "showFilterDialog, cat: " + c.getName() + ", id: " + c.getId() + ", selected: " + mSelected.contains(c.getId()));

			if(mSelected.contains(c.getId()))
				selectedCategories[i] = true;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ProgramListView.this);

		builder.setTitle(R.string.filter)
		.setMultiChoiceItems(sortedCategories, selectedCategories, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				int id = mCategories.get(which).getId();
				if (isChecked) {
					LogHelper.debug(TAG, "add selected: " + mCategories.get(which).getId());
					mSelected.add(id);
				} else if (mSelected.contains(id)) {
					mSelected.remove(id);
				}
			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				LogHelper.debug(TAG, "set Selected: " + mSelected);
				// An empty selection is refused with a toast; nothing is stored and the pages are
				// not refiltered.
				if (mSelected.size() > 0) {
					appState.setSelectedCategoriesId(mSelected);
					filterProgram();
				} else {
					// Not OK.
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.choose_category_info_choose_at_least_one),
							Toast.LENGTH_SHORT).show();
				}

			}

		}).setNeutralButton(R.string.mark_all_none, null).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {}});

		// Pre-render one background per category with its color bar
		final Drawable[] drawables = new Drawable[mCategories.size()];
		final LayoutInflater inflater = LayoutInflater.from(appState);
		// With category colours off the array stays all null and no scroll listener is installed.
		if(appState.getSL().isUseCategoryColors()){
			for(int counter = 0; counter < mCategories.size(); counter++){
				final int counterFinal = counter;

				View dialogLayout = inflater.inflate(R.layout.filter_cell_background,null,false);
				View catColorView = dialogLayout.findViewById(R.id.filter_cell_left_bar_layout);
				int cat_col = appState.getSL(appState.getProjectName()).getCategoryColor(mCategories.get(counter).getId());

				LogHelper.debug(TAG, "onClick, color: " + cat_col);

				catColorView.setBackgroundColor(cat_col);

				dialogLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				// The inflated view is never attached, so it is measured and laid out by hand at
				// screen width by 75 dp before its drawing cache yields the bitmap.
				dialogLayout.measure(View.MeasureSpec.makeMeasureSpec(appState.getScreenPixelsX(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(appState.getDip(75), View.MeasureSpec.EXACTLY));
				dialogLayout.layout(0, 0, appState.getScreenPixelsX(), appState.getDip(75));
				dialogLayout.setDrawingCacheEnabled(true);
				dialogLayout.buildDrawingCache();

				Bitmap dialogBitmap = dialogLayout.getDrawingCache();
				Drawable drawableBackground = new BitmapDrawable(getResources(), dialogBitmap);

				drawables[counterFinal] = drawableBackground;			}
		}

		final AlertDialog dia = builder.create();
		dia.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				final ListView list = ((AlertDialog) dialog).getListView();

				if(appState.getSL().isUseCategoryColors()){
					list.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// Rows are recycled, so on every scroll each visible row gets the
							// background of its adapter position; i minus the first visible
							// position is the child index, and getChildAt gives null for rows off
							// screen.
							for (int i = 0; i < list.getCount(); i++) {
								if (i >= list.getFirstVisiblePosition()	&& i < list.getCount()) {
									int position = i - list.getFirstVisiblePosition();
									final View v = list.getChildAt(position);
									if(v != null){
										// setBackground exists only from API 16, so older versions
										// use setBackgroundDrawable.
										if(Helper.getSDKVersion() <= 15)
											v.setBackgroundDrawable(drawables[i]);
										else
											v.setBackground(drawables[i]);
									}
								} 
							}
						}
					});
				}

				// Replacing the button's click listener after show keeps the dialog open when
				// "mark all/none" is pressed.
				dia.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ListView list = ((AlertDialog) dialog).getListView();
						
						LogHelper.debug(TAG, "Button neutral: " + list.getCount());
						
						// If any box is checked, pressing clears all; if none are, it checks all:
						// one of five checked clears all five.
						boolean unchecked = false;
						
						for(boolean chk: selectedCategories){
							if(chk){
								unchecked = true;
								break;
							}
						}

							 
						// The boolean array, the list check marks and mSelected are changed
						// together so OK sees the same state the user sees.
						for(int i = 0; i<list.getCount(); i++){
							selectedCategories[i] = !unchecked;
					        list.setItemChecked(i, !unchecked);
					        
							int id = mCategories.get(i).getId();

							if (!unchecked) {
								LogHelper.debug(TAG, "add selected: " + id);
								mSelected.add(id);
							} else if (mSelected.contains(id)) {
								mSelected.remove(id);
							}
					    }
					}
				});
			}
		});
		dia.show();
	}
	
	/**
	 * @param color color to set the the view as background
	 * @return a view with the background as the color set
	 */
	public View createColorView(int color){
		// A colour strip 10 dp wide and parent-high; the width set next replaces MATCH_PARENT.
		LinearLayout lv = new LinearLayout(this);
		lv.setBackgroundColor(color);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.width = appState.getDip(10);
		lv.setLayoutParams(params);
		return lv;
	}
}
