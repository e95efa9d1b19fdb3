/*
 * Shows PdfObject entries (abstracts, favourites, ongoing events or search hits) as a sorted,
 * sectioned list with a pinned section label, a sort menu and a category filter dialog. onCreate
 * chooses the source list from listType, narrows it by search text or by the selected categories,
 * and then calls sortProgram. sortProgram sorts pdfList in place, records where each section
 * starts in sectionsPos, and refreshes the adapter and the options menu. The adapter draws inline
 * section headers from sectionsPos, and onScroll relabels the pinned header for the top visible
 * row using mCurrSort. Because onScroll and onCreateOptionsMenu both switch on mCurrSort,
 * sortProgram must run before either of them, which onCreate ensures.
 */
package com.aldadex.general.abstractView;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.CategoryComparator;
import com.aldadex.general.Comparators.StringComparatorHelper;
import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.CustomFastScrollView;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Activity that both lists entries and hosts the filter dialog, and acts as its own list scroll
 * listener so the pinned section label can follow the first visible row.
 */
public class AbstractListView extends SlidingMenuActivity implements AbsListView.OnScrollListener {

    /**
     * Intent extra key that carries the ListType. When it is absent, the screen treats its launch
     * as a search.
     */
    public static final String LIST_TYPE = "listType";
    public static final String TAG = "AbstractListView";

    /**
     * Decides the data source, the default sort, which buttons are shown and how row subtitles are
     * built.
     */
    protected ListType listType;
    /**
     * The list currently displayed and sorted. It is replaced by filterProgram, and the adapter
     * must then be given the new list through setData.
     */
    protected ArrayList<PdfObject> pdfList;
    // The list the screen was opened with, which the category filter narrows
    private ArrayList<PdfObject> listToFilter;
    /**
     * Categories offered in the filter dialog. Dialog row indexes map one to one onto this list.
     */
    private ArrayList<Category> mCategories;
    /**
     * Selected category ids. Filtering uses them, row colouring reads them, and the filter dialog
     * edits them live.
     */
    private HashSet<Integer> mSelected;

    // List
    protected ListView listView;
    private CustomFastScrollView cfsv;
    /**
     * Null until the end of onCreate. sortProgram and filterProgram check for this because
     * onCreate calls them earlier.
     */
    protected AbstractsTableAdapter adapter;
    private TextView sectionHeader;
    private RelativeLayout sectionHeaderLayout;

    /**
     * Set when the screen is showing search results. It hides the search button and switches the
     * ABSTRACTS source to text matching.
     */
    protected boolean isSearching = false;
    private String mSearchString;

    /**
     * Maps a row index to the label of the section that begins at that row. It is rebuilt by every
     * sortProgram call.
     */
    private HashMap<Integer, String> sectionsPos;
    /**
     * Section start indexes in ascending list order, used to build the jump-to menu.
     */
    private ArrayList<Integer> sectionsKeysSorted;
    /**
     * Active sort. It stays null until the first sortProgram call.
     */
    private Sort mCurrSort;

    private static Collator collator = Collator.getInstance(new Locale("sv", "SE"));

    // Action bar additions
    private TextView titleTextView;
    private LinearLayout l1, l2, l3, l4;
    private ImageView sortButton1, sortButton2, sortButton3, sortButton4;
    private TextView sortButton1Text, sortButton2Text, sortButton3Text, sortButton4Text;
    private int colorTextSelected, colorButtonSelected, colorImageSelected,
            colorTextNormal, colorButtonNormal, colorImageNormal;
    private ImageButton searchButton;
    private SettingsList sl;
    private Global appState;

