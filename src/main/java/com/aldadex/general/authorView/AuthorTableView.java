/*
 * Shows a one-column list or multi-column grid of people (authors, favorite authors, scanned
 * contacts or attendees), built from data held by the Global application object. onCreate picks
 * the list type and title from the launch extras, fills nameList (filtered by a search string when
 * launched as a search), and sizes the grid. sortListWithKey creates the adapter on its first
 * call, sorts nameList and pushes it to the adapter; onResume refreshes that adapter. In
 * one-column mode onScroll shows the initial letter of the top row in a section header.
 * startActivity tags outgoing search intents with the current list state, and onCreate reads that
 * state back, so a search opens the same kind of list narrowed to the query.
 */
package com.aldadex.general.authorView;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.NameObjectFirstComparator;
import com.aldadex.general.Comparators.NameObjectLastComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class AuthorTableView extends SlidingMenuActivity implements AbsListView.OnScrollListener, Filterable {

	public static final String TAG = "AuthorTableView";

	/**
	 * Intent extra keys read in onCreate. startActivity writes the guest-speaker flag under the
	 * literal "guest_speakers", which equals GUEST_SPEAKERS, so a search relaunch keeps both
	 * flags.
	 */
	public static final String USE_ONLY_LIST = "use_only_list";
	public static final String GUEST_SPEAKERS = "guest_speakers";
	public static final String JUST_AUTH_AND_MOD = "just_authors_and_moderators";
	
    private boolean FLAG_THUMB_PLUS = true;
	/**
	 * Rows shown by the adapter. Depending on the list type it is filled here, replaced by a list
	 * returned from Global, or a copy of one.
	 */
	protected ArrayList<NameObject> nameList;
	protected AuthorTableAdapter adapter;

	/**
	 * Set only when the activity starts with a "search" extra and the ACTION_SEARCH action;
	 * onCreate matches names against it case-insensitively.
	 */
	private String searchStr;

	protected StaggeredGridView gridView;
	protected TextView sectionHeader;
	protected RelativeLayout sectionHeaderLayout;
	protected LinearLayout sectionHeaderDivider;
	protected TextView titleTextView;
	protected AuthorSort currentSort;
	protected Button sortButton;
	protected int currentDay = 0;
	
	protected String filename;
	protected boolean useOnlyList;
	protected boolean shouldShowSplash;
	protected Global appState;
	protected ArrayList<String> filterCategories;
	protected HashSet<String> filtersSelected;
	/**
	 * Number of grid columns. A value of 1 means list mode, the only mode in which the section
	 * header and its letter are used.
	 */
	protected int mColumns;
	protected boolean mIsGuestSpeakers = false;
	protected boolean mIsJustAuthAndMod = false;
	
	protected ListType listType;
	protected String title;

	protected boolean isSearching = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shouldShowSplash = true;
        Bundle bundle = getIntent().getExtras();

        listType = (ListType) bundle.get("listType");
	    filename = bundle.getString("Object");

        appState = (Global)getApplicationContext();
        SettingsList sL = appState.getSL(appState.getProjectName());

        LogHelper.debug(TAG, "Tablet size: "+ appState.tabletSize());

        if (sL.isUseListViewAsDefault()) {
        	mColumns = 1;
        } else {
        	mColumns = getResources().getInteger(R.integer.cols_portrait);
        }
	    
        mIsGuestSpeakers = bundle.getBoolean(GUEST_SPEAKERS, false);
        mIsJustAuthAndMod = bundle.getBoolean(JUST_AUTH_AND_MOD, false);
        
        LogHelper.debug(TAG, "Filename: "+ filename);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ActionBarHelper.setup(actionBar, this);
        
        useOnlyList = bundle.getBoolean(USE_ONLY_LIST, false);
        
        // When the extra does not force list mode, settings decide: a clinic project always uses
        // the list, and otherwise the RK design setting does.
        if (!useOnlyList) {
            useOnlyList = sL.isClinic() ? true : sL.isUseRKDesign();
        }

        LogHelper.debug(TAG, "useOnlyList: "+ useOnlyList);
                
        int filterColor = appState.getResources().getColor(R.color.disclosure);
        // LightingColorFilter multiplies each channel by 0 and then adds filterColor, so every
        // pixel of the indicator takes filterColor's RGB while its alpha shape stays.
        LightingColorFilter colorFilter = new LightingColorFilter(0, filterColor);
        Drawable discIndDrawable = appState.getResources().getDrawable(R.drawable.disclosure_indicator);
        discIndDrawable.setColorFilter(colorFilter);
        
        title = bundle.getString("title");
        // When started as a search, listType and title come from the app data attached to the
        // search. Without it, the listType extra that startActivity put on the search stands, and
        // only without that does listType fall back to the search type stored in Global.
        if (bundle.containsKey("search")) {
        	Intent intent = getIntent();
        	Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
        	if (appData != null && appData.containsKey("listType")) {
        		listType = (ListType) appData.getSerializable("listType");
                title = appData.getString("title", title);
        	} else if (listType == null) {
        		listType = ((Global)getApplicationContext()).getSearchType();
        	}

        	// The query and the "Object" filename are read only for an ACTION_SEARCH intent;
        	// startActivity copies the current filename into "Object", so the search runs over the
        	// same attendee or scan list.
        	isSearching = true;
        	Intent queryIntent = getIntent();
    	    if (Intent.ACTION_SEARCH.equals(queryIntent.getAction())) {
    	        searchStr = queryIntent.getStringExtra(SearchManager.QUERY);
    	        filename = queryIntent.getStringExtra("Object");
    	    }
        }

        LogHelper.debug(TAG, "listType: "+ listType +", isSearching: "+ isSearching);
        
    	setContentView(R.layout.authors_list);
        Helper.setBackgroundColorToView(findViewById(R.id.main_background));
        
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        sectionHeader = (TextView) findViewById(R.id.section_header);
        sectionHeaderLayout = (RelativeLayout) findViewById(R.id.section_header_layout);
        sectionHeaderDivider = (LinearLayout) findViewById(R.id.section_header_divider);
        
        sectionHeaderLayout.setBackgroundColor(sL.colorTableHeaderBack);
        sectionHeader.setBackgroundColor(sL.colorTableHeaderBack);

        sectionHeader.setTextColor(sL.colorTableHeaderFront);
        
        if (sL.isUseRKDesign() == false) sectionHeaderDivider.setVisibility(View.GONE);
        else {
        	sectionHeader.setPadding(appState.getDip(8), appState.getDip(15), 0, 0);
        }

        setActionBarTitle(title);
        titleTextView.setText(title);

        // Only the initial sort key is set here; the list is actually ordered by sortListWithKey.
        currentSort = AuthorSort.FIRST;
        nameList = new ArrayList<NameObject>();

        if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES) {
        	HashMap<String, NameObject> nameMap = new HashMap<String, NameObject>();
        	
        	switch (listType) {
        	case AUTHORS:
        		ArrayList<PdfObject> schemeList = appState.getSchemeList(appState.getProjectName());

        		ArrayList<NameObject> authorList = new ArrayList<NameObject>();

        		// Both branches apply the same filter and differ only in the source:
        		// getNameObjectsJustAuthAndMod or getNameObjects of each scheme entry. Names with
        		// both parts empty are skipped; with mIsGuestSpeakers only guest speakers are
        		// kept, otherwise every name is.
        		if (mIsJustAuthAndMod) {
        			
            		for (PdfObject pdfObject : schemeList) {
            			ArrayList<NameObject> moderatorAuthorList = new ArrayList<NameObject>();
                    	moderatorAuthorList = pdfObject.getNameObjectsJustAuthAndMod();
                    	for (NameObject name : moderatorAuthorList) {
                			if (name.getFirstName().length() == 0 && name.getLastName().length() == 0) continue;
                			if (mIsGuestSpeakers && name.isGuestSpeaker()) {
                				authorList.add(name);
                			} else if (!mIsGuestSpeakers) {
                				authorList.add(name);
                			}
                    	}
                    }
        		} else {
	        		for (PdfObject pdfObject : schemeList) {
	                	ArrayList<NameObject> moderatorAuthorList = new ArrayList<NameObject>();
	                	moderatorAuthorList = pdfObject.getNameObjects();
	                	for (NameObject name : moderatorAuthorList) {
	            			if (name.getFirstName().length() == 0 && name.getLastName().length() == 0) continue;
	            			if (mIsGuestSpeakers && name.isGuestSpeaker()) {
	            				authorList.add(name);
	            			} else if (!mIsGuestSpeakers) {
	            				authorList.add(name);
	            			}
	                	}
	                }
        		}
        		
        		// de-duplicate names by "last, first" key
        		for (NameObject nameObj : authorList) {
        			// A later entry with the same key overwrites an earlier one, so one row
        			// remains per name. For example, "Smith, Anna" listed under two schemes yields
        			// a single row holding the second object.
        			nameMap.put(nameObj.getLastFirstName(), nameObj);
        		}
        		
        		// HashMap iteration order is unspecified, so nameList order is arbitrary until
        		// sorted. When searching, a name is kept if its first/last/city/institution text
        		// contains the query in any case. Otherwise empty names and the name "#" are
        		// dropped; the search branch does not apply that check.
        		for (String key : nameMap.keySet()) {
        			NameObject val = nameMap.get(key);
        			
        			if (isSearching) {
        				if (val.getFirstLastCityInstitution().toLowerCase().contains(searchStr.toLowerCase())) {
        					nameList.add(val);
        				}
        			} else if (val.getFirstLastName().length() != 0 && !val.getFirstLastName().equals("#")) {
        				nameList.add(val);
        			}
        		}
        		break;
        	case AUTHORS_FAVORITES:
        		nameList = appState.getAuthorFavoritesList();
        		break;
        	}
        } else if (listType == ListType.QR_SCANS || listType == ListType.EXHIBITOR_SCANS) {
    		// Scan lists are looked up in Global by the filename extra and used as returned.
    		nameList = appState.getAttenderFavoritesList(filename);
        } else {
	        if (isSearching) {
	        	for (NameObject obj : appState.getAttendersList(filename, appState.getProjectName())) {
					if (obj.getFirstLastCityInstitution().toLowerCase().contains(searchStr.toLowerCase())) {
	                	nameList.add(obj);
	                }
				}
            }
	        else {
				// ArrayList.clone makes a shallow copy, so sorting nameList later does not reorder
				// the list held by Global.
				nameList = (ArrayList<NameObject>) appState.getAttendersList(filename, appState.getProjectName()).clone();
	        }
        }

		sectionHeader.setText(sectionHeader.getText());

        if (isSearching) {
        	setActionBarTitle(searchStr);
        	// The title bar shows the query instead of the list title, and an empty result is
        	// reported with a toast.
        	if (nameList.size() == 0) Toast.makeText(this, R.string.no_hits, Toast.LENGTH_LONG).show();
        }

        sortButton = (Button)findViewById(R.id.authors_list_sort_button);
        sortButton.setVisibility(View.VISIBLE);
        // The button is labelled with the other sort key, the one a tap would switch to. With the
        // FIRST sort it reads "last name".
        if (currentSort == AuthorSort.FIRST) sortButton.setText(getString(R.string.last_name));
        else if (currentSort == AuthorSort.LAST) sortButton.setText(getString(R.string.first_name));
        
        gridView = (StaggeredGridView) findViewById(R.id.author_list_grid_view);
        
		// List mode forces one column before the column logic below, and the restore branch
		// repeats this because it reloads mColumns.
		if (useOnlyList) mColumns = 1;
		
		if (sL.isUseRKDesign()) {
			gridView.setGridPadding(0, 0, 0, 0);
		}

        // When several columns are restored, landscape gets one more than portrait. For example, a
        // saved 2 gives 2 in portrait and 3 in landscape.
        if (savedInstanceState != null) {
            // Support scenario where this Activity is recreated. (e.g. rotation)
            mColumns = savedInstanceState.getInt("cols", getResources().getInteger(R.integer.cols_portrait));
            
            if (useOnlyList) mColumns = 1;
            
            if (mColumns > 1) {
            	gridView.setColumnCountPortrait(mColumns);
            	gridView.setColumnCountLandscape(mColumns + 1);
            } else {
            	gridView.setColumnCountPortrait(1);
            	gridView.setColumnCountLandscape(1);
            }
            
			if (adapter != null) adapter.setColumnCount(mColumns);
        } else if (appState.getSharedPreferences().getBoolean("author_list_single_item", false) 
        		|| (mColumns == 1)) {
        	mColumns = 1;
        	gridView.setColumnCountPortrait(mColumns);
        	gridView.setColumnCountLandscape(mColumns);
			if (adapter != null) adapter.setColumnCount(1);
        }

        gridView.setOnScrollListener(this);

        // For these list types the header starts blank. It is hidden in grid mode, and in list
        // mode it is shown only above 10 names: 11 names show it, 10 hide it. Other list types
        // keep the header as it was.
        if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES || listType == ListType.ATTENDERS
        		|| listType == ListType.QR_SCANS || listType == ListType.EXHIBITOR_SCANS) {
			sectionHeader.setText("");
			if (mColumns > 1) {
				sectionHeaderLayout.setVisibility(View.GONE);
			} else if (nameList.size() > 10) {
				sectionHeader.setVisibility(View.VISIBLE);
				sectionHeaderDivider.setVisibility(View.VISIBLE);
				sectionHeaderLayout.setVisibility(View.VISIBLE);
			} else {
				sectionHeader.setVisibility(View.GONE);
				sectionHeaderDivider.setVisibility(View.GONE);
				sectionHeaderLayout.setVisibility(View.GONE);
			}
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		
		// Stored so onResume can measure how long the app was away.
		appState.setLatestPause(System.currentTimeMillis());
	}	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same "cols" key when the activity is recreated.
		outState.putInt("cols", mColumns);
	}
	
	@Override
    public void onResume() {
        super.onResume();

        LogHelper.debug(TAG, "onResume() - AuthorTableAdapter: "+ shouldShowSplash);

        // The adapter used here is created by sortListWithKey, not by onCreate.
        adapter.notifyDataSetChanged();

        Global appState = (Global)getApplicationContext();
        // Both times come from System.currentTimeMillis, so the gap is in milliseconds and is
        // compared against the splash time. Attendee and scan lists never trigger this. Depending
        // on settings, the splash screen is opened or a BackgroundThread is started.
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() 
        		&& shouldShowSplash
        		&& (listType != ListType.QR_SCANS && listType != ListType.ATTENDERS && listType != ListType.EXHIBITOR_SCANS)) {
        	SettingsList sL = appState.getSL(appState.getProjectName());
        	if (sL.isUseSplash() == true) {
	    		Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
        	} else {
        		BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
        		t.start();
        	}
        }
        
		shouldShowSplash = true;
    }
	
	/**
	 * Sets the sort key, then orders nameList in place with the matching comparator. Rows, section
	 * data and the display are refreshed in that order, and the grid scrolls back to the top.
	 */
	protected void sortListWithKey(AuthorSort sortType) {
		LogHelper.debug(TAG, "sortListWithKey()");

		currentSort = sortType;

		Comparator<NameObject> comparator = null; 
		
		switch (currentSort) {
		case FIRST:
			comparator = new NameObjectFirstComparator();
			break;
		case LAST:
			comparator = new NameObjectLastComparator();
			break;
		}

		// The adapter is built once, around the current nameList, column count and list mode.
		// Later calls reuse it and only pass new data and sections.
		if (adapter == null) {
			adapter = new AuthorTableAdapter(this, R.layout.custom_row_view, 
					R.id.title, nameList, currentSort, listType, filename, mColumns, useOnlyList);
			gridView.setAdapter(adapter);
		}

		Collections.sort(nameList, comparator);

		adapter.setData(nameList);
		
		adapter.updateSectionList(currentSort);
		
    	adapter.notifyDataSetChanged();
    	
    	// Posting delays the jump to the first row until the grid has handled the data change
    	// queued above.
    	gridView.post(new Runnable() {
    	    @Override
    	    public void run() {
    	    	gridView.setSelection(0);
    	    }
    	});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// In grid mode the section header is hidden, so no letter is computed.
		if (nameList.size() == 0 || mColumns > 1) return;
		
		if (nameList != null) {
			String keyFirstVisibleCell = "";
			NameObject nameObj = nameList.get(firstVisibleItem);
			
			// A favorite shows a star. Otherwise the header takes the first letter of the name
			// part being sorted on and falls back to the other part; if both are empty it stays
			// blank. For example, with the LAST sort, first "anna" and empty last gives "A".
			if (nameObj.isFavorited()) keyFirstVisibleCell = "★";
			else {
				switch (currentSort) {
		        case FIRST:
		    		if (nameObj.getFirstName().length() > 0) {
		    			keyFirstVisibleCell = nameObj.getFirstName().substring(0, 1).toUpperCase();
		    		}
		    		else if (nameObj.getLastName().length() > 0) keyFirstVisibleCell = nameObj.getLastName().substring(0, 1).toUpperCase();
	                break;
		        case LAST:
		    		if (nameObj.getLastName().length() > 0) {
		    			keyFirstVisibleCell = nameObj.getLastName().substring(0, 1).toUpperCase();
		    		}
		    		else if (nameObj.getFirstName().length() > 0) keyFirstVisibleCell = nameObj.getFirstName().substring(0, 1).toUpperCase();
	                break;
				}
			}
			
			String upper = keyFirstVisibleCell.toUpperCase();
			LogHelper.debug(TAG, "onScroll() - 3: "+ upper);
			
			sectionHeader.setText(upper);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }
	
	/**
	 * Every search launched from this screen carries the list type, visible title, both flags and
	 * filename. onCreate recognises the "search" extra and rebuilds the same kind of list.
	 */
	@Override
	public void startActivity(Intent intent) {
		// check if search intent
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.putExtra("search", "search");
            intent.putExtra("listType", listType);
            intent.putExtra("title", titleTextView.getText().toString());
            intent.putExtra("guest_speakers", mIsGuestSpeakers);
            intent.putExtra(JUST_AUTH_AND_MOD, mIsJustAuthAndMod);
            intent.putExtra("Object", filename);
        }

        super.startActivity(intent);
    }

	@Override
    public boolean onSearchRequested() {
        // The app data carries no title, so onCreate's getString("title", title) keeps the title
        // taken from the intent extras.
        Bundle appData = new Bundle();
        
        appData.putSerializable("listType", listType);
        appData.putString("Object", filename);
        // Returning true reports that the search request was handled here.
        startSearch(null, false, appData, false);
        return true;
    }
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

	@Override
	public Filter getFilter() {
		return null;
	}
}
