/*
 * Shows one day of an event programme as a two-way scrollable grid: each room is a row, the time
 * axis runs left to right, and each event is a box placed by its start offset and sized by its
 * duration. fillEvents drives every redraw. It first calls calculateStartEndTimesAndFilter, which
 * rebuilds the per-day event lists and hour ranges, then builds the room rows, room labels, time
 * labels, title and day arrows for currentDay. onSizeChanged draws the hour lines from the same
 * startHours and endHours. onScrollChanged shifts the room column and time header so they stay
 * aligned with the scrolled grid. currentDay is shared by all of these and must index an existing
 * day before any of them runs.
 */
package com.aldadex.general.scheduleView;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.aldadex.general.Comparators.RoomComparator;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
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

import org.joda.time.Days;
import org.joda.time.DateTime;

/**
 * Each implemented interface is fed by a registration in onCreate: the scroll view calls
 * onScrollChanged, the schedule layout calls onSizeChanged, and the three nav bar image buttons
 * call onTouch for their pressed tint. getFilter returns null.
 */
@SuppressWarnings("deprecation")
public class GraphicalSchedule extends SlidingMenuActivity implements OnScrollListener, MyLinearLayoutOnSizeChangedListener, OnTouchListener, Filterable {

    private final String TAG = "GraphicalSchedule";

    private Global appState;

    private TwoDScrollView twoDScrollView;
    private RelativeLayout roomLayout;
    private LinearLayout timeLayout;
    private LinearLayout roomLayoutHead;
    private LinearLayout timeLayoutHead;
    private TextView titleTextView;
    private MyLinearLayout scheduleLayout;
    private RelativeLayout scheduleLinesLayout;
    private RelativeLayout scheduleHeadLayout;
    private FrameLayout nothingToShowLayout;
    private ImageView prevDayButton;
    private ImageView nextDayButton;
    private ImageButton searchButton;
    private ImageButton graphicalScheduleButton;
    private ImageButton pdfOverviewButton;
    private Button categoryButton;
    private File overviewFile;
    private boolean noAnimationOnBack;
    private PdfObject pdfClicked;

    /**
     * Multiplies every RGB channel by zero and adds full white, so any icon it is applied to turns
     * solid white while keeping its own alpha.
     */
    private LightingColorFilter lc;

    private Drawable starUnselected;
    private Drawable starSelected;

    /**
     * Outer index is the day number taken from each event's getSchemeDetail(); startHours and
     * endHours are parallel lists giving the first hour and the exclusive last hour shown for that
     * day.
     */
    private ArrayList<ArrayList<PdfObject>> schemeList;
    private ArrayList<Integer> startHours;
    private ArrayList<Integer> endHours;
    private int currentDay;
    /**
     * Ends up as the inclusive number of programme days from getNbrOfDays;
     * calculateStartEndTimesAndFilter pads schemeList to at least this many entries.
     */
    private int days;
    private int eventHeight = 100;
    /**
     * Multiplier from the event offset and duration units to dp; 60 * 2.5 makes every hour 150 dp
     * wide before density scaling.
     */
    private double eventZoom = 2.5;
    private int starOffset = 10;
    private int starSize = 20;
    private int barHeight = 50;
    private int timeHeight = 30;
    private int timeOffset = 20;
    private int roomWidth = 50;
    private int hourLineWidth = 4;
    /**
     * Last scroll position seen by onScrollChanged; it is reset on day changes and saved with the
     * instance state.
     */
    private int xOffset = 0;
    private int yOffset = 0;

    private boolean useScrollToCorrectTime = false;
    protected boolean shouldShowSplash;

    protected ArrayList<String> filterCategories;
    protected ListType listType;
    protected String workshopType;
    protected HashSet<Integer> filtersSelected;

    private static final String X_OFFSET = "xOffset";
    private static final String Y_OFFSET = "yOffset";
    /**
     * Shared key for the starting day in the launch intent and for the saved instance state.
     */
    public static final String CURRENT_DAY = "currentDay";