    /**
     * Builds the screen, resolves the list type and any search query, loads and narrows the data,
     * sorts it, and attaches the adapter last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.abstracts_main);

        Helper.setBackgroundColorToView(findViewById(R.id.main_background));

        // The application object holds the shared data and settings used throughout this screen.
        appState = (Global) getApplicationContext();
        sl = appState.getSL();

        Bundle bundle = getIntent().getExtras();
        // Assumes the intent carries extras. A null result here marks a search launch, which is
        // handled further down.
        listType = (ListType) bundle.get(LIST_TYPE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);

        setActionBarTitle("");

        // Initial category selection, used for row colouring before the filter dialog is opened.
        mSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());
        // Categories shown in the filter dialog.
        mCategories = sl.getCategoriesWithoutNotSpec();

        cfsv = (CustomFastScrollView) findViewById(R.id.fast_scroll_view);

        titleTextView = (TextView) findViewById(R.id.titleTextView);

        sectionHeaderLayout = (RelativeLayout) findViewById(R.id.section_header_layout);
        sectionHeader = (TextView) findViewById(R.id.section_header);
        // Schedule and author lists start with an empty label. Abstract and ongoing lists also
        // make the header bar visible. sortProgram later shows or hides the bar according to the
        // sort.
        if (listType == ListType.SCHEDULE || listType == ListType.AUTHORS) {
            sectionHeader.setText("");
        } else if (listType == ListType.ABSTRACTS || listType == ListType.PROGRAM_ONGOING) {
            sectionHeader.setText("");
            sectionHeaderLayout.setVisibility(View.VISIBLE);
        }

        sectionHeaderLayout.setBackgroundColor(sl.colorTableHeaderBack);
        sectionHeader.setBackgroundColor(sl.colorTableHeaderBack);
        sectionHeader.setTextColor(sl.colorTableHeaderFront);

        colorImageSelected = sl.colorTabImageSelected;
        colorImageNormal = sl.colorTabImageNormal;
        colorButtonSelected = sl.colorTabButtonSelected;
        colorButtonNormal = sl.colorTabButtonNormal;
        colorTextSelected = sl.colorTabTextSelected;
        colorTextNormal = sl.colorTabTextNormal;

        searchButton = (ImageButton) findViewById(R.id.searchButton);
        // A multiply of 0 and an add of full white turn every colour channel white while keeping
        // alpha, so the magnifier icon becomes a white silhouette.
        ColorFilter colorFilter = new LightingColorFilter(0x00000000, 0xFFFFFFFF);
        Drawable d = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
        d.setColorFilter(colorFilter);
        searchButton.setImageDrawable(d);
        // Records ABSTRACTS as the search type. A later search-launched instance without a
        // LIST_TYPE extra falls back to this value.
        appState.setSearchType(ListType.ABSTRACTS);
        // Favourites and ongoing lists offer no search.
        if (listType == ListType.ABSTRACTS_FAVORITES || listType == ListType.PROGRAM_ONGOING) {
            searchButton.setVisibility(View.INVISIBLE);
        }

        // Get the intent, verify the action and get the query
        if (listType == null) {
            // Search launches can carry extra data under the standard SearchManager app_data key.
            // Without it, the normal extras are used instead.
            Bundle appData = getIntent().getBundleExtra("app_data");
            if (appData == null) {
                appData = bundle;
            }

            // The list type comes from the search's app data if present, otherwise from the search
            // type stored earlier on the application.
            if (appData != null && appData.containsKey(LIST_TYPE)) {
                listType = (ListType) appData.getSerializable(LIST_TYPE);
            } else {
                listType = ((Global) getApplicationContext()).getSearchType();
            }

            // Every path through this block is a search, so the search flag is set unconditionally
            // here.
            isSearching = true;
            Intent intent = getIntent();
            // A system search intent carries the typed query under SearchManager.QUERY.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                mSearchString = intent.getStringExtra(SearchManager.QUERY);
            }

            // Fallback query for launches that pass the text under searchString instead of a
            // search action.
            if (mSearchString == null) {
                mSearchString = appData.getString("searchString");
            }
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButtonOnClick(v);
            }
        });

        // A results screen does not offer another search button.
        if (isSearching) {
            searchButton.setVisibility(View.INVISIBLE);
        }

            /*
        THIS IS TO PUT THE DATA TO LISTS
		 */
        appState.getSelectedCategoriesIdNew(appState.getProjectName());

        // Starts with an empty list. Some branches fill it, and others replace it with an existing
        // list.
        pdfList = new ArrayList<PdfObject>();

        // Title sort is the default. Only the ongoing list switches to time order.
        Sort sort = Sort.TITLE;
        switch (listType) {
            case ABSTRACTS:
                // Full abstract list for the current project.
                ArrayList<PdfObject> list = appState.getAbstractsList(appState.getProjectName());
                // Case-insensitive substring match on the title or on the combined authors,
                // co-authors and moderators. For example, "smi" matches an entry with "J. Smith"
                // among its authors.
                if (isSearching) {
                    for (PdfObject pdf : list) {
                        if (pdf.getTitle().toLowerCase().contains(mSearchString.toLowerCase()) ||
                                pdf.getAuthorsAndCoAuthorsAndModerators().toLowerCase().contains(mSearchString.toLowerCase())) {
                            pdfList.add(pdf);
                        }
                    }
                } else {
                    // With filtering enabled, only approved entries in a selected category or with
                    // no category are kept. Otherwise the full list is shown unchanged.
                    if (sl.isUseFilter()) {
                        filterProgram(list);
                    } else {
                        pdfList = list;
                    }
                }
                break;
            // Favourites list only the approved abstracts.
            case ABSTRACTS_FAVORITES:
                // Abstracts
                for (PdfObject pdf : appState.getFavoritesList()) {
                    if (pdf.isAbstractApproved()) {
                        pdfList.add(pdf);
                    }
                }
                break;
            case PROGRAM_ONGOING:
                // The ongoing list receives event ids through the "events" extra. Ids with no
                // matching event are skipped.
                ArrayList<Integer> events = (ArrayList<Integer>) bundle.get("events");
                for (int id : events) {
                    PdfObject pdf = appState.getEventWithId(id);
                    if (pdf != null) {
                        pdfList.add(pdf);
                    }
                }
                searchButton.setVisibility(View.INVISIBLE);
                // Ongoing events are grouped by start time.
                sort = Sort.TIME;
                break;
            // Schedule, author and other list types show the whole abstract list.
            default: // The rest
                pdfList = appState.getAbstractsList(appState.getProjectName());
                break;
        }

        // The filter dialog reruns filterProgram on this list. For unsearched ABSTRACTS it is the
        // full list, so widening the selection can bring hidden entries back. Otherwise it is the
        // list built above.
        listToFilter = listType == ListType.ABSTRACTS && !isSearching ? appState.getAbstractsList(appState.getProjectName()) : pdfList;
        // An empty search result shows a "no hits" toast and still leaves an empty list on screen.
        if (isSearching && pdfList.size() == 0) {
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(this, R.string.no_hits, duration);
            toast.show();
        }
        // Must run before the adapter exists and before the first onScroll or menu build, since
        // both switch on mCurrSort. The adapter null check inside sortProgram covers this call.
        sortProgram(sort);

