package com.aldadex.general.TableView;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.Comparators.AuthorComparator;
import com.aldadex.general.Comparators.AuthorSchemeComparator;
import com.aldadex.general.Comparators.CategoryComparator;
import com.aldadex.general.Comparators.InstitutionComparator;
import com.aldadex.general.Comparators.RoomComparator;
import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.Comparators.TypeComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.NameHolder;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TableView extends SlidingMenuActivity implements AbsListView.OnScrollListener, Filterable{
	
	
	
		
	// the view stuff
	protected ListView listView;
	protected TableAdapter adapter;
	
	// arraylists for holding the "objects"
	protected ArrayList<PdfObject> pdfList;
	
	
	
	
	protected boolean shouldShowSplash;
	
	// toggles whether jiggleWidth shrinks or grows the list by one pixel
	private boolean FLAG_THUMB_PLUS = true;
	
	// filter stuff
	// for storing the filter information before we move into the filtering activity
	protected HashSet<Integer> filtersSelected;
	// for storing the list of categories available for filtering on
	protected ArrayList<String> filterCategories;
	
	private CustomFastScrollView cfsv; // the scroller
	private TextView titleTextView;
	private TextView sectionHeader; // the stuck header of the current section displayed
	
	/**
	 * Used by setSelectedCategories; onCreate filters by the local schemeDetail instead.
	 */
	protected int currentDay = 0; // which day of the congress to show; 0 indicates 1st day of conference
	protected Sort currentSort; // what that the current array is sorted by
	protected ListType listType; // what type of list is this
	
	private Global appState; // the globally available data
	
	protected boolean isSearching = false; // if this view is coming from a search
	

	private String searchStr;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		this.shouldShowSplash = true;
		
		Bundle extras = getIntent().getExtras();
		this.listType = (ListType) extras.get("listType");
		
		// get the action bar and style it
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		// set title
		String title = extras.getString("title");
		if (title != null)
		{
			setActionBarTitle(title);
		}
		// if no title provided, set default one depending on list type
		else
		{
			if (this.listType == ListType.ABSTRACTS)
			{
				setActionBarTitle(getString(R.string.abstract_home_text));
			}
			else if (this.listType == ListType.SCHEDULE)
			{
				setActionBarTitle(getString(R.string.schedule_home_text));
			}
			else if (this.listType == ListType.EXHIBITORS)
			{
				setActionBarTitle(getString(R.string.exhibitors));
			}
			else if (this.listType == ListType.AUTHORS)
			{
				setActionBarTitle(getString(R.string.authors_home_text));
			}
		}

		appState = ((Global)getApplicationContext());
		final int color = appState.getResources().getColor(R.color.disclosure);
		// Multiplying by 0 and adding the color makes the whole indicator that color while keeping
		// its alpha.
		final LightingColorFilter lightingColorFilter = new LightingColorFilter(0, color);
		appState.getResources().getDrawable(R.drawable.disclosure_indicator).setColorFilter(lightingColorFilter);
		
		int schemeDetail = 0; // which day to show
		
		// No listType in the extras means the activity was started by a search. The type comes
		// from the APP_DATA bundle that onSearchRequested fills, or else from the global search
		// type.
		if (this.listType == null) // if the listType is not in the extras
		{
			// in case this is called from a search...
			Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
			if (appData != null)
			{
				extras = appData;
			}
			if (extras != null && extras.containsKey("listType"))
			{
				this.listType = (ListType) extras.getSerializable("listType");
			}
			else
			{
				this.listType = ((Global)getApplicationContext()).getSearchType();
			}
			
			this.isSearching = true;
			
			if (this.listType == ListType.SCHEDULE)
			{
				// Only schedule searches read a day; for the others schemeDetail stays 0, the
				// first day.
				schemeDetail = extras.getInt("daySearch");
			}

			Intent intent = getIntent();
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            	searchStr = intent.getStringExtra(SearchManager.QUERY);
            }
            // If the intent is not ACTION_SEARCH, the query comes from the "searchString" extra
            // instead.
            if (searchStr == null)
            {
            	searchStr = extras.getString("searchString");
            }
		}
		
		// The layout is chosen by list type; any other type gets the map search layout.
		if((this.listType == ListType.SCHEDULE) || (this.listType == ListType.SCHEDULE_FAVORITES))
			setContentView(R.layout.schedule_main);
		else if((this.listType == ListType.ABSTRACTS) || (this.listType == ListType.ABSTRACTS_FAVORITES))
			setContentView(R.layout.abstracts_main);
		else if((this.listType == ListType.AUTHORS) || (this.listType == ListType.AUTHORS_FAVORITES))
			setContentView(R.layout.authors_list);
		else if((this.listType == ListType.EXHIBITORS) || (this.listType == ListType.EXHIBITORS_FAVORITES))
			setContentView(R.layout.exhibitors_list);
		else
			setContentView(R.layout.map_search_list);
		
		
		
		cfsv = (CustomFastScrollView)findViewById(R.id.fast_scroll_view);
		this.titleTextView = (TextView)findViewById(R.id.titleTextView);
		sectionHeader = (TextView)findViewById(R.id.section_header);
		// These types start with an empty section header until the first scroll fills it.
		if(listType == ListType.SCHEDULE || listType == ListType.ABSTRACTS || listType == ListType.AUTHORS)
			sectionHeader.setText("");
		
				
		
			// Collects distinct non-empty category names in first-seen order for the filter
			// screen.
			if(appState.getSL(appState.getProjectName()).isUseFilter()){
				Set<String> filtersAdded = new HashSet<String>();
				this.filtersSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());
				this.filterCategories = new ArrayList<String>();
				// put all of the different cats in the categouries list and then the hashset
				// so we don't display two of the same category
				for(PdfObject pdf : appState.getSchemeList(appState.getProjectName())){
					for(Category c: pdf.getCategories()){
						if(c.getName().length() != 0){ // dont' add the empty ones...
							if(!filtersAdded.contains(c.getName())){
								filtersAdded.add(c.getName());
								this.filterCategories.add(c.getName());
								
							}
						}
					}
				}
			}
		
		// Every list type starts sorted by author.
		if(listType == ListType.SCHEDULE || listType == ListType.SCHEDULE_FAVORITES){
			currentSort = Sort.AUTHOR;
		}else if((listType == ListType.ABSTRACTS) || (listType == ListType.ABSTRACTS_FAVORITES)){
			currentSort = Sort.AUTHOR;
		}else if((listType == ListType.EXHIBITORS) || (listType == ListType.EXHIBITORS_FAVORITES)){
			currentSort = Sort.AUTHOR;
		}else{
			currentSort = Sort.AUTHOR; // default...
		}
		
		
		ArrayList<PdfObject> masterPdfList = appState.getSchemeList(appState.getProjectName());
		this.pdfList = new ArrayList<PdfObject>();
		
		// Set up list 
		if ((listType == ListType.AUTHORS) || (listType == ListType.AUTHORS_FAVORITES))
		{
            // Keyed by last-first name, so a later author with the same name overwrites the
            // earlier one and each name appears once. HashMap iteration order is unspecified; the
            // order comes only from a later sort.
            HashMap<String, PdfObject> m_MapOfAuthorsPDFObject = new HashMap<String, PdfObject>();
            
		    switch(listType) {
		    case AUTHORS:
			//If we are building all authors list from scratch, we must reqbuild the list and get rid of multiples.
        		ArrayList<NameObject> aoallAuthorsList = new ArrayList<NameObject>();
    			for(PdfObject pdf : masterPdfList){
    				for (NameObject owNameObject:pdf.getNameObjects()) {
						// Authors with both names empty are skipped.
						if ((owNameObject.getFirstName().length() == 0) && (owNameObject.getLastName().length() == 0))
							continue;
						
    					aoallAuthorsList.add(owNameObject);
    				}
    			}
    			
    			//New loop to add info to a single pdf-holding object.
    			for (NameObject owNameObject1:aoallAuthorsList) {
    				PdfObject pdfObjOneAuthor = new PdfObject();
    				pdfObjOneAuthor.addAuthorToAuthorArray(new NameHolder(owNameObject1.getId(), owNameObject1.getShowInCell(), owNameObject1.isGuestSpeaker(), owNameObject1.isFavorited()));
    				
    				m_MapOfAuthorsPDFObject.put(pdfObjOneAuthor.getAuthorLastFirst(), pdfObjOneAuthor);
    			}
    			
    			for (String sAuthorLastFirst: m_MapOfAuthorsPDFObject.keySet()) {
    				PdfObject pdfObject1 = m_MapOfAuthorsPDFObject.get(sAuthorLastFirst);

	    			if (isSearching) {
	    				// Search is a case-insensitive substring match.
	    				if (pdfObject1.getAuthorFirstLast().toLowerCase().contains(searchStr.toLowerCase()))
	    					this.pdfList.add(pdfObject1);
	    			}
	    			else {
	    				// Outside search, entries whose first-last name is "#" are left out.
	    				if (!pdfObject1.getAuthorFirstLast().equals("#"))
	    					this.pdfList.add(pdfObject1);
	    			}
	    		}
		    		
				break;
		    case AUTHORS_FAVORITES:
				//Show only the favSpeakers.
	    		Object[] favoritesAuthorsList = this.appState.getAuthorFavoritesList().toArray();
				for(int i=0; i < favoritesAuthorsList.length; i++)
		    	{
					PdfObject pdf = (PdfObject)favoritesAuthorsList[i];
					this.pdfList.add(pdf);
		    	}
		    	break;
		    default:
		    	break;
		    }
		}
		else if( this.listType == ListType.ABSTRACTS_FAVORITES )
		{
			Object[] favoritesList = this.appState.getFavoritesList().toArray();
			for(int i=0; i < favoritesList.length; i++)
	    	{
				PdfObject pdf = (PdfObject)favoritesList[i];
				// Favorite abstracts are shown only if approved.
				if(pdf.isAbstractApproved())
					pdfList.add(pdf);
	    	}
		}
		else if( this.listType == ListType.SCHEDULE_FAVORITES)
		{
			Object[] favoritesList = this.appState.getFavoritesList().toArray();
			for(int i=0; i < favoritesList.length; i++)
	    	{
				PdfObject pdf = (PdfObject)favoritesList[i];
				// Only favorites of the first day (scheme detail 0) are shown at start.
				if(pdf.getSchemeDetail() == 0)
					pdfList.add(pdf);
	    	}

		}
		else if ((this.listType == ListType.EXHIBITORS_FAVORITES)) {
			Object[] favoritesList = this.appState.getExhibitorFavoritesList().toArray();
			for(int i=0; i < favoritesList.length; i++)
	    	{
				PdfObject pdf = (PdfObject)favoritesList[i];
				if(pdf.getSchemeDetail() == 0)
					pdfList.add(pdf);
	    	}
			
		}
		else // creating the list
		{
			for(PdfObject pdf : masterPdfList)
			{
				switch (listType) {
				case ABSTRACTS:
					if(pdf.isAbstractApproved()) {
						if (this.isSearching) {
							if (pdf.getTitle().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getAuthorLastFirst().toLowerCase().contains(searchStr.toLowerCase())) {
								this.pdfList.add(pdf);	
							}
						}
						else {
							if (appState.getSL(appState.getProjectName()).isUseFilter()) {
								for(Category cat: pdf.getCategories()) {
									if(filtersSelected.contains(cat.getId())) {
										this.pdfList.add(pdf);
										break;
									}
								}
							}
							else
								this.pdfList.add(pdf);
						}
					}
					break;
				case SCHEDULE:
					if (isSearching) {
						if (pdf.getTitle().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getAuthorLastFirst().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getModerator().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getRoomName().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getCategoriesLongText().toLowerCase().contains(searchStr.toLowerCase()) ||
								pdf.getType().toLowerCase().contains(searchStr.toLowerCase()))
								this.pdfList.add(pdf);
					}
					else if (pdf.getSchemeDetail() == schemeDetail && pdf.isSchemeApproved()){
						if (appState.getSL(appState.getProjectName()).isUseFilter()){
							// As a highlight, the filter keeps every item and leaves the marking
							// to the adapter. Otherwise only items with a selected category are
							// kept.
							if (!appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
								for(Category cat: pdf.getCategories()){
									if(filtersSelected.contains(cat.getId())) {
										this.pdfList.add(pdf);
										break;
									}
								}
							}
							else {
								pdfList.add(pdf);
							}
						}
						else {
							pdfList.add(pdf);
						}
					}
					 break;
				case EXHIBITORS:
					if (isSearching) {
		    			// Exhibitors match on the first author's name and city, on categories or
		    			// on room, so each exhibitor needs at least one author.
		    			if (((NameObject) Helper.convertHolderToNameObjectsArray(pdf.getAuthorsArray()).get(0)).getFirstLastCity().toLowerCase().contains(searchStr.toLowerCase()) ||
		    				pdf.getCategoriesLongText().toLowerCase().contains(searchStr.toLowerCase()) ||
		    				pdf.getRoomName().toLowerCase().contains(searchStr.toLowerCase())) 
		    				pdfList.add(pdf);
					}
		    		else pdfList.add(pdf);
					break;
				default:
					pdfList.add(pdf);
					break;
				}			
			}
        }
		
		// The header text always carries one leading space, matching the one onScroll adds.
		sectionHeader.setText(" " + sectionHeader.getText());
		
		if(isSearching){
			setActionBarTitle(searchStr);
			if(pdfList.size() == 0)
				sectionHeader.setText(" " + getResources().getString(R.string.search_no_match));
		}
		
			
		listView = (ListView)findViewById(R.id.slide_abstract_list);
		
		// transparent cache color hint so the list background shows through while scrolling
		listView.setCacheColorHint(0);
		
		
		listView.setOnScrollListener(this);
	}
	
	/**
	 * Rebuilds pdfList from the master list for currentDay, then re-sorts, which also refreshes
	 * the adapter and scrolls to the top.
	 */
	public void setSelectedCategories(HashSet<Integer> newSelected){
		//Adjust the entire pdf list based on the hashset...
		filtersSelected = newSelected;
		adapter.setSelectedCategories(newSelected);
		
		// now we need to set the list to only show the filtered entries
		Global appState = (Global) getApplicationContext();
		ArrayList<PdfObject> masterPdfList = appState.getSchemeList(appState.getProjectName());
		this.pdfList = new ArrayList<PdfObject>();
		if(appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()){
			for(int i=0; i < masterPdfList.size(); i++) {
				PdfObject pdf = masterPdfList.get(i);
				if(listType == ListType.ABSTRACTS ? pdf.isAbstractApproved() : (pdf.getSchemeDetail() == this.currentDay && pdf.isSchemeApproved()))
					pdfList.add(pdf);
			}
		}else{
			if(listType == ListType.SCHEDULE){
				// for schedule
				for(int i=0; i < masterPdfList.size(); i++) {
					PdfObject pdf = masterPdfList.get(i);
					if(pdf.getSchemeDetail() == this.currentDay && pdf.isSchemeApproved()){
						for(Category cat: pdf.getCategories()){
							if(this.filtersSelected.contains(cat.getId())){
								pdfList.add(pdf);
								break;
							}
						}
					}
				}
			}
			
			else if(listType == ListType.ABSTRACTS){
				for(int i=0; i < masterPdfList.size(); i++) {
					PdfObject pdf = masterPdfList.get(i);
					if(pdf.isAbstractApproved()){
						for(Category cat: pdf.getCategories()){
							if(this.filtersSelected.contains(cat.getId())){
								pdfList.add(pdf);
								break;
							}
						}
					}
				}
			}
		}
		sortListWithKey(this.currentSort, null);
		
		adapter.setData(pdfList);
		// now update adapter
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Records the pause time that onResume compares against the splash time.
	 */
	@Override
	public void onPause(){
		super.onPause();
		((Global)getApplicationContext()).setLatestPause(System.currentTimeMillis());
	}
	
	/** refreshes the list and shows the splash screen or starts a data update after a long pause */
	@Override
	public void onResume(){
		super.onResume();
		this.adapter.notifyDataSetChanged();
		Global appstate = ((Global)getApplicationContext());
		// Elapsed time since the last onPause, in milliseconds. For example, a pause at 1000 and a
		// resume at 5000 give 4000, which triggers only if getSplashTime() is below 4000.
		long elapsedMillis = System.currentTimeMillis() - appstate.getLatestPause();
		if ( elapsedMillis > appstate.getSplashTime() &&
				shouldShowSplash) {
			boolean forward = appstate.getSL(appstate.getProjectName()).isUseSplash();
			if(forward){
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}else{
				// create a new background thread to automatically update
				// the data
				BackgroundThread bt = new BackgroundThread(this.getBaseContext(), appstate);
				bt.start();
			}
		}
		// Re-armed on every resume, so clearing shouldShowSplash skips the check for the next
		// resume only.
		shouldShowSplash = true;
	}
	
	/**
	 * Returns whichever of the two codes comes first in L, M, A: ("A", "M") gives "M". Both must
	 * be one of these codes; otherwise indexOf gives -1 and get(-1) throws.
	 */
	private String getTypeFromPriority(String str1, String str2){
		ArrayList<String> priorities = new ArrayList<String>();
		// based on the below priority list, we can get the lowest priority of two inputted types and return that number
		priorities.add("L");
		priorities.add("M");
		priorities.add("A");
		
		int pri1 = priorities.indexOf(str1);
		int pri2 = priorities.indexOf(str2);
		
		int lowest = Math.min(pri1, pri2);
		return priorities.get(lowest);
	}
		
	
	/** execution of sort */
	protected void sortListWithKey(Sort sort, View v){
		this.currentSort = sort;
		Comparator<PdfObject> compare = null;
		
		switch(this.currentSort){
		case AUTHOR:
			compare = new AuthorComparator();
			break;
		case AUTHOR_SCHEME:
			compare = new AuthorSchemeComparator();
			break;
		case TITLE:
			compare = new TitleComparator();
			break;
		case CATEGORY:
			compare = new CategoryComparator(this.appState);
			break;
		case INSTITUTION:
			compare = new InstitutionComparator();
			break;
		case ROOM:
			compare = new RoomComparator();
			break;
		case TIME:
			compare = new TimeComparator();
			break;
		case AUTHOR_TYPE:
		case TYPE:
			compare = new TypeComparator();
			break;
		}
		
		Collections.sort(pdfList, compare);
		// The adapter is created only here, so this method must have run before onResume,
		// setSelectedCategories or any other use of adapter.
		if(adapter == null){
			adapter = new TableAdapter(this, R.layout.custom_row_view, R.id.title , pdfList, currentSort, listType);
			listView.setAdapter(adapter);
		}
		adapter.setData(pdfList);
		this.adapter.setSelectedCategories(filtersSelected);
		this.adapter.notifyDataSetChanged();
		this.adapter.updateSectionList(currentSort);
		// because the list view length has changed, we need to change the draggable area length
		this.cfsv.listItemsChanged();
			// Posted so the jump to the top happens after the list has taken in the new adapter
			// data.
			listView.post(new Runnable() {
			    @Override
			    public void run() {
			        listView.setSelection(0);
			    }
			}
		);

	}
	
	/** changes the list width by one pixel, alternating between shrinking and growing */
	protected void jiggleWidth(){
		// Skipped before layout, when the width is still 0.
		if(listView.getWidth() <= 0) return;
		int width = 0;
		if(FLAG_THUMB_PLUS)
			width = listView.getWidth() - 1;
		else
			width = listView.getWidth() + 1;
		// Alternating means two calls restore the width: 480 becomes 479, then 480 again.
		FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.width = width;
		listView.setLayoutParams(params);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (this.cfsv != null) {
			this.cfsv.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
		// An empty list leaves the header as it was.
		if (pdfList.size() == 0) //If we have no items, get the heck out.
			return;
		
		if (pdfList != null) {
			String sCurrTitle;

		   	sCurrTitle = "";
		   	switch (this.currentSort) {
		   	case TIME:
				// firstVisibleItem indexes pdfList directly, so the list view must hold exactly
				// this list with no header rows in front of it.
				sCurrTitle = pdfList.get(firstVisibleItem).getTime();
		   		break;
		   	case AUTHOR:
		   		sCurrTitle = pdfList.get(firstVisibleItem).getAuthorLastFirst();	
		   		break;
		   	case AUTHOR_SCHEME:
		   		sCurrTitle = pdfList.get(firstVisibleItem).getPeopleToShowInCellLastFirst();	
		   		break;
	   		case CATEGORY:	//Let's not split it up for a section header anymore
	   			sCurrTitle = pdfList.get(firstVisibleItem).getCategoriesLongText();	
	   			break;
		   	case TYPE:	//Let's not split it up for a section header anymore
		   		sCurrTitle = pdfList.get(firstVisibleItem).getAbstractType();	
		   		break;
		   	case AUTHOR_TYPE:	//Let's not split it up for a section header anymore
		   		sCurrTitle = pdfList.get(firstVisibleItem).getAuthorType();	
		   		break;
	   		case INSTITUTION:	
	   			sCurrTitle = pdfList.get(firstVisibleItem).getInstitution();	
	   			break;
	   		case ROOM:
	   			sCurrTitle = pdfList.get(firstVisibleItem).getRoomName();	
	   			break;
	   		case TITLE:
	   			sCurrTitle = pdfList.get(firstVisibleItem).getTitle();	
	   			break;
		   	}
	   		
		   	// The header is derived from the first visible row's field. TITLE gives its first
		   	// letter upper-cased, or "#" if that letter is a digit ("3D imaging" gives "#",
		   	// "brain" gives "B"). TIME keeps the text before the first "-" ("09:00-10:30" gives
		   	// "09:00"), so a time without "-" makes substring throw. ROOM drops colons for
		   	// abstracts ("A:12" gives "A12"). AUTHOR, AUTHOR_SCHEME and INSTITUTION give the first
		   	// letter upper-cased.
		   	if (sCurrTitle.length() > 0) {
		    	switch (this.currentSort) {
		    	case CATEGORY:	//Let's not split it up for a section header anymore
		   		case TYPE:	//Let's not split it up for a section header anymore
		   		case AUTHOR_TYPE:	//Let's not split it up for a section header anymore
		    		break;
		    	case TITLE:
		    		sCurrTitle = sCurrTitle.substring(0,1).toUpperCase();
		    		try {
		    			//Even if it comes back "1", I don't care. It's a number...
			    		Integer.parseInt(sCurrTitle);
			    		sCurrTitle = "#";
			    	}
					catch(NumberFormatException nfe) {
					}
		       		break;
		    	case TIME:
		    		sCurrTitle = sCurrTitle.substring(0, sCurrTitle.indexOf("-"));
		    		break;
	    		case ROOM:	//For the abstracts, we want the length now...
	    			if ((listType == ListType.ABSTRACTS) || (listType == ListType.ABSTRACTS_FAVORITES))
	    				sCurrTitle = sCurrTitle.replace(":", "");
		    		break;
		       	default:
		       		sCurrTitle = sCurrTitle.substring(0,1).toUpperCase();
		       		break;
		    	}
		   	}
			
			// Same leading space as in onCreate.
			sectionHeader.setText(" " + sCurrTitle);
		}
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.cfsv != null) {
			this.cfsv.onScrollStateChanged(view, scrollState);
		}
	}
	
	
	/** for changed data for this activity*/
	protected void changedDataForSchedule(int newDay){
		
		sectionHeader.setText("");
		
		if(listType == ListType.SCHEDULE){
			Global appState = (Global) getApplicationContext();
			ArrayList<PdfObject> masterPdfList = appState.getSchemeList(appState.getProjectName());
			this.pdfList = new ArrayList<PdfObject>();
			
			// and append new data
			for(PdfObject pdf : masterPdfList)
			{
				if(pdf.getSchemeDetail() == newDay && pdf.isSchemeApproved())
				{
					if (appState.getSL(appState.getProjectName()).isUseFilter()) {
						// Only the first category is ever examined, because the loop always breaks
						// after one pass. With filtering on, items that have no categories are
						// dropped, and items whose short type starts with "B-" are dropped.
						for(Category cat: pdf.getCategories()){ // only display the first category...
							if (pdf.getTypeShort().startsWith("B-"))
								break;	//We don't want it!
							
							if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
								pdfList.add(pdf);
								break;
							}
							else
								if(this.filtersSelected.contains(cat.getId()))
									pdfList.add(pdf);
							break;
							}
					}
					else
						pdfList.add(pdf); 
				}
			}
		}
		else if(listType == ListType.SCHEDULE_FAVORITES) {
			Global appState = (Global) getApplicationContext();
			ArrayList<PdfObject> masterPdfList = appState.getFavoritesList();
			this.pdfList = new ArrayList<PdfObject>();
			
			// and append new data
			for(PdfObject pdf : masterPdfList)
			{
				// Favorites are taken for the given day without the approval check the full
				// schedule applies.
				if(pdf.getSchemeDetail() == newDay)
				{
					pdfList.add(pdf);
				}
			}
		}
	}
	
	
	
	
	/** if the search button is hit, tell the manager we want to launch a new
	 search activity to use the same action bar */
	@Override
	public boolean onSearchRequested(){
		Bundle appData = new Bundle();
		appData.putSerializable("listType", this.listType);
		startSearch(null, false, appData, false);
		return true;
	}

    @Override
    public Filter getFilter() {
    	return null;
    }
}