    /**
     * Result code that flip() sets so the opening screen can read back the day that was being
     * shown.
     */
    public final static int GRAPHICAL_SCHEDULE_RESULT = 101;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graphical_schedule);
        View v = findViewById(R.id.slide_abstract_events_holder);
        Helper.setBackgroundColorToView(v);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, GraphicalSchedule.this);

        setActionBarTitle("");
        Bundle extras = getIntent().getExtras();
        listType = (ListType) extras.get("listType");
        noAnimationOnBack = extras.getBoolean("noAnimationOnBack", false);

        appState = (Global) getApplicationContext();

        scheduleLayout = (MyLinearLayout) findViewById(R.id.graphical_schedule_schedule_layout);
        scheduleHeadLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_schedule_head_layout);
        scheduleLinesLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_schedule_lines);
        nothingToShowLayout = (FrameLayout) findViewById(R.id.graphical_schedule_nothing_to_show);
        twoDScrollView = (TwoDScrollView) findViewById(R.id.graphical_schedule_two_d_scroll_view);
        roomLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_time_layout);
        timeLayout = (LinearLayout) findViewById(R.id.graphical_schedule_time_layout_2);
        roomLayoutHead = (LinearLayout) findViewById(R.id.graphical_schedule_room_layout_head);
        timeLayoutHead = (LinearLayout) findViewById(R.id.graphical_schedule_time_2_layout_head);
        searchButton = (ImageButton) findViewById(R.id.searchButton);
        graphicalScheduleButton = (ImageButton) findViewById(R.id.scheduleOverviewButton);
        pdfOverviewButton = (ImageButton) findViewById(R.id.schedulePdfOverviewButton);
        categoryButton = (Button) findViewById(R.id.categoryButton);

        nextDayButton = (ImageView) findViewById(R.id.graphical_schedule_next_day);
        prevDayButton = (ImageView) findViewById(R.id.graphical_schedule_previous_day);

        // White color filter for the nav bar icons
        lc = new LightingColorFilter(0x000000, 0xFFFFFFFF);


        Drawable image = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
        image.setColorFilter(lc);
        searchButton.setImageDrawable(image);

        image = appState.setDrawableNavBarResource(R.drawable.schedule_icon_2);
        image.setColorFilter(lc);
        graphicalScheduleButton.setImageDrawable(image);

        image = appState.setDrawableNavBarResource(R.drawable.abstract_icon);
        image.setColorFilter(lc);
        pdfOverviewButton.setImageDrawable(image);

        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                searchButtonOnClick(v);

            }
        });

        graphicalScheduleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                graphicalScheduleButtonOnClick();

            }
        });

        pdfOverviewButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                pdfOverviewButtonOnClick();

            }
        });

        categoryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                filterButtonOnClick();

            }
        });

        searchButton.setOnTouchListener(this);
        graphicalScheduleButton.setOnTouchListener(this);
        pdfOverviewButton.setOnTouchListener(this);

        // Each button is shown or hidden by the project's configuration; onCreateOptionsMenu
        // repeats the same checks for the matching menu items.
        if (!appState.getSL(appState.getProjectName()).isUseGraphicalSchedule()) {
            graphicalScheduleButton.setVisibility(View.GONE);
        }

        if (!appState.getSL(appState.getProjectName()).isUseFilter()) {
            categoryButton.setVisibility(View.GONE);
        }

        // The programme button counts as visible only when the feature is enabled and
        // programme.pdf is already present in app storage.
        overviewFile = new File(appState.getStoragePath(), "programme.pdf");
        if (appState.getSL(appState.getProjectName()).isUseProgramme() && overviewFile.exists()) {
            pdfOverviewButton.setVisibility(View.VISIBLE);
        } else {
            pdfOverviewButton.setVisibility(View.INVISIBLE);
        }

        // The favourites view hides filtering, search and the programme, which overrides the
        // visibility chosen by the checks above.
        if (listType == ListType.SCHEDULE_FAVORITES) {
            categoryButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            pdfOverviewButton.setVisibility(View.GONE);
        }


        // workshopType is read only for breakout sessions; calculateStartEndTimesAndFilter
        // compares it with each event's short type.
        if (listType == ListType.BREAKOUT_SESSIONS) {
            searchButton.setVisibility(View.GONE);
            workshopType = extras.getString("workshopType");
        }

        titleTextView = (TextView) findViewById(R.id.graphical_schedule_title_text);

        twoDScrollView.setOnScrollListener(this);
        schemeList = new ArrayList<ArrayList<PdfObject>>();
        startHours = new ArrayList<Integer>();
        endHours = new ArrayList<Integer>();

        // This value is replaced a few lines below by getNbrOfDays(), which counts the days
        // inclusively.
        days = Days.daysBetween(appState.getSL(appState.getProjectName()).getStartDateDate(),
                appState.getSL(appState.getProjectName()).getEndDateDate()).getDays();

        scheduleLayout.setOnSizeChangedListener(this);

        appState = (Global) getApplicationContext();

        starUnselected = appState.getStar().getConstantState().newDrawable(getResources());
        starSelected = appState.getStarSelected().getConstantState().newDrawable(getResources());

        days = getNbrOfDays();

        // The intent's day is the default, and a saved state read afterwards takes precedence
        // after recreation; with neither present, currentDay stays 0.
        if (extras != null) {
            currentDay = extras.getInt(CURRENT_DAY);
        }
        if (savedInstanceState != null) {
            currentDay = savedInstanceState.getInt(CURRENT_DAY);
        }

        // This must run before the layout reports a size, because onSizeChanged reads startHours
        // and endHours for currentDay, and this call fills them.
        fillEvents(currentDay);

        // -10 is a starting value that cannot match a valid day index, so when the date fails to
        // parse the later scroll check never fires.
        int today = -10;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date startDate = sdf.parse(appState.getSL(appState.getProjectName()).getStartDate());

            Date currentDate = Calendar.getInstance().getTime();
            long diff = currentDate.getTime() - startDate.getTime();
            // Whole days elapsed since the start date, truncated by integer division: 36 hours
            // after midnight of the start day gives 1.
            today = (int) (diff / (24 * 60 * 60 * 1000));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Scrolling to the current hour happens only on a fresh launch showing today and only when
        // useScrollToCorrectTime is true, which it is at declaration.
        if (savedInstanceState == null && today == currentDay && useScrollToCorrectTime) {
            scrollToCorrectTime(currentDay);
        }
        
        // Flag key built from ScheduleListView's prefix plus the project name, so each project
        // keeps its own first-start flag.
        String FIRST_START = ScheduleListView.FIRST_START + getString(R.string.project_name);
        SharedPreferences prefs = appState.getSharedPreferences();
        
        // On the first launch of the plain schedule with filtering enabled, the filter screen
        // opens automatically, and the flag is then committed as false so this happens only once.
        if (prefs.getBoolean(FIRST_START, true) && appState.getSL(appState.getProjectName()).isUseFilter() && listType == ListType.SCHEDULE) {
            boolean firstStart = prefs.getBoolean(FIRST_START, true);
            prefs.edit().putBoolean(FIRST_START, firstStart);
            filterButtonOnClick();
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(FIRST_START, false);
            edit.commit();
        }
    }

    /**
     * Rebuilds the whole grid for the given day. It recomputes the lists, sorts that day's events
     * so each room's events are adjacent, and opens a new row whenever the room name changes. Each
     * event is placed inside its row at a left margin derived from its start, and the hour labels,
     * title and arrows are refreshed afterwards.
     */
    @SuppressWarnings({"deprecation", "ResourceType"})
    private void fillEvents(int currentDay) {
        int sdk = android.os.Build.VERSION.SDK_INT;
            // All three containers are cleared first, because the method is called again on day
            // changes and after filtering, and the new views would otherwise stack on the old
            // ones.
            scheduleLayout.removeAllViews();
            roomLayout.removeAllViews();
            timeLayout.removeAllViews();

            calculateStartEndTimesAndFilter();

            final ArrayList<?> rooms = appState.getSL(appState.getProjectName()).getRooms();
            // currentDay must be below schemeList.size(); the padding to days in
            // calculateStartEndTimesAndFilter covers 0 to days - 1.
            ArrayList<PdfObject> day = schemeList.get(currentDay);
            if (rooms.size() > 0) {
                Collections.sort(day, new Comparator<PdfObject>() {

                    @Override
                    public int compare(PdfObject arg0, PdfObject arg1) {
                        // Rooms missing from the configured list rank as 10000000, so they sort
                        // after every listed room. Both ranks stay between 0 and 10000000, so the
                        // subtraction cannot overflow. Unlisted rooms are ordered by room name
                        // among themselves, so each one stays together.
                        int first = rooms.indexOf(arg0.getRoom());
                        int second = rooms.indexOf(arg1.getRoom());
                        if (first < 0) {
                            first = 10000000;
                        }
                        if (second < 0) {
                            second = 10000000;
                        }
                        if (first == 10000000 && second == 10000000) {
                            return arg0.getRoomName().compareTo(arg1.getRoomName());
                        }
                        return first - second;
                    }
                });
            } else {
                // With no configured room order, the shared RoomComparator decides the order, and
                // the grouping below only needs equal room names to end up adjacent.
                Collections.sort(day, new RoomComparator());
            }
            // Starting value that differs from real room names, so the first event opens the first
            // row unless its room name is exactly this string.
            String lastRoom = "k29acas9490a";
            // This local shadows the roomLayout field: the local holds the current row of events,
            // while this.roomLayout is the left column of room labels filled by fillRooms.
            RelativeLayout roomLayout = null;
            int roomCounter = 0;
            for (final PdfObject pdf : day) {
                // A new row starts only when the room name differs from the previous event's, so a
                // room that reappears after another room would get a second row and label.
                if (!lastRoom.equals(pdf.getRoomName())) {
                    roomLayout = newRoomLayout();
                    scheduleLayout.addView(roomLayout);
                    fillRooms(pdf.getRoomName(), roomCounter);
                    lastRoom = pdf.getRoomName();
                    roomCounter++;
                }

                View event = getLayoutInflater().inflate(R.layout.graphical_schedule_event, null);
                TextView title = (TextView) event.findViewById(R.id.graphical_schedule_event_title);
                TextView subTitle = (TextView) event.findViewById(R.id.graphical_schedule_event_author);

                if (appState.getSL(appState.getProjectName()).isUseCategoryColors()) {

                    View box = event.findViewById(R.id.graphical_schedule_event_box);

                    // mutate() gives this event its own drawable state, so the colour filter and
                    // alpha set below do not spread to other boxes using the same resource.
                    Drawable background = getResources().getDrawable(R.drawable.gs_event_background_new).mutate();

                    // In highlight mode, an event whose categories match a selected filter gets
                    // that category's colour at alpha 180. An unmatched event falls back to its
                    // first category's colour at a faint alpha of 50, or, if that colour is 0,
                    // keeps the untinted background at 180.
                    if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
                        int color = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstIdWithSelected(filtersSelected));

                        if (color == 0) {
                            color = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstId());

                            if (color != 0) {
                                background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                if (sdk >= 11) {
                                    background.setAlpha(50);
                                }
                            } else if (sdk >= 11) {
                                background.setAlpha(180);
                            }
                        } else {
                            background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            if (sdk >= 11) {
                                background.setAlpha(180);
                            }
                        }
                    } else {
                        background.setColorFilter(appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstIdWithSelected(filtersSelected)), PorterDuff.Mode.SRC_ATOP);
                        if (sdk >= 11) {
                            background.setAlpha(180);
                        }
                    }

                    // setBackground exists only from API 16, so older devices use the deprecated
                    // setter.
                    if (sdk < 16) {
                        box.setBackgroundDrawable(background);
                    } else {
                        box.setBackground(background);
                    }
                }

                title.setText(pdf.getTitle());
                subTitle.setText(pdf.getPeopleToShowInCell());

                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.height = getDip(eventHeight);
                // Width is duration * eventZoom plus starOffset: a duration of 60 gives 60 * 2.5 +
                // 10 = 160 before dp conversion.
                params.width = getDip((int) (pdf.getDuration() * eventZoom + starOffset));

                // The day's first hour times 150 is subtracted so that hour lines up at
                // timeOffset. For example, with startHours 8, an offset of 1250 gives 1250 + 20 -
                // 1200 - 10 = 60 before dp conversion. The starOffset subtraction matches the
                // starOffset added to the width.
                params.leftMargin = getDip(pdf.getStartOffset(eventZoom) + timeOffset - startHours.get(pdf.getSchemeDetail()) * (int) (eventZoom * 60) - starOffset);
                event.setLayoutParams(params);
                // The event carries its PdfObject as tag; eventOnClick reads it back, and onResume
                // finds this view by that tag.
                event.setTag(pdf);
                event.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        eventOnClick(v);

                    }

                });

                View star = event.findViewById(R.id.graphical_schedule_event_star);
                star.setTag(pdf);
                star.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        favoriteOnClick(v);

                    }
                });
                // The R.string.selected tag records 1 or 0 for the star's current state, which
                // favoriteOnClick flips without querying the favourites again.
                View starInner = star.findViewById(R.id.graphical_schedule_event_star_inner);
                if (appState.pdfIsInFavorites(pdf)) {
                    starInner.setBackgroundDrawable(starSelected);
                    star.setTag(R.string.selected, 1);
                } else {
                    starInner.setBackgroundDrawable(starUnselected);
                    star.setTag(R.string.selected, 0);
                }
                star.setVisibility(View.VISIBLE);
                roomLayout.addView(event);
            }

            fillHours(currentDay);

            fillTitle(currentDay);

            updateDayArrows();

            // roomCounter counts rows created, so an empty day shows the placeholder instead of an
            // empty grid.
            if(roomCounter!=0)
                nothingToShowLayout.setVisibility(View.GONE);
            else
                nothingToShowLayout.setVisibility(View.VISIBLE);


            // Changed children do not always trigger a new pass on their own, so each container is
            // explicitly invalidated and relaid out.
            this.roomLayout.invalidate();
            this.roomLayout.requestLayout();
            this.timeLayout.invalidate();
            this.timeLayout.requestLayout();
            this.scheduleLayout.invalidate();
            this.scheduleLayout.requestLayout();
            this.scheduleLayout.refreshDrawableState();
    }

    /**
     * Adds the label for one room row plus the separator below it, and for the first row also a
     * separator at the top. Positions are multiples of the row height: at density 2, the row
     * height is 200 px, so row 2's label sits at 400 and its lower separator at 600.
     */
    private void fillRooms(String roomName, int roomCounter) {
        TextView roomView = new TextView(this);
        LayoutParams roomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        roomParams.height = getDip(eventHeight);
        roomParams.topMargin = getDip(eventHeight) * roomCounter;
        roomView.setLayoutParams(roomParams);
        roomView.setText(roomName);
        roomView.setTextColor(getResources().getColor(R.color.white));
        roomView.setGravity(Gravity.CENTER);
        this.roomLayout.addView(roomView);

        if (roomCounter == 0) {
            LinearLayout roomSeparator = new LinearLayout(this);
            LayoutParams roomSeparatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            roomSeparatorParams.height = getDip(2);
            roomSeparatorParams.topMargin = 0;
            roomSeparator.setLayoutParams(roomSeparatorParams);
            roomSeparator.setGravity(Gravity.CENTER);
            roomSeparator.setBackgroundResource(R.drawable.gs_room_separator);

            this.roomLayout.addView(roomSeparator);
        }

        LinearLayout roomSeparator = new LinearLayout(this);
        LayoutParams roomSeparatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        roomSeparatorParams.height = getDip(2);
        roomSeparatorParams.topMargin = getDip(eventHeight) * (roomCounter + 1);
        roomSeparator.setLayoutParams(roomSeparatorParams);
        roomSeparator.setGravity(Gravity.CENTER);
        roomSeparator.setBackgroundResource(R.drawable.gs_room_separator);

        this.roomLayout.addView(roomSeparator);
    }

    /**
     * Adds one label per hour from the day's start hour to ten hours past its end hour, each 150
     * dp wide so the labels line up with the hour lines. Hours wrap with modulo 24, so 25 is shown
     * as 01.00.
     */
    private void fillHours(int currentDay) {
        int hour = startHours.get(currentDay);
        int toHour = endHours.get(currentDay);
        int hourWidth = getDip((int) (60 * eventZoom));
        int hourOffset = timeOffset;

        String time;
        String timep;
        int tmp;

        for (int i = hour; i <= toHour + 10; i++) {
            tmp = i % 24;
            if (tmp < 10) {
                time = "0" + tmp + ".00";
            } else {
                time = tmp + ".00";
            }

            if (tmp < 10) {
                timep = "0" + tmp + ".30";
            } else {
                timep = tmp + ".30";
            }

            TextView timeView = new TextView(this);

            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            timeParams.width = hourWidth;
            // The first label gets a 2 dp left margin.
            if (i == hour) {
                timeParams.leftMargin = getDip(2);
            }
            timeView.setLayoutParams(timeParams);
            timeView.setText(time);
            timeView.setTextColor(getResources().getColor(R.color.white));
            timeView.setGravity(Gravity.CENTER_VERTICAL);
            timeLayout.addView(timeView);

        }
    }

    /**
     * Title is the start date plus currentDay days, shown as the capitalised weekday over "d MMM".
     * If parsing fails, day still holds the raw start date string and month stays empty, so that
     * string is shown above an empty line.
     */
    private void fillTitle(int currentDay) {
        Date date;
        String day = "";
        String month = "";
        day = appState.getSL(appState.getProjectName()).getStartDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputDay;
        SimpleDateFormat outputMonth;
        try {
            date = sdf.parse(day);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DATE, currentDay);
            Date tmp = c.getTime();
            // The "iim" project always gets English names; other projects use the device locale.
            if (appState.getProjectName().equals("iim")) {
                outputDay = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                outputMonth = new SimpleDateFormat("d MMM", Locale.ENGLISH);
            } else {
                outputDay = new SimpleDateFormat("EEEE", Locale.getDefault());
                outputMonth = new SimpleDateFormat("d MMM", Locale.getDefault());
            }
            day = outputDay.format(tmp);
            day = Character.toUpperCase(day.charAt(0)) + (day.length() > 1 ? day.substring(1) : "");
            month = outputMonth.format(tmp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        titleTextView.setText(day + "\n" + month);
    }

    /**
     * Rebuilds schemeList, startHours, endHours, filtersSelected and filterCategories from the
     * full list on every call. Events are grouped by day index. Each day's hour range is the
     * minimum start hour and the maximum end hour plus one across its kept events.
     */
    private void calculateStartEndTimesAndFilter() {
        HashSet<String> categoriesNames = new HashSet<String>();
        filtersSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());
        filterCategories = new ArrayList<String>();
        schemeList = new ArrayList<ArrayList<PdfObject>>();
        startHours = new ArrayList<Integer>();
        endHours = new ArrayList<Integer>();

        ArrayList<PdfObject> list;
        // Schedule and breakout views read the project's scheme list; every other list type reads
        // the favourites.
        if (listType == ListType.SCHEDULE || listType == ListType.BREAKOUT_SESSIONS) {
            list = appState.getSchemeList(appState.getProjectName());
        } else {
            list = appState.getFavoritesList();
        }

        for (PdfObject pdf : list) {
            int schemeDetail = pdf.getSchemeDetail();
            // Events with a negative day index are never placed on the grid, though their
            // categories are still collected below.
            if (schemeDetail >= 0) {
                // Favourites are taken as they are, the plain schedule keeps only approved events,
                // and breakout sessions keep only events whose short type equals workshopType.
                if (listType == ListType.SCHEDULE_FAVORITES
                || listType == ListType.SCHEDULE && pdf.isSchemeApproved()
                || listType == ListType.BREAKOUT_SESSIONS && pdf.getTypeShort().equals(workshopType)) {
                    // Grows the lists up to this event's index, so indices are never skipped. New
                    // slots start at 23 and 0, so the first event's hours always replace them; a
                    // slot that never receives an event keeps 23 and 0.
                    if (schemeList.size() <= schemeDetail) {
                        for (int i = 0; i <= schemeDetail; i++) {
                            if (schemeList.size() <= i) {
                                schemeList.add(i, new ArrayList<PdfObject>());
                                startHours.add(i, 23);
                                endHours.add(i, 0);
                            }
                        }
                    }
                    // When filtering is on and not in highlight mode, events outside the filter
                    // are dropped entirely. In highlight mode every event stays, and fillEvents
                    // colours it by the selection.
                    if (appState.getSL(appState.getProjectName()).isUseFilter() && !appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
                        if (appState.isInFilter(pdf)) {
                            schemeList.get(schemeDetail).add(pdf);
                            if (pdf.getStartHour() < startHours.get(schemeDetail)) {
                                startHours.set(schemeDetail, pdf.getStartHour());
                            }
                            // The end hour is stored plus one, so an event ending at 17:xx extends
                            // the day to 18.
                            if (pdf.getEndHour() + 1 > endHours.get(schemeDetail)) {
                                endHours.set(schemeDetail, pdf.getEndHour() + 1);
                            }
                        }
                    } else {
                        schemeList.get(schemeDetail).add(pdf);
                        if (pdf.getStartHour() < startHours.get(schemeDetail)) {
                            startHours.set(schemeDetail, pdf.getStartHour());
                        }
                        if (pdf.getEndHour() + 1 > endHours.get(schemeDetail)) {
                            endHours.set(schemeDetail, pdf.getEndHour() + 1);
                        }
                    }
                }
            }

            // Fill filterCategories
            if (appState.getSL(appState.getProjectName()).isUseFilter()) {
                // Category names are gathered from every event in the list, whether or not it
                // passed the checks above. Empty names are skipped, and duplicates are removed
                // while keeping first-seen order.
                ArrayList<Category> categories = pdf.getCategories();
                for (Category category : categories) {
                    if (category.getName().length() != 0 && !categoriesNames.contains(category.getName())) {

                        categoriesNames.add(category.getName());
                        filterCategories.add(category.getName());

                    }
                }
            }

        }

        // Days after the last day with events are padded with empty lists and a default range of 8
        // to 18, so every day below days can be shown.
        for (int i = schemeList.size(); i < days; i++) {
            schemeList.add(new ArrayList<PdfObject>());
            startHours.add(8);
            endHours.add(18);
        }
    }

    private RelativeLayout newRoomLayout() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return relativeLayout;
    }

    /**
     * Animates a horizontal scroll to the current hour, computed with the same formula as event
     * margins. For example, at 14 o'clock with start hour 9, the target is 14*150 + 20 - 9*150 -
     * 10 = 760 before dp conversion. Nothing happens unless the current hour is past the day's
     * start hour.
     */
    private void scrollToCorrectTime(final int currentDay) {
        Calendar rightNow = Calendar.getInstance();
        int now = rightNow.get(Calendar.HOUR_OF_DAY);
        int startHour = startHours.get(currentDay);
        int endHour = endHours.get(currentDay);
        int time;

        if (now > startHour) {
            time = getDip((int) (now * 60 * eventZoom + timeOffset - startHours.get(currentDay) * 60 * eventZoom - starOffset));
            final int timeFinal = time;
            twoDScrollView.post(new Runnable() {

                @Override
                public void run() {

                    try {
                        // The posted runnable runs on the main thread, so this pause holds it for
                        // half a second before the animation starts.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {

                    }
                    new CountDownTimer(1000, 50) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Each 50 ms tick moves linearly toward the target by the elapsed
                            // fraction of one second; for example, with 250 ms left the position
                            // is three quarters of the target.
                            twoDScrollView.scrollTo((int) (timeFinal * ((1000 - millisUntilFinished) / (double) 1000)), 0);
                        }

                        @Override
                        public void onFinish() {
                        }

                    }.start();
                }
            });
        }
    }

    private void eventOnClick(View v) {
        PdfObject obj = (PdfObject) v.getTag();
        // Remembered so onResume can resync this event's star with the favourites state after the
        // detail screen returns.
        pdfClicked = obj;
        appState.removeUpdatedFromSchedule(obj.getId());
        Intent intent = new Intent(this, AbstractSlideView.class);
        intent.putExtra("pdf", obj);
        startActivity(intent);
        appState.addEvent(Global.GAClickName.PROGRAM, "graphCellOnClick", obj.getTitle());
    }

    /**
     * Day navigation redraws the grid and returns the scroll view to the origin. The arrows are
     * hidden at the ends by updateDayArrows, which keeps currentDay within 0 to days - 1.
     */
    public void previousDayOnClick(View v) {
        currentDay--;
        fillEvents(currentDay);
        xOffset = 0;
        yOffset = 0;
        twoDScrollView.scrollTo(0, 0);
    }

    public void nextDayOnClick(View v) {
        currentDay++;
        fillEvents(currentDay);
        xOffset = 0;
        yOffset = 0;
        twoDScrollView.scrollTo(0, 0);
    }

    private void updateDayArrows() {
        // 4 and 0 are View.INVISIBLE and View.VISIBLE. With a single day, both arrows are hidden.
        if (currentDay == 0 && currentDay == days - 1) {
            prevDayButton.setVisibility(4);
            nextDayButton.setVisibility(4);
        } else if (currentDay == 0) {
            prevDayButton.setVisibility(4);
            nextDayButton.setVisibility(0);
        } else if (currentDay == days - 1) {
            nextDayButton.setVisibility(4);
            prevDayButton.setVisibility(0);
        } else {
            nextDayButton.setVisibility(0);
            prevDayButton.setVisibility(0);
        }
    }

    private void favoriteOnClick(View v) {
        PdfObject obj = (PdfObject) v.getTag();
        // Toggles the favourite in app state, then flips the star image from its own tag rather
        // than reading the new state back.
        appState.addOrDeletePdfToFavorites(obj, appState.getProjectName());
        int selected = (Integer) v.getTag(R.string.selected);
        View starInner = v.findViewById(R.id.graphical_schedule_event_star_inner);
        if (selected == 0) {
            v.setTag(R.string.selected, 1);
            starInner.setBackgroundDrawable(starSelected);
        } else {
            v.setTag(R.string.selected, 0);
            starInner.setBackgroundDrawable(starUnselected);
        }
        // Reapplies the 20 dp minimum size after the background drawable is swapped.
        int dip = getDip(starSize);
        starInner.setMinimumHeight(dip);
        starInner.setMinimumWidth(dip);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((Global) getApplicationContext()).setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The splash or background refresh runs only when the app was paused longer than the
        // splash time and shouldShowSplash is set. The flag is still false on the first resume
        // after creation and after opening the programme PDF, and it is reset to true below.
        if (System.currentTimeMillis() - ((Global) getApplicationContext()).getLatestPause() > ((Global) getApplicationContext()).getSplashTime() && shouldShowSplash) {
            if (appState.getSL(appState.getProjectName()).isUseSplash()) {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            } else {
                new BackgroundThread(getBaseContext(), (Global) getApplicationContext()).start();
            }
        }

        shouldShowSplash = true;

        if (pdfClicked != null) {

            // Both the event box and its star carry pdfClicked as tag; the search checks the event
            // box before its children, so the box is returned and its star is looked up inside it.
            View event = scheduleLayout.findViewWithTag(pdfClicked);

            if (event != null) {
                View star = event.findViewById(R.id.graphical_schedule_event_star);
                View starInner = star.findViewById(R.id.graphical_schedule_event_star_inner);
                if (appState.pdfIsInFavorites(pdfClicked)) {
                    starInner.setBackgroundDrawable(starSelected);
                    star.setTag(R.string.selected, 1);
                } else {
                    starInner.setBackgroundDrawable(starUnselected);
                    star.setTag(R.string.selected, 0);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_graphical_schedule, menu);

        // Set image-filter for the menu.
        ActionBarHelper.setImageFilter(menu, this);

        // Set up search-bar
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        // The search item is hidden in every case.
        searchMenuItem.setVisible(false);

        MenuItem gsMenuItem = menu.findItem(R.id.action_graphical_schedule);
        MenuItem programmeMenuItem = menu.findItem(R.id.action_programme);
        MenuItem categoryMenuItem = menu.findItem(R.id.action_category);

        if (!appState.getSL(appState.getProjectName()).isUseGraphicalSchedule()) {
            gsMenuItem.setVisible(false);
        }

        if (!appState.getSL(appState.getProjectName()).isUseFilter()) {
            categoryMenuItem.setVisible(false);
        }

        overviewFile = new File(appState.getStoragePath(), "programme.pdf");
        if (appState.getSL(appState.getProjectName()).isUseProgramme() && overviewFile.exists()) {
            programmeMenuItem.setVisible(true);
        } else {
            programmeMenuItem.setVisible(false);
        }

        if (listType == ListType.SCHEDULE_FAVORITES) {
            categoryMenuItem.setVisible(false);
            searchMenuItem.setVisible(false);
            programmeMenuItem.setVisible(false);
        }

        if (listType == ListType.BREAKOUT_SESSIONS) {
            searchMenuItem.setVisible(false);
        }

        // Arrow visibility is refreshed here as well, since the menu can be built after fillEvents
        // has run.
        updateDayArrows();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.action_graphical_schedule) {
            graphicalScheduleButtonOnClick();
        } else if (item.getItemId() == R.id.action_category) {
            filterButtonOnClick();
        } else if (item.getItemId() == R.id.action_programme) {
            pdfOverviewButtonOnClick();
        }
        // Handled items other than Home still pass on to the superclass.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(X_OFFSET, xOffset);
        outState.putInt(Y_OFFSET, yOffset);
        outState.putInt(CURRENT_DAY, currentDay);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Layout may not be done yet, so the saved offsets are applied in a posted runnable; an
        // immediate scrollTo could be clamped against unmeasured content.
        final int xOff = savedInstanceState.getInt(X_OFFSET);
        final int yOff = savedInstanceState.getInt(Y_OFFSET);
        currentDay = savedInstanceState.getInt(CURRENT_DAY);

        final TwoDScrollView scrollView = (TwoDScrollView) findViewById(R.id.graphical_schedule_two_d_scroll_view);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(xOff, yOff);
            }
        });
    }

    /**
     * Converts dp to pixels, rounding to nearest: 100 at density 1.5 gives 150.5, truncated to
     * 150.
     */
    public int getDip(int in) {
        final float scale = getBaseContext().getResources().getDisplayMetrics().density;
        return (int) (in * scale + 0.5f);
    }

    @Override
    public void onScrollChanged(int xOffset, int yOffset) {
        LogHelper.debug(TAG, "onScrollChanged(): " + xOffset + "," + yOffset);
        // Unchanged offsets return early, which avoids re-laying out the headers on repeated
        // callbacks.
        if (this.xOffset == xOffset && this.yOffset == yOffset) {
            return;
        }
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        // Negative margins slide the room column up by the vertical scroll and the time row left
        // by the horizontal scroll. Both casts require these views to sit inside LinearLayouts.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) roomLayout.getLayoutParams();
        params.setMargins(0, -yOffset, 0, 0);
        roomLayout.setLayoutParams(params);
        params = (LinearLayout.LayoutParams) timeLayout.getLayoutParams();
        params.setMargins(-xOffset, 0, 0, 0);
        timeLayout.setLayoutParams(params);
        roomLayoutHead.requestLayout();
        timeLayoutHead.requestLayout();
        roomLayout.requestLayout();
        timeLayout.requestLayout();
    }

    /**
     * Redraws the vertical hour and half-hour lines each time the schedule layout changes size.
     * Line height is the visible screen height below the bars, raised to the second argument when
     * that is larger.
     */
    @Override
    public void onSizeChanged(int h, int w) {
        scheduleLinesLayout.removeAllViews();
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;

        int height = (appState.getScreenPixelsY() - getDip(barHeight + timeHeight) - statusBarHeight);
        int width = appState.getScreenPixelsX() - getDip(roomWidth);

        if (height <= w) {
            height = w;
        }

        int hour = startHours.get(currentDay);
        int toHour = endHours.get(currentDay);

        int hourWidth = getDip((int) (60 * eventZoom));

        // If the day's hours do not fill the screen width, the range is extended to cover it:
        // width 1000 px and hour width 150 px give toHour = hour + 7.
        if (width > h && (toHour - hour) * hourWidth < width) {
            toHour = hour + (width / hourWidth + 1);
        }

        int hourOffset = getDip((timeOffset));

        // Half-hour lines start 30 minutes (75 dp before scaling) after the first hour line.
        int halfHourOffset = getDip((int) (timeOffset + 30 * eventZoom));
        // One shared 4 px wide bitmap holds the dashed pattern, drawn as hourLineWidth adjacent
        // vertical dashed strokes of 10 on and 10 off, and every half-hour line reuses it.
        Bitmap hourLine = Bitmap.createBitmap(4, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(hourLine);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.gsHourLine));
        paint.setStyle(Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        for (int i = 0; i < hourLineWidth; i++) {
            cv.drawLine(i, 0, i, height, paint);
        }

        // Each hour up to toHour gets a solid 4 px line, and every hour except toHour - 1 also
        // gets a dashed half-hour line. Each view is inserted at index 0, so it sits beneath those
        // already added.
        while (hour <= toHour) {

            ImageView view = new ImageView(this);
            view.setBackgroundColor(getResources().getColor(R.color.gsHourLine));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.width = 4;
            params.height = height;
            params.leftMargin = hourOffset;
            view.setLayoutParams(params);
            scheduleLinesLayout.addView(view, 0);
            hourOffset += hourWidth;

            if (hour != toHour - 1) {

                view = new ImageView(this);
                view.setImageBitmap(hourLine);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.width = 4;
                params.height = height;
                params.leftMargin = halfHourOffset;
                view.setLayoutParams(params);
                scheduleLinesLayout.addView(view, 0);
                halfHourOffset += hourWidth;
            }
            hour++;
        }
        // The invalidate and relayout are posted because this callback arrives during a layout
        // pass.
        scheduleLinesLayout.post(new Runnable() {

            @Override
            public void run() {

                scheduleLinesLayout.invalidate();
                scheduleLinesLayout.requestLayout();
            }
        });
    }

    /**
     * Counts days inclusively: equal start and end dates give 1, and a two-day span gives 3. If
     * either date fails to parse, the result stays 1.
     */
    private int getNbrOfDays() {
        Date start;
        Date end;
        int days = 1;
        int diff;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            start = sdf.parse(appState.getSL(appState.getProjectName()).getStartDate());
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            end = sdf.parse(appState.getSL(appState.getProjectName()).getEndDate());
            diff = Days.daysBetween(new DateTime(start.getTime()), new DateTime(end.getTime())).getDays();
            days += diff;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return days;
    }

    private void searchButtonOnClick(View v) {
        onSearchRequested();
    }

    private void graphicalScheduleButtonOnClick() {
        onBackPressed();
    }

    /**
     * Clearing shouldShowSplash stops the return from the PDF viewer from being treated as a long
     * pause in onResume.
     */
    private void pdfOverviewButtonOnClick() {
        shouldShowSplash = false;
        appState.openPDFInternal(overviewFile, "", this);
    }

    public void filterButtonOnClick() {
        Intent intent = new Intent(GraphicalSchedule.this, FilterListView.class);
        intent.putExtra("list", filterCategories);
        intent.putExtra("selected", filtersSelected);
        // The result comes back to onActivityResult, where result code 100 triggers a redraw.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onBackPressed() {

        // Without animation the screen simply finishes, with no day result set; otherwise flip()
        // returns currentDay and plays the shrink transition.
        if (noAnimationOnBack) {
            finish();
        } else {
            flip();
            overridePendingTransition(R.anim.groove_to_middle, R.anim.shrink_to_middle);
        }
    }

    private void flip() {
        Intent intent = new Intent();
        intent.putExtra("currentDay", currentDay);
        setResult(GRAPHICAL_SCHEDULE_RESULT, intent);
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the three nav bar ImageButtons register this listener, so the cast holds.
        ImageView imageView = (ImageView) v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing tints the icon; lifting restores the white filter. Other actions leave
                // the tint unchanged.
                imageView.getDrawable().setColorFilter(getResources().getColor(R.color.starSelected), PorterDuff.Mode.SRC_ATOP);
                imageView.invalidate();
                break;

            case MotionEvent.ACTION_UP:
                imageView.getDrawable().setColorFilter(lc);
                imageView.invalidate();
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the click listeners still fire.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == 100) {
            @SuppressWarnings("unchecked")
            HashSet<String> selected = (HashSet<String>) data.getExtras().get("selected");
            setSelectedCategories(selected);
        }
    }

    /**
     * The passed set is not read; fillEvents re-reads the selected categories from app state
     * through calculateStartEndTimesAndFilter.
     */
    public void setSelectedCategories(HashSet<String> selected) {
        fillEvents(currentDay);
    }

    @Override
    public boolean onSearchRequested() {
        Bundle appData = new Bundle();
        appData.putSerializable("listType", listType);
        // The list type goes along as app data, so the search results can apply the same view's
        // scope.
        startSearch(null, false, appData, false);
        return true;
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
