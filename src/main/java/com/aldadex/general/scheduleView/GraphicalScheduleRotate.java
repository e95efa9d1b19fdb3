/*
 * Shows one day of an event schedule as a scrollable grid, with one column per room and each event
 * placed and sized by its start time and duration. onCreate reads the intent and app state and
 * picks the day: saved state first, then an extra, then today's index in the event's date range.
 * fillEvents then rebuilds the grid. It calls calculateStartEndTimesAndFilter to group events by
 * day and find each day's hour range, sorts the day's events by room, and adds columns, room
 * labels, hour labels and the title. Scroll callbacks shift the room header and time column to
 * follow the two-dimensional scroll view, and size callbacks redraw the hour lines. The day
 * arrows, the category filter dialog and the back action all work through currentDay, which goes
 * back to the caller as the activity result.
 */
package com.aldadex.general.scheduleView;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.RoomComparator;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.linearLayout.MyLinearLayout;
import com.aldadex.general.linearLayout.MyLinearLayoutOnSizeChangedListener;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.filterView.FilterListView;
import com.aldadex.general.scrollView.OnScrollListener;
import com.aldadex.general.scrollView.TwoDScrollView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class GraphicalScheduleRotate extends SlidingMenuActivity implements OnScrollListener, MyLinearLayoutOnSizeChangedListener, OnTouchListener, Filterable{
	private final String TAG = "GraphicalScheduleRotate";
	/**
	 * Used as the width in dp of every room column, room label and non-spanning event cell, and as
	 * the left-margin step between columns.
	 */
	private int eventHeight = 130;
	/**
	 * Dp per minute of event time: one hour is 60 * 2.5 = 150 dp, both for event heights and for
	 * hour labels and lines.
	 */
	private double eventZoom = 2.5;
	/**
	 * Added to every event height and subtracted from every top margin; at 0 it changes nothing.
	 */
	private int starOffset = 0;
	private int starSize = 20;
	/**
	 * barHeight, timeHeight and roomWidth are dp sizes that onSizeChanged subtracts from the
	 * screen size to find the visible grid area.
	 */
	private int barHeight = 50;
	private int timeHeight = 30;
	/**
	 * Dp gap above the first hour, shared by event top margins, hour lines and the scroll target
	 * so all three line up.
	 */
	private int timeOffset = 20;
	private int roomWidth = 50;
	/**
	 * Number of pixel rows of dashes drawn into the half-hour line bitmap.
	 */
	private int hourLineWidth = 4;
	/**
	 * Multiplies every channel by zero and adds the navigation-bar color, so the arrows and
	 * touched icons are tinted solid in that color.
	 */
	private LightingColorFilter lc;
	/**
	 * Last scroll position reported by the scroll view; saved across recreation and reset to 0 on
	 * every day change.
	 */
	private int xOffset = 0;
	private int yOffset = 0;
	private static final String X_OFFSET = "xOffset";
	private static final String Y_OFFSET = "yOffset";
	/**
	 * With false as set here, onCreate never scrolls the grid to the current time.
	 */
	private boolean useScrollToCorrectTime = false;
	public static final String CURRENT_DAY = "currentDay";
	/**
	 * Zero-based day index counted from the project start date; it indexes schemeList, startHours
	 * and endHours.
	 */
	private int currentDay;
	/**
	 * Number of days in the event, both ends included; at least 1.
	 */
	private int days;
	/**
	 * Last event opened from the grid; onResume uses it to refresh that cell's star after the
	 * detail screen returns.
	 */
	private PdfObject pdfClicked;

	private MyLinearLayout scheduleLayout;
	private RelativeLayout roomLayout;
	private LinearLayout timeLayout, timeLayoutHead, roomLayoutHead;
	private RelativeLayout scheduleHeadLayout;
	private RelativeLayout scheduleLinesLayout;
	private TwoDScrollView twoDScrollView;
	private TextView titleTextView;
    private ImageView nextDayButton, prevDayButton;
	private ImageButton graphicalScheduleButton;
	private ImageButton searchButton;
	private ImageButton pdfOverviewButton;
	/**
	 * Events grouped by day index. startHours and endHours run in parallel with it, holding the
	 * first hour and the hour after the last for each day.
	 */
	private ArrayList<ArrayList<PdfObject>> schemeList;
	private ArrayList<Integer> startHours;
	private ArrayList<Integer> endHours;
    private Global appState;
    private SettingsList sl;
	private Drawable starSelected, starUnselected, starUnselectedSpanning;
	protected ListType listType;
	protected boolean shouldShowSplash;
	protected String workshopType;
	/**
	 * When true, back just finishes. Otherwise it returns currentDay to the caller with a flip
	 * animation.
	 */
	private boolean noAnimationOnBack;
	private File overviewFile;
	private Button categoryButton;
	/**
	 * Ids of the categories the user selected; reloaded from app state before each rebuild and
	 * edited by the filter dialog.
	 */
	private HashSet<Integer> mSelected;
	private ArrayList<Category> mCategories;
	private FrameLayout nothingToShowLayout;

	public static final int GRAPHICAL_SCHEDULE_RESULT = 101;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.graphical_schedule_rotate);
        Helper.setBackgroundColorToView(this.findViewById(R.id.slide_abstract_events_holder));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);
        setActionBarTitle("");

        appState = (Global) getApplicationContext();
		sl = appState.getSL();
		// mCategories feeds the filter dialog; mSelected decides category colors and checked
		// items.
		mSelected = appState.getSelectedCategoriesIdNew( appState.getProjectName() );
		mCategories = appState.getSL( appState.getProjectName() ).getCategoriesWithoutNotSpec();
		Bundle bundle = getIntent().getExtras();
		listType = (ListType)bundle.get("listType");
		// The intent extras must hold "listType"; everything below branches on it.
		noAnimationOnBack = bundle.getBoolean("noAnimationOnBack", false);

		scheduleLayout = (MyLinearLayout) findViewById(R.id.graphical_schedule_schedule_layout);
		scheduleHeadLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_schedule_head_layout);
        scheduleLinesLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_schedule_lines);

        nothingToShowLayout = (FrameLayout) findViewById(R.id.graphical_schedule_nothing_to_show);
		twoDScrollView = (TwoDScrollView) findViewById(R.id.graphical_schedule_two_d_scroll_view);
		roomLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_room_layout);
		timeLayout = (LinearLayout) findViewById(R.id.graphical_schedule_time_layout);
		roomLayoutHead = (LinearLayout) findViewById(R.id.graphical_schedule_room_layout_head);
		timeLayoutHead = (LinearLayout) findViewById(R.id.graphical_schedule_time_layout_head);
		nextDayButton = (ImageView) findViewById(R.id.graphical_schedule_next_day);
		prevDayButton = (ImageView) findViewById(R.id.graphical_schedule_previous_day);

		nextDayButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				nextDayOnClick(v);
			}});
		prevDayButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				previousDayOnClick(v);
			}});
		// Tinting both arrows with the same filter keeps them in the navigation-bar foreground
		// color.
		lc = new LightingColorFilter(0x000000, sl.colorNavigationBarFront);
		nextDayButton.setColorFilter(lc);
		prevDayButton.setColorFilter(lc);

		// The workshop type is only read for breakout sessions, where
		// calculateStartEndTimesAndFilter compares each event's short type against it.
		if (listType == ListType.BREAKOUT_SESSIONS)
			workshopType = bundle.getString("workshopType");

		titleTextView = (TextView) findViewById(R.id.graphical_schedule_title_text);
		titleTextView.setTextColor(sl.colorNavigationBarFront);

		twoDScrollView.setOnScrollListener(this);
		// These empty lists are only placeholders; fillEvents replaces them before onSizeChanged,
		// which reads startHours and endHours, can run after layout.
		schemeList = new ArrayList<ArrayList<PdfObject>>();
		startHours = new ArrayList<Integer>();
		endHours = new ArrayList<Integer>();

		scheduleLayout.setOnSizeChangedListener(this);

		// newDrawable gives this activity its own Drawable instances built from the shared ones'
		// constant state.
		starUnselected = appState.getStar().getConstantState().newDrawable(getResources());
		starUnselectedSpanning = appState.getStarSpanning().getConstantState().newDrawable(getResources());
		starSelected = appState.getStarSelected().getConstantState().newDrawable(getResources());


		//----------- Number of days -----------//
		days = getNbrOfDays();
		
		// Priority for the shown day: saved instance state, then the CURRENT_DAY extra, then
		// today's position in the event. If none applies, currentDay keeps its default of 0.
		if (savedInstanceState != null){
			currentDay = savedInstanceState.getInt(CURRENT_DAY);			
		}
		else if ( bundle != null && bundle.containsKey(CURRENT_DAY)){
			currentDay = bundle.getInt(CURRENT_DAY);
		} else {
			try {
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date start = dateFormat.parse(appState.getSL(appState.getProjectName()).getStartDate());
				DateTime today = new DateTime(date.getTime());
				DateTime start2 = new DateTime(start.getTime());
				// Select the day of the event that is today, if any
				for(int i = 0; i < days; i++){
					LogHelper.debug(TAG, 
							"today.getYear(): " + today.getYear()
							+ ", start.getYear(): " + start2.getYear()
							+ ", today.getDayOfYear(): " + today.getDayOfYear()
							+ ", start.plusDays("+i+").getDayOfYear(): " + start2.plusDays(i).getDayOfYear());
					// Compares year and day of year, so the time of day does not matter. If the
					// start date is three days before today, the loop stops with currentDay = 3.
					// If today is outside the event, or parsing fails, currentDay stays 0.
					if (today.getYear() == start2.plusDays(i).getYear() && today.getDayOfYear() == start2.plusDays(i).getDayOfYear()) {
						currentDay = i;
						break;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		fillEvents(currentDay);

        // Starts at -10, which no day index can equal, so a failed parse never triggers the scroll
        // below.
        int daysFromStart = -10;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date start = dateFormat.parse(appState.getSL(appState.getProjectName()).getStartDate());
			Calendar cal = Calendar.getInstance();
			// Integer division truncates toward zero. At 14:00 on the second day the elapsed time
			// is about 1.58 days, giving 1, and 12 hours before the start gives 0.
			daysFromStart = (int) ((cal.getTime().getTime() - start.getTime()) / DateUtils.DAY_IN_MILLIS);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Scrolls only on a fresh start, when the shown day really is today and the flag allows
		// it.
		if (savedInstanceState == null && daysFromStart == currentDay && useScrollToCorrectTime){
			//-------------- Scroll to correct time ------------//
			scrollToCorrectTime(currentDay);
		}
		
		String key = ScheduleListView.FIRST_START + getString(R.string.project_name);
		appState.getSharedPreferences().getBoolean(key, true);
	}
	/**
	 * Rebuilds the whole grid for one day. It clears the columns, room labels and hour labels,
	 * recomputes the filtered per-day lists, then adds one column per room and one cell per event.
	 * Day changes, the filter dialog and onCreate all go through here.
	 */
	private void fillEvents(int day){
		//******* Initializing views *******//
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		scheduleLayout.removeAllViews();
		roomLayout.removeAllViews();
		timeLayout.removeAllViews();		

		// Recomputed on every call, so filter or favorite changes made since the last build take
		// effect.
		calculateStartEndTimesAndFilter();
		
		final ArrayList<?> rooms = appState.getSL(appState.getProjectName()).getRooms();
		// day must be below schemeList.size(); the padding loop in calculateStartEndTimesAndFilter
		// makes that hold for every index below days.
		ArrayList<PdfObject> list = schemeList.get(day);
		// Sort the list events
		if (rooms.size() > 0){
            // Orders events by their room's position in the configured room list. Rooms not in the
            // list get 10000000 and sort last, and ties are broken by room name. With rooms [A,
            // B], events in B come before events in an unlisted room X. Collections.sort is
            // stable, so events in one room keep their incoming order.
            Collections.sort(list, new Comparator<PdfObject>() {

                public int compare(PdfObject o1, PdfObject o2) {
                    // Order by position in the room list; rooms not in the list go last
                    int firstIndex = rooms.indexOf(o1.getRoom()) < 0 ? 10000000 : rooms.indexOf(o1.getRoom());
                    int secondIndex = rooms.indexOf(o2.getRoom()) < 0 ? 10000000 : rooms.indexOf(o2.getRoom());
                    if (firstIndex == secondIndex)
                        return o1.getRoomName().compareTo(o2.getRoomName());
                    return firstIndex - secondIndex;
                }
            });
		} else
			Collections.sort(list, new RoomComparator());
		// Placeholder that matches no real room name
		String roomId_old = "k29acas9490a";
		int roomCount = 0;
		RelativeLayout room = null;
		// Because the list is sorted by room, each room's events are next to each other, and a new
		// column starts each time the room name changes among non-spanning events. Spanning events
		// never change roomId_old.
		for (PdfObject pdf : list) {
			// Add all rooms
			if (!roomId_old.equals(pdf.getRoomName()) && !pdf.isSpanning()) {
				room = newRoomLayout();
				RelativeLayout.LayoutParams params = 
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				// Columns are placed side by side by left margin: the third room (roomCount 2)
				// starts at 2 * 130 = 260 dp.
				params.leftMargin = getDip(eventHeight) * roomCount;
				params.width = getDip(eventHeight);
				room.setLayoutParams(params);
				scheduleLayout.addView(room);
				// The header label gets the same width and left margin as its column, so the two
				// stay aligned.
				fillRooms(pdf.getRoomName(), roomCount);
				roomCount++;
				roomId_old = pdf.getRoomName();
			}
			View convertView = getLayoutInflater().inflate(R.layout.graphical_schedule_event, null);
			
			RelativeLayout main_inner = (RelativeLayout) convertView.findViewById(R.id.graphical_schedule_event_main_layout_inner);
			TextView title = (TextView) convertView.findViewById(R.id.graphical_schedule_event_title);
			TextView author = (TextView) convertView.findViewById(R.id.graphical_schedule_event_author);
			LinearLayout box = (LinearLayout) convertView.findViewById(R.id.graphical_schedule_event_box);
			LinearLayout categoryImageView = (LinearLayout) convertView.findViewById(R.id.graphical_schedule_event_category_bar);
			// With category colors on, the bar color depends on highlight mode. In highlight mode
			// the color of the first selected category is used, shown at 0.7 alpha. If that color
			// is 0, the first category's color is used at full alpha, and with neither an empty
			// bar is dimmed to 0.7. Without highlight mode the bar always takes the first selected
			// category's color.
			if (appState.getSL(appState.getProjectName()).isUseCategoryColors()) {
				int color = 0;
				categoryImageView.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.graphical_schedule_event_main_layout);

                if(appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()){
                    if (pdf.getCategories().size() > 0)
                        color = appState.getSL( appState.getProjectName() ).getCategoryColor( pdf.getCategoryFirstIdWithSelected( mSelected ) );

                    if(color == 0){
                        color = appState.getSL( appState.getProjectName() ).getCategoryColor( pdf.getCategoryFirstId() );

                        if(color != 0)
                            categoryImageView.setBackgroundColor(color);
                        else if(currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            // setAlpha on a View exists only from API 11 (Honeycomb), hence the
                            // version check.
                            categoryImageView.setAlpha(0.7f);
                        }
                    } else {
                        categoryImageView.setBackgroundColor(color);

                        if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
                            categoryImageView.setAlpha(0.7f);
                        }
                    }

                } else{
                    categoryImageView.setBackgroundColor(appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstIdWithSelected(mSelected)));
                }
			}else{
				categoryImageView.setVisibility(View.GONE);
			}
			title.setText(pdf.getTitle());
			author.setText(pdf.getPeopleToShowInCell());
			if (pdf.isSpanning()){
				main_inner.setBackgroundColor(sl.colorSpanningSchedule);
				title.setTextColor(sl.colorSpanningScheduleFront);
				author.setTextColor(sl.colorSpanningScheduleFront);
			}
			RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// A 60-minute event is (int)(60 * 2.5 + 0) = 150 dp tall before conversion to pixels.
			params.height = getDip((int) (pdf.getDuration() * eventZoom + starOffset));
			// Subtracts the day's first hour at 150 dp per hour, so the grid starts at that hour:
			// with startHours 8, 1200 dp is removed. Every event here has schemeDetail equal to
			// day, so this is the current day's start hour.
			params.topMargin = getDip(pdf.getStartOffset(eventZoom) + timeOffset - startHours.get(pdf.getSchemeDetail())*(int)(eventZoom * 60) - starOffset);
			// Spanning events keep FILL_PARENT width and stretch across all room columns.
			if (!pdf.isSpanning())
				params.width = getDip(eventHeight);
			convertView.setLayoutParams(params);
			// The tag carries the event to eventOnClick, and onResume finds the cell again with
			// findViewWithTag.
			convertView.setTag(pdf);
			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					eventOnClick(v);
				}});
			View starLayout = convertView.findViewById(R.id.graphical_schedule_event_star);
			starLayout.setTag(pdf);
			starLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					favoriteOnClick(v);
				}});
			View star = starLayout.findViewById(R.id.graphical_schedule_event_star_inner);
			if (appState.pdfIsInFavorites(pdf)){
				star.setBackgroundDrawable(starSelected);
				// The R.string.selected tag (1 for favorite, 0 otherwise) is what favoriteOnClick
				// reads to decide which way to toggle.
				starLayout.setTag(R.string.selected, 1);
			}else{
				if (pdf.isSpanning()){
					star.setBackgroundDrawable(starUnselectedSpanning);
				}else{
					star.setBackgroundDrawable(starUnselected);
				}
				starLayout.setTag(R.string.selected, 0);
			}
			// Events shorter than 20 minutes get no star, since their cell is under 50 dp tall at
			// this zoom.
			if ( pdf.getDuration() < 20){
				starLayout.setVisibility(View.GONE);
			}else{
				starLayout.setVisibility(View.VISIBLE);
			}
			// Fits the author text into the space left after padding and the title. An author
			// height more than twice the space gives 0 lines, more than the space gives 1 line,
			// and otherwise 2. Example: with 40 px left, an 100 px author is hidden and a 60 px
			// author gets one line. A height spec of 0 measures with no height limit.
			int availableWidth = params.width - appState.getDip(7);
			int availableHeight = params.height - appState.getDip(30);
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
			title.measure(widthMeasureSpec, 0);
			author.measure(widthMeasureSpec, 0);
			availableHeight -= title.getMeasuredHeight();
			int measuredHeight = author.getMeasuredHeight();
			if (measuredHeight > availableHeight * 2)
				author.setMaxLines(0);
			else if (measuredHeight > availableHeight)
				author.setMaxLines(1);
			else author.setMaxLines(2);
			if (pdf.isSpanning()){
				// Inserting spanning events at index 0 of scheduleLayout draws them before, and so
				// beneath, the room columns added later.
				scheduleLayout.addView(convertView, 0);
			}else{
				room.addView(convertView);
			}
		}
		// The hour labels, title and arrows depend on startHours, endHours and currentDay, which
		// were just recomputed.
		fillHours(day);
		fillTitle(day);
		updateDayArrows();
		LogHelper.debug(TAG, "------Count: " + roomCount);
        // A day whose events are all spanning adds no column, so roomCount stays 0 and the empty
        // message shows.
        if(roomCount != 0) {
            nothingToShowLayout.setVisibility(View.GONE);
        } else {
            nothingToShowLayout.setVisibility(View.VISIBLE);
        }

		roomLayout.invalidate();
		roomLayout.requestLayout();
		timeLayout.invalidate();
		timeLayout.requestLayout();
		scheduleLayout.invalidate();
		scheduleLayout.requestLayout();
		scheduleLayout.refreshDrawableState();

	}
	/**
	 * Adds one centered, single-line room label to the header, as wide as a column and offset by
	 * the column index.
	 */
	private void fillRooms(String text, int roomCount){
		TextView textView = new TextView(this);
	    RelativeLayout.LayoutParams params =
	    		new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	    params.width = getDip(eventHeight);
	    params.leftMargin = getDip(eventHeight) * roomCount;
	    textView.setLayoutParams(params);
	    textView.setText(text);
	    textView.setTextColor(getResources().getColor(R.color.white));
	    textView.setGravity(Gravity.CENTER);
	    textView.setMaxLines(1);
		roomLayout.addView(textView);
	}
	/**
	 * Adds hour labels at 150 dp each, matching the event scale, from the day's start hour to ten
	 * hours past its end hour. i % 24 wraps past midnight and single digits get a leading zero: 9
	 * shows "09.00" and 25 shows "01.00". If startHour is above endHour + 10, as on a day kept at
	 * 23 and 0, no labels are added.
	 */
	private void fillHours(int day){
		int startHour = startHours.get(day);
		int endHour = endHours.get(day);

		int height = getDip((int) (60 * eventZoom));
		int offset = timeOffset;
		for (int i = startHour; i <= endHour + 10; i++) {
			String hour = ((Integer)(i%24)).toString();
			if (i % 24 < 10) {
				hour = "0" + hour;
			}

			hour = hour + ".00";
			String halfHour = hour + ".30";			
			TextView hourView = new TextView(this);
			LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			// Only the first label gets a 5 dp top margin.
			if (i == startHour)
				params.topMargin = getDip(5);
			params.height = height;
			hourView.setLayoutParams(params);
			hourView.setText(hour);
			hourView.setTextColor(getResources().getColor(R.color.white));
			hourView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			timeLayout.addView(hourView);
		}
	}
	/**
	 * The title is the start date plus day days, as the capitalized weekday name and "d MMM" in
	 * the default locale. If parsing fails, it shows the raw start date string and no date.
	 */
	private void fillTitle(int day){
		String startDateString = appState.getSL(appState.getProjectName()).getStartDate();
		String dayStr = startDateString;
		String date = "";
		try {
			Date startDate = new SimpleDateFormat("yyyy-MM-dd").parse(startDateString);
			final Calendar c = Calendar.getInstance();
			c.setTime(startDate);
			c.add(Calendar.DATE, day);
			startDate = c.getTime();
			
			dayStr = new SimpleDateFormat("EEEE", Locale.getDefault()).format(startDate);
            // Capitalizes only the first letter, since some locales give lowercase weekday names.
            dayStr = Character.toUpperCase(dayStr.charAt(0)) + (dayStr.length() > 1 ? dayStr.substring(1): "") ;
			date = new SimpleDateFormat("d MMM", Locale.getDefault()).format(startDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		titleTextView.setText(dayStr + " " + date);
	}
	/**
	 * Rebuilds schemeList, startHours and endHours from the schedule or from favorites. It keeps
	 * events with a non-negative schemeDetail (their day index) that suit the list type: every
	 * favorite, approved schedule events, or breakout events whose short type equals workshopType.
	 * It also refreshes mSelected.
	 */
	private void calculateStartEndTimesAndFilter(){
		HashSet<Integer> selected = new HashSet<Integer>();
	    mSelected = appState.getSelectedCategoriesIdNew( appState.getProjectName() );
		schemeList = new ArrayList<ArrayList<PdfObject>>();
		startHours = new ArrayList<Integer>();
		endHours = new ArrayList<Integer>();
		ArrayList<PdfObject> pdfList = null;
		if(listType == ListType.SCHEDULE || listType == ListType.BREAKOUT_SESSIONS){
			pdfList = appState.getSchemeList( appState.getProjectName() );
		}else{
			pdfList = appState.getFavoritesList();
		}
		for (PdfObject pdf : pdfList) {
			int schemeDetail = pdf.getSchemeDetail();
			if (schemeDetail >= 0 && (listType == ListType.SCHEDULE_FAVORITES ||
					(listType == ListType.SCHEDULE && pdf.isSchemeApproved()) || 
					(listType == ListType.BREAKOUT_SESSIONS && pdf.getTypeShort().equals(workshopType)))) {
				// Grows all three lists up to index schemeDetail together. New days start at 23
				// and 0, so the first event on a day lowers the start and raises the end.
				if (schemeList.size() <= schemeDetail) {
					// Make sure that schemeList is as large as it needs to be
					// for this item to fit 
					for (int i = 0 ; i <= schemeDetail; i++) {
						if (schemeList.size() <= i) {
							schemeList.add(i, new ArrayList<PdfObject>());
							startHours.add(i, 23);
							endHours.add(i, 0);
						}
					}
				}
				// Apply the category filter unless it is only used for highlighting
                if(appState.getSL(appState.getProjectName()).isUseFilter()
                        && !appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()){
                    // The category filter removes events here only when filtering is on and not in
                    // highlight-only mode; in highlight mode fillEvents uses the categories just
                    // for colors.
                    if(appState.isInFilter(pdf)){
                        schemeList.get(schemeDetail).add(pdf);
                        if (pdf.getStartHour() < startHours.get(schemeDetail)) {
                            startHours.set(schemeDetail, pdf.getStartHour());
                        }
                        // The day's end is the hour after the latest end hour: an event with
                        // getEndHour 17 raises it to 18.
                        if (pdf.getEndHour() + 1 > endHours.get(schemeDetail)) {
                            endHours.set(schemeDetail, pdf.getEndHour() + 1);
                        }
                    }
                }else {
                    schemeList.get(schemeDetail).add(pdf);
                    if (pdf.getStartHour() < startHours.get(schemeDetail))
                        startHours.set(schemeDetail, pdf.getStartHour());
                    if (pdf.getEndHour() + 1 > endHours.get(schemeDetail)) {
                        endHours.set(schemeDetail, pdf.getEndHour() + 1);
                    }
                }
			}
		}
		// Days after the last one with events get an empty list and a default 8 to 18 range.
		// Example: days 3 with events only on day 0 pads days 1 and 2. An empty day before the
		// last used index keeps 23 and 0.
		for (int i = schemeList.size(); i < days; i++) {
			schemeList.add(new ArrayList<PdfObject>());
			startHours.add(8);
			endHours.add(18);
		}
	}
	/**
	 * Creates an empty column. fillEvents replaces its layout params with ones that also set the
	 * left margin.
	 */
	private RelativeLayout newRoomLayout(){
		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		layout.setLayoutParams(params);
		params.width = getDip(eventHeight);
		return layout;
	}	
	/**
	 * Scrolls the grid to the current hour when that hour is past the day's start. The target is
	 * timeOffset plus the elapsed hours at 150 dp each: hour 11 with start 8 gives 20 + 450 = 470
	 * dp.
	 */
	private void scrollToCorrectTime(final int day){
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
	
		int startHour = startHours.get(day);
		int endHour = endHours.get(day);
		if (hour > startHour){
			final int scrollX = getDip(
					(int)((timeOffset + hour*60 * eventZoom - startHours.get(day)*60 * eventZoom) - starOffset));
			// Posting runs the scroll on the UI thread after the pending layout. The thread then
			// waits 500 ms before animating.
			twoDScrollView.post(new Runnable(){
			    public void run() {
			    	try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					// Animate the scroll over one second
					CountDownTimer timer = new CountDownTimer(1000, 50) {
					    public void onTick(long millisUntilFinished) {
					    	// Each 50 ms tick scrolls by the elapsed fraction of the second: with
					    	// 600 ms left, 40% of scrollX.
					    	twoDScrollView.scrollTo((int)(scrollX * ((1000.0 - millisUntilFinished) / 1000.0)), 0);
					    }
					    public void onFinish() {}
					}.start();
			    }
			});
		}
	}
	/**
	 * Remembers the event for onResume, clears its updated mark, opens the detail screen, and
	 * records the click through appState.
	 */
	private void eventOnClick(View convertView){
		PdfObject pdf = (PdfObject) convertView.getTag();
		pdfClicked = pdf;
		appState.removeUpdatedFromSchedule(pdfClicked.getId());
		Intent intent = new Intent(this, AbstractSlideView.class);
		intent.putExtra("pdf", pdf);
		startActivity(intent);
		appState.addEvent(Global.GAClickName.PROGRAM, "graphCellOnClick", pdf.getTitle());
	}
	/**
	 * Clamps at day 0 before rebuilding. The offsets are reset along with the scroll so that saved
	 * state matches the top-left position.
	 */
	public void previousDayOnClick(View v){
		currentDay--;
		if (currentDay < 0){
			currentDay = 0;
		}
		fillEvents(currentDay);
		xOffset = 0;
		yOffset = 0;
		twoDScrollView.scrollTo(0, 0);
	}
	public void nextDayOnClick(View v){
		currentDay++;
    	// Clamps at the last day, days - 1.
    	if (currentDay >= days){
    		currentDay = days - 1;
    	}
		fillEvents(currentDay);
		xOffset = 0;
		yOffset = 0;
		twoDScrollView.scrollTo(0, 0);
	}
	/**
	 * Hides the arrow that would leave the range: both for a one-day event, prev on the first day,
	 * next on the last. INVISIBLE keeps their space in the layout.
	 */
	private void updateDayArrows(){
		if (currentDay == 0 && currentDay == days - 1){
			prevDayButton.setVisibility(View.INVISIBLE);
			nextDayButton.setVisibility(View.INVISIBLE);
			return;
		}
		if (currentDay == 0){
			prevDayButton.setVisibility(View.INVISIBLE);
			nextDayButton.setVisibility(View.VISIBLE);
		} else if (currentDay == days - 1){
			nextDayButton.setVisibility(View.INVISIBLE);
			prevDayButton.setVisibility(View.VISIBLE);
		} else {
			nextDayButton.setVisibility(View.VISIBLE);
			prevDayButton.setVisibility(View.VISIBLE);			
		}
	}
	/**
	 * Toggles the event in favorites, then flips the star based on the R.string.selected tag. The
	 * tag must match the favorite state, which fillEvents and onResume keep in sync.
	 */
	private void favoriteOnClick(View convertView){
		PdfObject pdf = (PdfObject) convertView.getTag();
		appState.addOrDeletePdfToFavorites( pdf, appState.getProjectName() );
		int selected = (Integer) convertView.getTag(R.string.selected);
		View star = convertView.findViewById(R.id.graphical_schedule_event_star_inner);
		if (selected == 0){
			convertView.setTag(R.string.selected, 1);
			star.setBackgroundDrawable(starSelected);
		}
		else {
			convertView.setTag(R.string.selected, 0);
			if ( pdf.isSpanning() ){
				star.setBackgroundDrawable(starUnselectedSpanning);
			} else{
				star.setBackgroundDrawable(starUnselected);
			}
		}
		// Resets the star's minimum size to starSize dp, 20 dp.
		int tempSize = getDip(starSize);
		star.setMinimumHeight(tempSize);
		star.setMinimumWidth(tempSize);
	}

 	/**
 	 * Stores the pause time, which onResume compares with the splash time.
 	 */
 	public void onPause() {
 		super.onPause();
 		Global global = (Global) getApplicationContext();
 		global.setLatestPause(System.currentTimeMillis());
 	}
 	@Override
 	public void onResume() {
 		super.onResume();
 		// Once the pause has lasted longer than the splash time, it shows the splash screen or
 		// starts a background thread. shouldShowSplash starts false and is set true after this
 		// check, so the first resume after creation and the resume after opening the programme
 		// never trigger it.
 		if ( System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash ){
 			if ( appState.getSL( appState.getProjectName() ).isUseSplash() ){
 				Intent intent = new Intent(this, SplashScreen.class);
 				intent.putExtra("", "");
 				startActivity(intent);
 			}else{
 				BackgroundThread bt = new BackgroundThread(getBaseContext(), appState);
 				bt.start();
 			}
 		}
 		shouldShowSplash = true;
 		// The detail screen may have changed the favorite state, so the opened event's star is
 		// redrawn from app state. findViewWithTag matches tags with equals.
 		if (pdfClicked != null){
 			View convert = scheduleLayout.findViewWithTag(pdfClicked);
 			if (convert != null){
 	 			View starLayout = convert.findViewById(R.id.graphical_schedule_event_star);
 	 			View star = starLayout.findViewById(R.id.graphical_schedule_event_star_inner);
 	 			if (appState.pdfIsInFavorites(pdfClicked)){
 	 				star.setBackgroundDrawable(starSelected);
 	 				starLayout.setTag(R.string.selected, 1);
 	 			}
 	 			else {
 					if (pdfClicked.isSpanning()){
 						star.setBackgroundDrawable(starUnselectedSpanning);
 					}else{
 						star.setBackgroundDrawable(starUnselected);
 					}
 					starLayout.setTag(R.string.selected, 0);
 	 			}
 			}
 		}
 	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu ){
		getMenuInflater().inflate( R.menu.menu_graphical_schedule, menu );
		ActionBarHelper.setImageFilter(menu, this);

		// The search item is always hidden here; the configured search view stays inside it.
		final MenuItem searchItem = menu.findItem( R.id.action_search );
		SearchManager searchManager = (SearchManager) getSystemService( Context.SEARCH_SERVICE );
		SearchView searchView = null;
		searchView = (SearchView) MenuItemCompat.getActionView( searchItem );
		searchView.setSearchableInfo( searchManager.getSearchableInfo( getComponentName() ) );
		searchView.setIconifiedByDefault( false );
		searchItem.setVisible(false);
		MenuItem graphicalSchedule = menu.findItem( R.id.action_graphical_schedule );
		MenuItem programme = menu.findItem( R.id.action_programme );
		MenuItem category = menu.findItem( R.id.action_category );

		if ( !appState.getSL( appState.getProjectName() ).isUseGraphicalSchedule() ){
			graphicalSchedule.setVisible(false);
		}

		if ( !appState.getSL( appState.getProjectName() ).isUseFilter() ){
			category.setVisible(false);
		}
		// overviewFile is set only here; pdfOverviewButtonOnClick relies on the menu having been
		// created first.
		overviewFile = new File(appState.getStoragePath(), "programme.pdf");
		if ( appState.getSL( appState.getProjectName() ).isUseProgramme() && overviewFile.exists() ){
			programme.setVisible(true);
		}else{
			programme.setVisible(false);
		}
		// The favorites list hides category, search and programme. Breakout sessions hide only
		// search.
		if (listType == ListType.SCHEDULE_FAVORITES){
			category.setVisible(false);
			searchItem.setVisible(false);
			programme.setVisible(false);
		}
		if (listType == ListType.BREAKOUT_SESSIONS){
			searchItem.setVisible(false);
		}
		updateDayArrows();
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ){
		// Home acts as back, including the flip animation and day result. The other items fall
		// through to the superclass after being handled.
		if ( item.getItemId() == android.R.id.home ){
			onBackPressed();
			return true;
		}
		else if ( item.getItemId() == R.id.action_graphical_schedule ){
			graphicalScheduleButtonOnClick();
		}else if ( item.getItemId() == R.id.action_category ){
			showFilterDialog();
		}else if ( item.getItemId() == R.id.action_programme ){
			pdfOverviewButtonOnClick();
		}

		return super.onOptionsItemSelected( item );
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    // currentDay is saved next to the scroll offsets; onCreate reads it back before the first
	    // fillEvents.
	    outState.putInt(X_OFFSET, xOffset);
	    outState.putInt(Y_OFFSET, yOffset);
	    outState.putInt(CURRENT_DAY, currentDay);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    final int xOff = savedInstanceState.getInt(X_OFFSET);
	    final int yOff = savedInstanceState.getInt(Y_OFFSET);
	    currentDay = savedInstanceState.getInt(CURRENT_DAY);
	    final TwoDScrollView scrollView = (TwoDScrollView) findViewById(R.id.graphical_schedule_two_d_scroll_view);	    
	    // This runs after onCreate, so the grid for the day already exists. Posting delays the
	    // scroll until after layout, when the content has a size to scroll.
	    scrollView.post(new Runnable() {
	        public void run() {
	            scrollView.scrollTo(xOff, yOff);
	        }
	    });
	}

	/**
	 * Converts dp to pixels, rounding to nearest: 130 dp at density 1.5 is 195.5, giving 195.
	 */
	public int getDip(int height){
		return (int)(height * getBaseContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void onScrollChanged(int xOffset, int yOffset) {
		// Ignores repeated reports of the same position so unchanged offsets do not cause another
		// layout pass.
		if (this.xOffset == xOffset && this.yOffset == yOffset)
			return;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		// Negative margins shift the room header left by the horizontal scroll and the time column
		// up by the vertical scroll, so they track the grid. Both views must sit in LinearLayouts
		// for these casts to hold.
		LayoutParams params = roomLayout.getLayoutParams();
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) params;
		params2.setMargins(-xOffset, 0, 0, 0);
		roomLayout.setLayoutParams(params2);
		params = timeLayout.getLayoutParams();
		params2 = (LinearLayout.LayoutParams) params;
		params2.setMargins(0, -yOffset, 0, 0);
		timeLayout.setLayoutParams(params2);

		roomLayoutHead.requestLayout();
		timeLayoutHead.requestLayout();
		roomLayout.requestLayout();
		timeLayout.requestLayout();
	}

	@Override
	public void onSizeChanged(int w, int h) {
		scheduleLinesLayout.removeAllViews();
		Rect r = new Rect();
		Window w2 = getWindow();
		w2.getDecorView().getWindowVisibleDisplayFrame(r);
		int statusBarHeight = r.top;
		int h2 = appState.getScreenPixelsY() - getDip(barHeight + timeHeight) - statusBarHeight;
		int w3 = appState.getScreenPixelsX() - getDip(roomWidth);
		int startHour = startHours.get(currentDay);
		int endHour = endHours.get(currentDay);
		int heightPx = getDip((int) (60 * eventZoom));

		// When the schedule is narrower than the screen minus the room column, the lines are
		// stretched to that width. If the hour span in pixels is shorter than the visible height,
		// endHour is raised to cover it: with 300 px per hour and 1000 px available, 8 to 10
		// (600 px) becomes 8 to 12.
		if ((endHour - startHour) * heightPx < h2)
			endHour = startHour + h2 / heightPx + 1;
		if (w3 > w){
			w = w3;
		}

		int offset = getDip(timeOffset);
		int offset30 = getDip((int)(timeOffset + eventZoom * 30));

		// The line thickness is 4 raw pixels, not converted from dp.
		int hourLineWidthPx = 4;

		// Dashed line used for the half hours
		Bitmap bm = Bitmap.createBitmap(w, hourLineWidthPx, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.gsHourLine));
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[]{ 10, 10 }, 0));
		for (int i = 0; i < hourLineWidth; i++){
			canvas.drawLine(0, i, w, i, paint);
		}
		// Each iteration adds a solid line at the hour, and a dashed line at the half hour except
		// when i equals endHour - 1. Both offsets advance by one hour, 150 dp. Lines go in at
		// index 0.
		for (int i = startHour; i <= endHour; i++) {
			ImageView hourView = new ImageView(this);
			hourView.setBackgroundColor(getResources().getColor(R.color.gsHourLine));
			RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			params.height = hourLineWidthPx;
			params.width = w;
			params.topMargin = offset;
			hourView.setLayoutParams(params);
			scheduleLinesLayout.addView(hourView, 0);
			offset += heightPx;
			if (i != endHour - 1){
				hourView = new ImageView(this);
				hourView.setImageBitmap(bm);
				params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				params.height = hourLineWidthPx;
				params.width = w;
				params.topMargin = offset30;
				hourView.setLayoutParams(params);
				scheduleLinesLayout.addView(hourView, 0);
				offset30 += heightPx;
			}
		}
		// The invalidate and layout request are posted so they run after the current size-change
		// pass.
		scheduleLinesLayout.post(new Runnable() {
		    public void run() {
				scheduleLinesLayout.invalidate();
				scheduleLinesLayout.requestLayout();
		    }
		});
	}

	/**
	 * Gets the number of days from the start date to the end date, both included
	 * @return Number of days
	 */
	private int getNbrOfDays(){
		 Date start;
		 Date end;
		 int days = 1;
		 try {
			// Counts days inclusively: equal start and end dates give 1, and an end two days after
			// the start gives 3. If either date fails to parse, the count stays 1.
			start = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getSL(appState.getProjectName()).getStartDate());
			end = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getSL(appState.getProjectName()).getEndDate());
			days += Days.daysBetween(new DateTime(start.getTime()), new DateTime(end.getTime())).getDays();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;
	}
	private void searchButtonOnClick( View v ){
		onSearchRequested();
	}
	private void graphicalScheduleButtonOnClick(){
		onBackPressed();
	}
	private void pdfOverviewButtonOnClick(){
		// Clears shouldShowSplash so returning from the PDF viewer does not trigger the splash
		// check in onResume.
		shouldShowSplash = false;
		appState.openPDFInternal( overviewFile, "", this );
	}

    public void filterButtonOnClick(){
		Intent intent = new Intent(this, FilterListView.class);
		// Request code 1; the result comes back to onActivityResult.
		startActivityForResult(intent, 1);
	}
	@Override
	public void onBackPressed() {
		if(noAnimationOnBack)
			finish();
		else{
			// flip hands currentDay back with result code 101 (GRAPHICAL_SCHEDULE_RESULT) so the
			// caller can open on the same day.
			flip();
			overridePendingTransition(R.anim.groove_to_middle, R.anim.shrink_to_middle );
		}
	}
	private void flip(){
		Intent intent = new Intent();
		intent.putExtra(CURRENT_DAY, currentDay);
		setResult(GRAPHICAL_SCHEDULE_RESULT, intent);
		finish();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tints the image in the star-selected color while pressed and restores the navigation
		// tint on release. Returning false lets click handling go ahead. The view must be an
		// ImageView with a drawable.
		ImageView view = (ImageView) v;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				view.getDrawable().setColorFilter(getResources().getColor(R.color.starSelected), PorterDuff.Mode.SRC_ATOP);
				view.invalidate();
				break;
			}
			case MotionEvent.ACTION_UP: {
				view.getDrawable().setColorFilter(lc);
				view.invalidate();
				break;
			}
		}
		return false;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode == 100){
    		Bundle bundle = data.getExtras();
    		HashSet selected = (HashSet) bundle.get("selected");
    	}
    }
	
	@Override
	public boolean onSearchRequested(){
		// The list type travels in the search app-data bundle so search results can tell which
		// list they came from.
		Bundle bundle = new Bundle();
		bundle.putSerializable("listType", listType);
		startSearch(null, false, bundle, false);
		return true;
	}

    /**
     * Builds a multi-choice dialog of categories, checked from the current selection. Checking or
     * unchecking edits mSelected directly. OK saves and rebuilds the grid only if at least one
     * category stays selected, and otherwise shows a toast.
     */
    public void showFilterDialog() {
        mSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());

        CharSequence[] categoryChars = new CharSequence[mCategories.size()];
        boolean[] categorySelected = new boolean[categoryChars.length];

        for (int i = 0; i < mCategories.size(); i++) {
            Category category = mCategories.get(i);
            categoryChars[i] = category.getName();
            if (mSelected.contains(category.getId()))
                categorySelected[i] = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.filter)
                .setMultiChoiceItems(categoryChars, categorySelected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        int categoryId = mCategories.get(which).getId();

                        if (isChecked) {
                            mSelected.add(categoryId);
                        } else if (mSelected.contains(categoryId)) {
                            mSelected.remove(categoryId);
                        }
                    }
                })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                if(mSelected.size() > 0) {
                                    appState.setSelectedCategoriesId(mSelected);

                                    fillEvents(currentDay);
                                } else{
                                    Toast.makeText( getApplicationContext(),getString(R.string.choose_category_info_choose_at_least_one), Toast.LENGTH_SHORT ).show();
                                }
                            }
                        })
                .setNeutralButton( R.string.mark_all_none, null )
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                            }
                        });
        LayoutInflater inflater;
        // Indexed by category position. With category colors on, each entry is a snapshot of a
        // cell layout with that category's color bar.
        final Drawable[] drawables = new Drawable[mCategories.size()];
        if(appState.getSL().isUseCategoryColors()){
            inflater = LayoutInflater.from( appState );

            // Render one background per category with its color bar
            for (int i = 0; i < mCategories.size(); i++) {
                View cell = inflater.inflate(R.layout.filter_cell_background , null, false );
                View categoryColor = cell.findViewById(R.id.filter_cell_left_bar_layout);
                int color = appState.getSL(appState.getProjectName()).getCategoryColor(mCategories.get(i).getId());

                LogHelper.debug(TAG, "onClick, color: " + color);
                categoryColor.setBackgroundColor(color);
                LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                cell.setLayoutParams(params);
                int measureSpec = View.MeasureSpec.makeMeasureSpec(appState.getScreenPixelsX(), View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(appState.getDip(75), View.MeasureSpec.EXACTLY);

                // The cell has no parent, so it is measured and laid out by hand at screen width
                // by 75 dp before its drawing cache can be captured as a bitmap.
                cell.measure(measureSpec, heightSpec);
                cell.layout(0, 0, appState.getScreenPixelsX() , appState.getDip(75));
                cell.setDrawingCacheEnabled(true);
                cell.buildDrawingCache();
                Bitmap bitmap = cell.getDrawingCache();

                drawables[i] = new BitmapDrawable(getResources(), bitmap);

            }

         }
		final AlertDialog dia = builder.create();
		dia.setOnShowListener( new DialogInterface.OnShowListener(){
			@Override
			public void onShow( final DialogInterface dialog ){
				// The list exists only once the dialog is showing, so the backgrounds and neutral
				// button are wired up here.
				final ListView list = ( (AlertDialog) dialog ).getListView();
				if(appState.getSL().isUseCategoryColors()){
					list.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView listView, int scrollState) {

						}

						@Override
						public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							// For each visible row, the child index is its position minus the
							// first visible position. The row gets the background snapshot for its
							// category, using setBackgroundDrawable up to API 15 and setBackground
							// after.
							for (int i = 0 ; i < list.getCount() ; i++) {
								if(i >= list.getFirstVisiblePosition() && i < list.getCount()) {
									int childIndex = i - list.getFirstVisiblePosition();

									View listItem = list.getChildAt(childIndex );
									if(listItem != null) {
										if (Helper.getSDKVersion() <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
											listItem.setBackgroundDrawable(drawables[i]);
										} else {
											listItem.setBackground(drawables[i]);
										}
									}
								}
							}
						}
					});
				}
				// Neutral button toggles between selecting all and none
				dia.getButton( AlertDialog.BUTTON_NEUTRAL ).setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick( View v ){
						ListView list = ( (AlertDialog) dialog ).getListView();
						boolean tempSelected = false;
						for ( int i = 0; i < categorySelected.length; i++ ){
							if ( categorySelected[ i ] ){
								tempSelected = true;
								break;
							}
						}
						for ( int i = 0; i < list.getCount(); i++ ){
							categorySelected[ i ] = !tempSelected;
							list.setItemChecked( i, !tempSelected );
							int categoryId = mCategories.get(i).getId();

							if ( tempSelected ){
								if ( mSelected.contains( categoryId ) ){
									mSelected.remove( categoryId );
								}
							}else{
								mSelected.add( categoryId );
							}
						}
					}
				} );
			}
		});
		dia.show();
	}
	
	@Override
    public Filter getFilter() {
	    return null;
    }
}