		/*
        THIS IS FOR THE CELLS
		 */
        View.OnClickListener cellOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.debug(TAG, "Cell on click");
                // getView tags each row with its PdfObject under this id. The click clears the
                // entry's updated marker, opens the slide view for it, and logs an analytics
                // event.
                PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
                appState.removeUpdatedFromSchedule(pdf.getId());
                Intent intent = new Intent(AbstractListView.this, AbstractSlideView.class);
                intent.putExtra("pdf", pdf);
                intent.putExtra("from_abstract", true);
                startActivity(intent);
                appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdf.getTitle());
            }
        };

        // Star click toggles the row's entry in favourites, then redraws the list so getView picks
        // the filled or empty star again.
        View.OnClickListener starOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.debug(TAG, "Cell on click");
                PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
                appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
                adapter.notifyDataSetChanged();
            }
        };

		/*
        THE LIST OF ABSTRACTS
		 */
        listView = (ListView) findViewById(R.id.slide_abstract_list);
        // A cache colour hint of 0 keeps the list transparent while scrolling, so the coloured
        // background stays visible.
        listView.setCacheColorHint(0);

        // The adapter holds the same pdfList reference, so in-place sorts show up after
        // notifyDataSetChanged.
        adapter = new AbstractsTableAdapter(this, R.layout.program_cell, pdfList, cellOnClickListener, starOnClickListener);
        listView.setAdapter(adapter);

        // This activity's onScroll keeps the pinned section label in step with the top row.
        listView.setOnScrollListener(this);
    }

    /**
     * Stores the pause time, which onResume uses to decide whether to show the splash screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((Global) getApplicationContext()).setLatestPause(System.currentTimeMillis());
    }

    /**
     * Redraws rows so stars changed on other screens appear, then checks how long the app was
     * away.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();

        // Splash screen
        long current = System.currentTimeMillis();
        // Milliseconds since the last onPause, compared with the configured splash time. For
        // example, with a splash time of 300000, a return after 400000 shows the splash screen or
        // starts the background thread.
        long elapsed = current - appState.getLatestPause();
        if (elapsed > appState.getSplashTime()) {
            if (sl.isUseSplash()) {
                Intent i = new Intent(this, SplashScreen.class);
                i.putExtra("", "");
                startActivity(i);
            } else {
                // When the splash screen is disabled, a background thread is started instead after
                // the same long absence.
                BackgroundThread thread = new BackgroundThread(
                        getBaseContext(), appState);
                thread.start();
            }
        }
    }

    /**
     * Sets the pinned section label from the first visible row, using the same section rule as the
     * active sort.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no rows there is no first visible entry to read, so the label is left as it is.
        if (pdfList == null || pdfList.size() == 0) {
            return;
        }

        String firstLetterInCell = "";
        PdfObject pdfInCellPosition = pdfList.get(firstVisibleItem);

        // Handles the same sorts as sortProgram except ABS_NBR. Under ABS_NBR the label is set to
        // empty, which does not matter because sortProgram hides the header bar for that sort.
        switch (mCurrSort) {
            case TITLE: {
                if (pdfInCellPosition.getTitle().length() > 0) {
                    firstLetterInCell = pdfInCellPosition.getTitle().substring(0, 1).toUpperCase().toUpperCase();
                }
                break;
            }
            case TIME: {
                // The label is the part of the time string before its first hyphen. For example,
                // "09.00-10.30" gives "09.00", and a string with no hyphen is used whole.
                int index = pdfInCellPosition.getTime().indexOf("-");
                LogHelper.debug(TAG, "hyphen index: " + index);
                if (index >= 0) {
                    firstLetterInCell = pdfInCellPosition.getTime().substring(0, index);
                } else {
                    firstLetterInCell = pdfInCellPosition.getTime();
                }
                break;
            }
            case AUTHOR: {
                String authorLastFirst = pdfInCellPosition.getAuthorLastFirst();
                if (authorLastFirst.length() > 0) {
                    firstLetterInCell = authorLastFirst.substring(0, 1).toUpperCase().toUpperCase();
                }
                break;
            }
            // The label is the first category's name, or "#" when the entry has no category,
            // matching the section labels built in sortProgram.
            case CATEGORY: {
                if (pdfInCellPosition.getCategories().size() > 0) {
                    firstLetterInCell = pdfInCellPosition.getCategories().get(0).getName();
                } else {
                    firstLetterInCell = "#";
                }
                break;
            }
            default:
                break;
        }
        LogHelper.debug(TAG, "onScroll() - 3: " + firstLetterInCell);
        // Position 0 never gets an inline header in getView, so this pinned label is what names
        // the first visible section.
        sectionHeader.setText(firstLetterInCell);
    }

    /**
     * Only scroll position matters for the label, so state changes are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Row adapter over PdfObjects. The superclass is given no items, so getCount and getView read
     * mList directly instead.
     */
    public class AbstractsTableAdapter extends ArrayAdapter<HomeButton> {

        /**
         * Must be the same list that the activity sorts. setData replaces it after filtering.
         */
        private ArrayList<PdfObject> mList;
        private LayoutInflater mInflater;
        private View.OnClickListener mCellOnClick;
        private View.OnClickListener mStarOnClick;

        /**
         * The resource id passed to super is not used for row creation, because getView inflates
         * program_cell itself.
         */
        public AbstractsTableAdapter(Context context, int textViewResourceId, ArrayList<PdfObject> list,
                                     View.OnClickListener cellOnClick, View.OnClickListener starOnClick) {
            super(context, textViewResourceId);
            mList = list;
            mCellOnClick = cellOnClick;
            mStarOnClick = starOnClick;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Assigns the outer activity's appState field from the context's application.
            appState = (Global) context.getApplicationContext();
        }

        /**
         * API-level checks guard setAlpha, which exists only from API 11, hence the suppressed
         * lint warnings.
         */
        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Read once per row for the setAlpha checks below.
            int sdk = android.os.Build.VERSION.SDK_INT;

            // View holder pattern: lookups and the fixed header colours run only when a row is
            // first inflated. Recycled rows reuse the holder stored in their tag.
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
                // Header colours are the same for every row, so they are set only at inflation
                // time.
                holder.headerHolder.setBackgroundColor(sl.colorTableHeaderBack);
                holder.header.setBackgroundColor(sl.colorTableHeaderBack);
                holder.header.setTextColor(sl.colorTableHeaderFront);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // mList is indexed by position, so it must be the list that was last sorted.
            PdfObject pdf = mList.get(position);
            // The title includes the abstract number only when numbers are enabled and this entry
            // actually has one.
            if (sl.isUseAbstractNumbers() && pdf.getAbstractNbr().length() > 0) {
                holder.title.setText(pdf.getTitleWithAbstractNbr());
            } else {
                holder.title.setText(pdf.getTitle());
            }

            // An author of "#" means there is no author. The subtitle is hidden and the title
            // padded so the row keeps its height.
            if (pdf.getAuthorFirstLast().equals("#")) {
                holder.subTitle.setText("");
                holder.subTitle.setVisibility(View.GONE);
                holder.title.setPadding(0, appState.getDip(10), 0, appState.getDip(20));
            } else {
                // The ongoing list always appends the time. Other lists show the presenting author
                // with the time when that setting is on and a presenting author id is set,
                // otherwise authors with city.
                if (listType != ListType.PROGRAM_ONGOING) {
                    if (sl.isUsePresentingAuthor() && pdf.getPresentingAuthorId() > 0) {
                        LogHelper.debug(TAG, "Listing presenting author!");
                        holder.subTitle.setText(pdf.getPresentingAuthorFirstLastCity() + "\n" + pdf.getTime());
                    } else {
                        holder.subTitle.setText(pdf.getAuthorFirstLastCity());
                    }
                } else {
                    holder.subTitle.setText(pdf.getAuthorFirstLastCity() + "\n" + pdf.getTime());
                }
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.title.setPadding(0, 0, 0, 0);
            }

            // The star
            if (appState.pdfIsInFavorites(pdf)) {
                // Star drawable reflects current favourite status. It is re-evaluated on every
                // notifyDataSetChanged.
                holder.star.setImageDrawable(appState.getStarSelected());
            } else {
                holder.star.setImageDrawable(appState.getStar());
            }

            holder.disclosure.setVisibility(View.VISIBLE);
            // A category colour of 0 is treated throughout as "no colour".
            if (sl.isUseCategoryColors()) {
                holder.colorLayout.setVisibility(View.VISIBLE);
                LogHelper.debug(TAG, "isUseCategoryColors: true");
                // In highlight mode, a selected category's colour is drawn at full opacity.
                // Otherwise the entry's first category colour is drawn at 0.2 alpha. With no
                // colour at all, alpha 0 hides whatever background the recycled row had.
                if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
                    int color = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstIdWithSelected(mSelected));
                    if (color == 0) {
                        // Get the first color of the pdf, even if it's not selected in the filter
                        color = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstId());
                        if (color != 0) {
                            // Make it partly transparent
                            holder.colorLayout.setBackgroundColor(color);
                            // On API 11 and above, a faint bar marks entries whose categories are
                            // all unselected.
                            if (sdk >= 11) {
                                holder.colorLayout.setAlpha(0.2f);
                            }
                        } else {
                            if (sdk >= 11) {
                                holder.colorLayout.setAlpha(0.0f);
                            }
                        }
                    } else {
                        holder.colorLayout.setBackgroundColor(color);
                        if (sdk >= 11) {
                            holder.colorLayout.setAlpha(1.0f);
                        }
                    }
                } else {
                    // Without highlight mode, the first selected category's colour is drawn at 0.8
                    // alpha.
                    int color = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstIdWithSelected(mSelected));
                    LogHelper.debug(TAG, "Color: " + color);
                    holder.colorLayout.setBackgroundColor(color);
                    if (sdk >= 11) {
                        holder.colorLayout.setAlpha(0.8f);
                    }
                }
            } else {
                holder.colorLayout.setVisibility(View.GONE);
            }

            // An inline header appears on rows where a new section begins, except row 0, which the
            // pinned label covers. For example, titles Apple, Avocado, Banana give sectionsPos
            // {0:"A", 2:"B"}, so only row 2 shows "B". Abstract-number sort shows no headers.
            if (position > 0 && sectionsPos.keySet().contains(position) && mCurrSort != Sort.ABS_NBR) {
                holder.headerHolder.setVisibility(View.VISIBLE);
                holder.header.setText(sectionsPos.get(position));
            } else {
                holder.headerHolder.setVisibility(View.GONE);
            }

            // Both the star and the whole row carry the entry in a tag, so the shared click
            // listeners know which entry was tapped.
            holder.star.setOnClickListener(mStarOnClick);
            holder.star.setTag(R.id.program_cell_title, pdf);
            convertView.setOnClickListener(mCellOnClick);
            convertView.setTag(R.id.program_cell_title, pdf);

            return convertView;
        }

        /**
         * The row count comes from mList, because the superclass holds no items.
         */
        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * Only swaps the reference. The caller must sort or notify afterwards, as filterProgram
         * does.
         */
        public void setData(ArrayList<PdfObject> list) {
            mList = list;
        }

        /**
         * Caches row subviews so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView title, subTitle, header;
            ImageView star, disclosure;
            RelativeLayout headerHolder, colorLayout;
        }
    }

    /**
     * Rebuilt after each sortProgram through invalidateOptionsMenu, so the check marks and jump-to
     * entries match the current sort.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_abstract_list, menu);

        ActionBarHelper.setImageFilter(menu, this);

        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // The search field searches this activity, as set up by the searchable info for this
        // component.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default

        ActionBarHelper.setImageFilterToSearchView(searchView, this);

        Menu sortSubMenu = menu.findItem(R.id.action_sort).getSubMenu();
        // The filter group appears only when filtering is enabled and the list is not favourites.
        // Favourites also hide the filter title and the filter action below.
        if (sl.isUseFilter() && listType != ListType.ABSTRACTS_FAVORITES) {
            LogHelper.debug(TAG, "cat - show filter");
            sortSubMenu.setGroupVisible(R.id.filter_group, true);
        } else {
            LogHelper.debug(TAG, "cat - hide filter");
            sortSubMenu.setGroupVisible(R.id.filter_group, false);
        }

        LogHelper.debug(TAG, "onCreateOptionsMenu(): " + listType);
        if (listType == ListType.ABSTRACTS_FAVORITES) {
            sortSubMenu.setGroupVisible(R.id.filter_group, false);
            menu.findItem(R.id.filter_title).setVisible(false);
            menu.findItem(R.id.action_filter).setVisible(false);
        }

        // Checks the menu item for the active sort. TIME has no menu item.
        switch (mCurrSort) {
            case TITLE: {
                menu.findItem(R.id.sort_title).setChecked(true);
                break;
            }
            case AUTHOR: {
                menu.findItem(R.id.sort_author).setChecked(true);
                break;
            }
            case CATEGORY: {
                menu.findItem(R.id.sort_category).setChecked(true);
                break;
            }
            case ABS_NBR:
                menu.findItem(R.id.sort_abs_nbr).setChecked(true);
                break;
            default:
                break;
        }

        // Category and abstract-number sorts are offered only when their settings allow.
        MenuItem categoryItem = menu.findItem(R.id.sort_category);
        if (!sl.isUseCategoryButton()) {
            categoryItem.setVisible(false);
            LogHelper.debug(TAG, "setting cat sort to hidden");
        } else {
            categoryItem.setTitle(Helper.getString(R.string.sort_category, this));
        }


        MenuItem absNbrItem = menu.findItem(R.id.sort_abs_nbr);
        if (!sl.isUseAbstractNumbers()) {
            absNbrItem.setVisible(false);
            LogHelper.debug(TAG, "setting abs nbr sort to hidden");
        }

        // Any earlier jump-to item is removed first, so rebuilding the menu does not add a
        // duplicate.
        int jumpToId = appState.getResources().getInteger(R.integer.jump_to_section_id);
        if (menu.findItem(jumpToId) != null) {
            menu.removeItem(jumpToId);
        }
        // Jump-to lists the section starts, only for letter-like or category sorts with a
        // non-empty list. The header height is passed so the target row lands below the pinned
        // label.
        switch (mCurrSort) {
            case TITLE:
            case AUTHOR:
            case CATEGORY:
                if (sl.isUseJumpToSection() && pdfList.size() > 0) {
                    Helper.addJumpToMenu(sectionsKeysSorted, sectionsPos, sortSubMenu, listView, sectionHeaderLayout.getHeight());
                }
                break;
            default:
                break;
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each sort item is checked and re-sorts the list. Filter opens the dialog and returns
     * immediately. Home goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Home acts as back.
            onBackPressed();
            super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
            return true;
        } else if (item.getItemId() == R.id.sort_title) {
            item.setChecked(true);
            sortProgram(Sort.TITLE);
        } else if (item.getItemId() == R.id.sort_author) {
            item.setChecked(true);
            sortProgram(Sort.AUTHOR);
        } else if (item.getItemId() == R.id.sort_category) {
            item.setChecked(true);
            sortProgram(Sort.CATEGORY);
        } else if (item.getItemId() == R.id.sort_abs_nbr) {
            item.setChecked(true);
            sortProgram(Sort.ABS_NBR);
        }
        // Sort and home selections also reach the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sorts pdfList in place by the chosen order, rebuilds the section map, and then redraws the
     * list and menu. Every caller must pass a non-null sort, because it is used in switch
     * statements here and later.
     */
    public void sortProgram(Sort sort) {
        SettingsList sl = appState.getSL();

        LogHelper.debug(TAG, "sortProgram - start, sort: " + sort);
        // Stored first, so onScroll, getView and the menu use the new order.
        mCurrSort = sort;

        // New maps each time, so section starts from the previous sort never remain.
        sectionsPos = new HashMap<Integer, String>();
        sectionsKeysSorted = new ArrayList<Integer>();

        // The header bar is visible for every sort except ABS_NBR, which hides it below.
        sectionHeaderLayout.setVisibility(View.VISIBLE);

        switch (sort) {
            case TITLE:
                appState.getProjectName();
                LogHelper.debug(TAG, "isUseSimpleSort: " + sl.isUseSimpleSort());
                // Simple mode compares titles case-insensitively. Otherwise TitleComparator
                // decides the order.
                if (sl.isUseSimpleSort()) {
                    Collections.sort(pdfList, new Comparator<PdfObject>() {
                        @Override
                        public int compare(PdfObject lhs, PdfObject rhs) {
                            return (lhs.getTitle().compareToIgnoreCase(rhs.getTitle()));
                        }
                    });
                } else {
                    Collections.sort(pdfList, new TitleComparator());
                }


                break;
            case TIME:

                Collections.sort(pdfList, new TimeComparator());
                break;
            case AUTHOR:
                // Compares only the first character of each first author's last-first name, with
                // "#" for no authors. Collections.sort is stable, so entries with the same letter
                // keep their previous relative order.
                Collections.sort(pdfList, new Comparator<PdfObject>() {
                    @Override
                    public int compare(PdfObject lhs, PdfObject rhs) {
                        ArrayList<NameObject> nameL = Helper.convertHolderToNameObjectsArray(lhs.getAuthorsArray());
                        ArrayList<NameObject> nameR = Helper.convertHolderToNameObjectsArray(rhs.getAuthorsArray());
                        String nameLL = "#", nameRR = "#";
                        if (nameL.size() > 0) {
                            nameLL = nameL.get(0).getLastFirstName().substring(0, 1);
                        }
                        if (nameR.size() > 0) {
                            nameRR = nameR.get(0).getLastFirstName().substring(0, 1);
                        }
                        return nameLL.compareToIgnoreCase(nameRR);
                    }
                });
                break;
            case CATEGORY:
                // The comparator receives appState to look up category data.
                Collections.sort(pdfList, new CategoryComparator(appState));
                break;
            case ABS_NBR:
                // Orders by abstract number followed by title, joined into one string.
                Collections.sort(pdfList, new Comparator<PdfObject>() {
                    @Override
                    public int compare(PdfObject lhs, PdfObject rhs) {
                        return StringComparatorHelper.compare(lhs.getAbstractNbr() + lhs.getTitle(),
                                rhs.getAbstractNbr() + rhs.getTitle());
                    }
                });
                // Falls through to default, which only breaks. Hiding the bar here matches getView
                // skipping headers for this sort.
                sectionHeaderLayout.setVisibility(View.GONE);
            default:
                break;
        }

        // Fill sectionsPos with the positions of every new section
        String lastSection = "98gkmn23ndpodsnwert234dsf23nsdfm,nioulj";
        // The seed string is not expected to equal any real label, so row 0 normally opens the
        // first section. A new section starts at each row whose label differs from the previous
        // row's label.
        for (int i = 0; i < pdfList.size(); i++) {
            PdfObject pdf = pdfList.get(i);
            // Stays empty for a title that is empty, so consecutive empty titles share one
            // section.
            String section = "";
            switch (sort) {
                case TITLE:
                    if (pdf.getTitle().length() > 0) {
                        section = pdf.getTitle().substring(0, 1).toUpperCase();
                    }
                    break;
                case TIME:
                    // The label is the start time, either in US format or as zero-padded HH.MM.
                    // For example, 9:05 gives "09.05" and 14:30 gives "14.30", so each distinct
                    // start time opens a section.
                    if (sl.isUseUSTimeSettings()) {
                        section = DateHelper.convertToUSTimeFormat(pdf.getStartHour(), pdf.getStartMinute());
                    } else {
                        String minutes = "";
                        if (pdf.getStartHour() <= 9) {
                            minutes += "0" + pdf.getStartHour() + ".";
                        } else {
                            minutes += pdf.getStartHour() + ".";
                        }

                        if (pdf.getStartMinute() <= 9) {
                            minutes += "0" + pdf.getStartMinute();
                        } else {
                            minutes += pdf.getStartMinute();
                        }

                        section = minutes;
                    }
                    break;
                case AUTHOR:
                    String author = "#";
                    // The label is the first letter of the first author's last-first name, or "#"
                    // when there are no authors, matching the author comparator.
                    ArrayList<NameObject> nameList = Helper.convertHolderToNameObjectsArray(pdf.getAuthorsArray());
                    if (nameList.size() > 0) {
                        author = nameList.get(0).getLastFirstName();
                        section = author.substring(0, 1).toUpperCase();
                    } else {
                        section = author;
                    }
                    break;
                case CATEGORY:
                    if (pdf.getCategories().size() > 0) {
                        section = pdf.getCategories().get(0).getName();
                    } else {
                        section = "#";
                    }
                    break;
                case ABS_NBR:
                    // The label is the first character of the abstract number, or "#" when there
                    // is none.
                    if (pdf.getAbstractNbr().length() > 0) {
                        section = pdf.getAbstractNbr().substring(0, 1);
                    } else {
                        section = "#";
                    }

                    break;
            }
            // Equal neighbouring labels are merged, so one section covers a run of equal labels.
            // If the same label reappears later, another section starts.
            if (!section.equals(lastSection)) {
                sectionsPos.put(i, section);
                sectionsKeysSorted.add(i);
            }
            lastSection = section;
        }

        // An empty list clears the pinned label, since onScroll returns early without updating it.
        if (pdfList.size() == 0) {
            sectionHeader.setText("");
        }

        // Skipped during onCreate, where the adapter does not exist yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Rebuilds the menu so check marks and jump-to entries reflect the new sections.
        invalidateOptionsMenu();
    }

    /**
     * Keeps approved abstracts (on the ongoing list, its events) that belong to at least one
     * selected category, or to no category.
     * pdfList becomes a new, unsorted list. Once the adapter exists, the list is handed to it and
     * re-sorted with the current sort.
     */
    public void filterProgram(ArrayList<PdfObject> list) {
        ArrayList<PdfObject> filterList = new ArrayList<PdfObject>();
        HashSet<Integer> hs = appState.getSelectedCategoriesIdNew(appState.getProjectName());
        for (PdfObject pdf : list) {
            // The ongoing list skips the approval check, so only its category rule applies.
            if ((pdf.isAbstractApproved() || listType == ListType.PROGRAM_ONGOING) && pdfToFilter(hs, pdf)) {
                filterList.add(pdf);
            }
        }
        // After the adapter exists, it must receive the new list, or it would keep drawing the old
        // one. The re-sort also rebuilds sections for the new rows.
        pdfList = filterList;
        if (adapter != null) {
            adapter.setData(pdfList);
            sortProgram(mCurrSort);
        }
    }

    /**
     * Returns true when the entry has no categories or any of its category ids is in hs. For
     * example, categories {3, 7} with a selection of {7} returns true, and with {2} returns false.
     */
    private boolean pdfToFilter(HashSet<Integer> hs, PdfObject pdf) {
        ArrayList<Category> pdfCat = pdf.getCategories();

        if (pdfCat.size() == 0) {
            return true;
        }

        // Stops at the first matching id.
        for (int i = 0; i < pdfCat.size(); i++) {
            if (hs.contains(pdfCat.get(i).getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the system search UI for this activity.
     */
    private void searchButtonOnClick(View v) {
        onSearchRequested();
    }

    /**
     * The view's tag holds the row index into pdfList, and the R.string.selected tag holds 0 or 1
     * for the star state. The favourite is toggled, then the flag and the star background are
     * flipped.
     */
    public void favoritesOnClick(View v) {
        int pdfIndex = (Integer) v.getTag();
        appState.addOrDeletePdfToFavorites(pdfList.get(pdfIndex), appState.getProjectName());

        if (((Integer) v.getTag(R.string.selected)) == 0) {
            v.setTag(R.string.selected, 1);
            v.setBackgroundDrawable(appState.getStarSelected());
        } else {
            v.setTag(R.string.selected, 0);
            v.setBackgroundDrawable(appState.getStar());
        }
    }

    private boolean writeSelectedCategories(HashSet<String> mSelected) {
        FileOutputStream fos;
        try {
            try {
                fos = appState.getFileOutputStream("selectedCategories.txt");
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(mSelected);
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Uses the view's id as an index into pdfList. The ongoing list does not send the
     * from_abstract flag, unlike the other lists.
     */
    public void cellOnClick(View v) {
        PdfObject pdf = pdfList.get(v.getId());
        appState.removeUpdatedFromSchedule(pdf.getId());

        appState.addEvent(Global.GAClickName.ABSTRACTS, "cellOnClick", pdf.getTitle());

        Intent i = new Intent(AbstractListView.this, AbstractSlideView.class);
        i.putExtra("pdf", pdf);
        if (listType != ListType.PROGRAM_ONGOING) {
            i.putExtra("from_abstract", true);
        }
        startActivity(i);
    }

    /**
     * Multi-choice category dialog. Each check edits mSelected immediately. OK saves the selection
     * and re-filters. Cancel, or OK with nothing checked, reloads the stored selection. The
     * neutral button selects or clears all.
     */
    public void showFilterDialog() {
        // Starts from the stored selection, so edits left over from a cancelled dialog are not
        // carried over.
        mSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());

        // cs holds the category names and selected holds the initial check states, both indexed
        // like mCategories.
        CharSequence[] cs = new CharSequence[mCategories.size()];
        final boolean[] selected = new boolean[cs.length];
        for (int i = 0; i < mCategories.size(); i++) {
            Category cat = mCategories.get(i);
            LogHelper.debug(TAG, "cat, id: " + cat.getId() + ", name: " + cat.getName());
            cs[i] = cat.getName();

            if (mSelected.contains(cat.getId())) {
                selected[i] = true;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.filter)
                .setMultiChoiceItems(cs, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // The dialog index maps straight onto mCategories.
                        int id = mCategories.get(which).getId();
                        if (isChecked) {
                            LogHelper.debug(TAG, "add selected: " + mCategories.get(which).getId());
                            // If the user checked the item, add it to the selected items
                            mSelected.add(id);
                        } else if (mSelected.contains(id)) {
                            // Else, if the item is already in the array, remove it
                            mSelected.remove(id);
                        }
                    }
                })
                        // Set the action buttons
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK, save the selection and filter the list
                        LogHelper.debug(TAG, "set Selected: " + String.valueOf(mSelected));
                        // An empty selection is refused, because filtering with no categories
                        // selected would leave only entries without categories.
                        if (mSelected.size() > 0) {
                            appState.setSelectedCategoriesId(mSelected);
                            filterProgram(listToFilter);
                        } else {
                            // Discards the empty edit by reloading the stored selection.
                            mSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());
                            Toast.makeText(getApplicationContext(), getString(R.string.choose_category_info_choose_at_least_one), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNeutralButton(R.string.mark_all_none, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel discards the live edits by reloading the stored selection.
                        mSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());
                    }
                });

        // One pre-rendered row background per category, indexed like the dialog rows.
        final Drawable[] backgrounds = new Drawable[mCategories.size()];
        LayoutInflater inflater = LayoutInflater.from(appState);

        // A background is built only when category colours are enabled, so the array keeps null
        // entries otherwise.
        if (appState.getSL().isUseCategoryColors()) {
            for (int i = 0; i < mCategories.size(); i++) {
                // Inflates a row layout and tints its left bar with the category colour.
                View v = inflater.inflate(R.layout.filter_cell_background, null, false);
                View colorLayout = v.findViewById(R.id.filter_cell_left_bar_layout);
                int color = appState.getSL(appState.getProjectName()).getCategoryColor(mCategories.get(i).getId());
                LogHelper.debug(TAG, "onClick, color: " + color);
                colorLayout.setBackgroundColor(color);

                v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                // The view has no parent, so it is measured and laid out by hand at screen width
                // by 75 dp before it can be drawn.
                v.measure(View.MeasureSpec.makeMeasureSpec(appState.getScreenPixelsX(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(appState.getDip(75), View.MeasureSpec.EXACTLY));
                v.layout(0, 0, appState.getScreenPixelsX(), appState.getDip(75));
                // Captures the drawn row as a bitmap, which becomes a drawable the dialog rows can
                // use as background.
                v.setDrawingCacheEnabled(true);
                v.buildDrawingCache();
                Bitmap bg = v.getDrawingCache();
                backgrounds[i] = new BitmapDrawable(getResources(), bg);
            }
        }

        // The dialog is created before show, so the listeners below can reach its list and buttons
        // once it is shown.
        final AlertDialog dia = builder.create();

        // The list view and buttons exist only after the dialog is shown, so the setup runs in
        // onShow.
        dia.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Captured by both listeners below. Its checked state follows the selected array.
                final ListView list = ((AlertDialog) dialogInterface).getListView();
                if (appState.getSL().isUseCategoryColors()) {
                    // The dialog list recycles its rows, so backgrounds are applied again on every
                    // scroll.
                    list.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView scrollView,
                                                         int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view,
                                             int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {
                            // Re-apply the category colored backgrounds to the visible rows
                            for (int i = 0; i < list.getCount(); i++) {
                                // For each position from the first visible one onward, the
                                // background is set on the matching child. getChildAt returns null
                                // past the last child, and those positions are skipped.
                                if (i >= list.getFirstVisiblePosition() &&
                                        i < list.getCount()) {
                                    int position = i
                                            - list.getFirstVisiblePosition();
                                    View child = list.getChildAt(position);
                                    if (child != null) {
                                        // setBackground exists only from API 16, so older devices
                                        // use setBackgroundDrawable.
                                        if (Helper.getSDKVersion() <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                            child.setBackgroundDrawable(backgrounds[i]);
                                        } else {
                                            child.setBackground(backgrounds[i]);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }

                // Replacing the neutral button's listener after show keeps the dialog open when it
                // is tapped. The null listener given to the builder would have dismissed it.
                dia.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogHelper.debug(TAG, "Button neutral: " + list.getCount());
                        // If anything is selected, deselect all; otherwise select all
                        boolean select = false;
                        // If any box is checked, every box is cleared. Otherwise every box is
                        // checked. For example, 2 of 5 checked leaves none checked.
                        for (int i = 0; i < selected.length; i++) {
                            if (selected[i]) {
                                select = true;
                                break;
                            }
                        }
                        // Updates the boolean array, the list's check marks and mSelected
                        // together, so OK saves what the user sees.
                        for (int i = 0; i < list.getCount(); i++) {
                            selected[i] = !select;
                            list.setItemChecked(i, !select);
                            int id = mCategories.get(i).getId();
                            if (!select) {
                                LogHelper.debug(TAG, "add selected: " + id);
                                // If the user checked the item, add it to the selected items
                                mSelected.add(id);
                            } else if (mSelected.contains(id)) {
                                // Else, if the item is already in the array, remove it
                                mSelected.remove(id);
                            }
                        }
                    }
                });
            }
        });

        // OK saves the selection and filters through listToFilter.
        dia.show();
    }
}
