/*
 * Shows the conference schedule one day at a time, with a tab row for sorting (time, room, author,
 * and category or filter), a horizontal day gallery, and buttons for search, the graphical
 * schedule and a programme PDF. onCreate finds and styles the views, hides controls based on the
 * list type, project settings and search mode, selects a starting day from the project start date,
 * and then applies the time sort. Day changes and tab clicks both go through the inherited
 * sortListWithKey, which shares listType, currentDay, currentSort and pdfList with TableView. The
 * row handlers read the row's index from the clicked view to find its PdfObject. onActivityResult
 * takes back a filter selection under result code 100 and a day from the graphical schedule under
 * result code 101.
 */
package com.aldadex.general.scheduleView;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.TableView.TableView;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.AuthorMain;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.filterView.FilterListView;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class ScheduleListView extends TableView implements View.OnTouchListener {

	private static final String TAG = "ScheduleListView";

	/**
	 * Prefix of the SharedPreferences key that marks the first start; onCreate adds the
	 * project_name string so each project keeps its own flag.
	 */
	public static String FIRST_START = "first_start_schedule";
	/**
	 * Boolean intent extra. When it is true, onCreate opens the graphical schedule at once and
	 * finishes this activity.
	 */
	public static String GRAPHICAL_FIRST = "graphical_first";

	public static String FIRST_SCHEDULE_FAVORITE = "schedule_first_favorite";

	/**
	 * The four tabs are, in order, time, room, author, and either category or filter; each tab has
	 * a matching text and layout below.
	 */
	private ImageView sortButton1;
	private ImageView sortButton2;
	private ImageView sortButton3;
	private ImageView sortButton4;
	
	private TextView sortButton1Text;
	private TextView sortButton2Text;
	private TextView sortButton3Text;
	private TextView sortButton4Text;

	private LinearLayout sortLayout1;
	private LinearLayout sortLayout2;
	private LinearLayout sortLayout3;
	private LinearLayout sortLayout4;

	/**
	 * Tab colours are read from resources once in onCreate and used by sortOnClick to mark the
	 * chosen tab and clear the other tabs.
	 */
	private int colorImageSelected;
	private int colorImageNormal;
	private int colorButtonSelected;
	private int colorButtonNormal;
	private int colorTextSelected;
	private int colorTextNormal;

	private Gallery gallery;
	private ImageAdapter imageAdapter;

	private ImageButton searchButton;
	private ImageButton graphicalScheduleButton;
	private ImageButton pdfOverviewButton;

	/**
	 * Gallery index of the day last handled; it starts at 0, and daySpinnerOnClick ignores a
	 * selection equal to it.
	 */
	private int daySelected;
	private Global appState;

	/**
	 * Path to programme.pdf in app storage; the programme button and menu item are shown only when
	 * this file exists.
	 */
	private File overviewFile;

	/**
	 * The multiply factor is 0 and the added colour is white, so each channel becomes 0*c + 255,
	 * which makes the icon solid white; onTouch restores this filter on release.
	 */
	private LightingColorFilter lightingFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		
		appState = (Global)this.getApplicationContext();
		// Loads the favourite star state before any row is drawn, because favoritesOnClick reads
		// the star drawables from appState.
		appState.loadFavoriteStarsAndDisclosure();
		
		colorImageSelected = getResources().getColor(R.color.tabImageSelected);
		colorImageNormal = getResources().getColor(R.color.tabImageNormal);
		colorButtonSelected = getResources().getColor(R.color.tabButtonSelected);
		colorButtonNormal = getResources().getColor(R.color.tabButtonNormal);
		colorTextSelected = getResources().getColor(R.color.tabTextSelected);
		colorTextNormal = getResources().getColor(R.color.tabTextNormal);

		daySelected = 0;

		sortButton1 = (ImageView) findViewById(R.id.sortButton1);
		sortButton2 = (ImageView) findViewById(R.id.sortButton2);
		sortButton3 = (ImageView) findViewById(R.id.sortButton3);
		sortButton4 = (ImageView) findViewById(R.id.sortButton4);

		sortButton1Text = (TextView) findViewById(R.id.sortButton1_text);
		sortButton2Text = (TextView) findViewById(R.id.sortButton2_text);
		sortButton3Text = (TextView) findViewById(R.id.sortButton3_text);
		sortButton4Text = (TextView) findViewById(R.id.sortButton4_text);

		searchButton = (ImageButton) findViewById(R.id.searchButton);
		graphicalScheduleButton = (ImageButton) findViewById(R.id.scheduleOverviewButton);
		pdfOverviewButton = (ImageButton) findViewById(R.id.schedulePdfOverviewButton);

		sortLayout1 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_1);
		sortLayout2 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_2);
		sortLayout3 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_3);
		sortLayout4 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_4);

		// The author tab layout is always hidden, although its click handlers are still wired
		// below.
		sortLayout3.setVisibility(View.GONE);
		
		appState.setSearchType(ListType.SCHEDULE);

		sortButton1.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.time_icon));
		sortButton2.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.room_icon));

		sortButton3.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.author_icon));
		sortButton4.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.category_icon));

		// One white filter instance is shared by all three navigation icons.
		lightingFilter = new LightingColorFilter(0x00000000, 0xFFFFFFFF);

		Drawable searchDrawable = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
		searchDrawable.setColorFilter(lightingFilter);
		searchButton.setImageDrawable(searchDrawable);

        Drawable graphicalScheduleDrawable = appState.setDrawableNavBarResource(R.drawable.schedule_icon_2);
        graphicalScheduleDrawable.setColorFilter(lightingFilter);
        graphicalScheduleButton.setImageDrawable(graphicalScheduleDrawable);
        
        Drawable abstractDrawable = appState.setDrawableNavBarResource(R.drawable.abstract_icon);
        abstractDrawable.setColorFilter(lightingFilter);
        pdfOverviewButton.setImageDrawable(abstractDrawable);


		// The favourites list offers no search and no programme PDF.
		if(listType == ListType.SCHEDULE_FAVORITES) {
			searchButton.setVisibility(View.GONE);
			pdfOverviewButton.setVisibility(View.GONE);
		}

		sortButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sortButton1OnClick(view);
			}
		});
		sortButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sortButton2OnClick(view);
			}
		});
		sortButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sortButton3OnClick(view);
			}
		});
		sortButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sortButton4OnClick(view);
			}
		});
		sortLayout1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sortButton1OnClick(view);
			}
		});
		sortLayout2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sortButton2OnClick(view);
			}
		});
		sortLayout3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sortButton3OnClick(view);
			}
		});
		sortLayout4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sortButton4OnClick(view);
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				searchButtonOnClick();
			}
		});
		graphicalScheduleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				graphicalScheduleButtonOnClick();
			}
		});
		pdfOverviewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pdfOverviewButtonOnClick();
			}
		});

		// Touch listeners only tint the icon while it is pressed; onTouch returns false, so the
		// click listeners still fire.
		searchButton.setOnTouchListener(this);
		graphicalScheduleButton.setOnTouchListener(this);
		pdfOverviewButton.setOnTouchListener(this);

		// When the graphical schedule is off, the PDF button takes the schedule icon in place of
		// the abstract icon.
		if(!appState.getSL(appState.getProjectName()).isUseGraphicalSchedule()) {
			graphicalScheduleButton.setVisibility(ImageButton.GONE);
            Drawable abstractDrawable2 = appState.setDrawableNavBarResource(R.drawable.schedule_icon_2);
            abstractDrawable2.setColorFilter(lightingFilter);
			pdfOverviewButton.setImageDrawable(abstractDrawable2);
		}
		if(!appState.getSL(appState.getProjectName()).isUseCategoryButton())
			sortLayout4.setVisibility(View.GONE);

		overviewFile = new File(appState.getStoragePath(), "programme.pdf");

		// INVISIBLE keeps the button's layout space when the PDF is missing, while GONE in
		// favourites mode removes it.
		if(listType == ListType.SCHEDULE_FAVORITES)
			pdfOverviewButton.setVisibility(View.GONE);
		else if(appState.getSL(appState.getProjectName()).isUseProgramme() && overviewFile.exists())
			pdfOverviewButton.setVisibility(ImageButton.VISIBLE);
		else
			pdfOverviewButton.setVisibility(ImageButton.INVISIBLE);

		// The fourth tab (category or filter) is never offered in the favourites list.
		if(this.listType == ListType.SCHEDULE_FAVORITES)
			sortLayout4.setVisibility(View.GONE);

		gallery = (Gallery) findViewById(R.id.gallerySpinner);
		imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
				daySpinnerOnClick(view, index);
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// Hide the day picker and navigation buttons while showing search results
		if(isSearching) {			
			gallery.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			pdfOverviewButton.setVisibility(View.GONE);
			graphicalScheduleButton.setVisibility(View.GONE);
			if(appState.getSL(appState.getProjectName()).isUseFilter())
				sortLayout4.setVisibility(View.GONE);
		}

		// Picks the day nearest today: whole days since the start date, truncated, clamped to
		// 0..nbrOfDays-1. Example: 3 days and a start 5 days ago give 5, which is clamped to 2; a
		// start still in the future gives a negative value and selects 0.
		int selected = 0;
		int nbrOfDays = imageAdapter.getNbrOfDays();
		int dayDifference = 0;
		try {
			// The start date is read as yyyy-MM-dd, which is local midnight. If parsing fails,
			// dayDifference stays 0 and the first day is chosen.
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getSL(appState.getProjectName()).getStartDate());
			Date d = Calendar.getInstance().getTime();
			long diff = d.getTime() - date.getTime();
			dayDifference = (int) (diff / (1000*60*60*24));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(dayDifference < 0)
			selected = 0;
		else
			selected = dayDifference > nbrOfDays-1 ? nbrOfDays-1 : dayDifference; 
		// daySpinnerOnClick acts only when the index differs from daySelected (0), so choosing day
		// 0 here loads no day data through that listener.
		gallery.setSelection(selected);

		// Marks the time tab as selected and sorts the first list by time.
		this.sortButton1OnClick(sortButton1);

		// On the first start of the schedule, show the star notice and the filter
		String key = FIRST_START + getString(R.string.project_name);

		SharedPreferences sharedPrefs = appState.getSharedPreferences();
		// A missing key means this is the first start. The value is read once here and used by
		// both branches below, so one start can show the notice and also open the filter.
		boolean firstTime = sharedPrefs.getBoolean(key, true);
		firstTime = sharedPrefs.getBoolean(key, true);
		sharedPrefs.edit().putBoolean(key, firstTime);

		// The star notice is shown only for the project named iim, and the flag is committed as
		// false at once so it does not show again.
		if(firstTime && appState.getProjectName().equals("iim")) {
			showModalInfo();
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putBoolean(key, false);
			editor.commit();
		}
        
		// An explicit GRAPHICAL_FIRST request wins over the first-start filter screen. The filter
		// opens only for the plain schedule list when the project uses filters.
		if(extras != null && extras.getBoolean(GRAPHICAL_FIRST, false)) {
		    this.onlyGraphicalScheduleButtonOnClick();		    
		} else if(firstTime && appState.getSL(appState.getProjectName()).isUseFilter() && listType == ListType.SCHEDULE) {
		    this.filterButtonOnClick();
		    SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean(key, false);
            editor.commit();
		}
	}
	
	/**
	 * Records when the activity paused in the shared Global state.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global)this.getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	/**
	 * Builds the action bar menu. Its visibility rules match the buttons in onCreate: favourites
	 * and search mode hide search and programme, and search mode also hides the graphical
	 * schedule.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_schedule_list, menu);

		MenuItem menuItem = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);

		// Binds the SearchView to this activity's searchable configuration and keeps it expanded,
		// not shown as an icon.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
		searchView.setIconifiedByDefault(false);

		if(this.listType == ListType.SCHEDULE_FAVORITES) {
			menu.findItem(R.id.action_search).setVisible(false);
			menu.findItem(R.id.action_programme).setVisible(false);
		}	
		
		if(isSearching) {
            gallery.setVisibility(View.GONE);
			menu.findItem(R.id.action_search).setVisible(false);
			menu.findItem(R.id.action_programme).setVisible(false);
			menu.findItem(R.id.action_graphical_schedule).setVisible(false);
		}
		
		if(!appState.getSL(appState.getProjectName()).isUseGraphicalSchedule())
			menu.findItem(R.id.action_graphical_schedule).setVisible(false);

        // The file is checked again here, so a programme PDF that appears after onCreate can still
        // show the menu item.
        overviewFile = new File(appState.getStoragePath(), "programme.pdf");
        
		// The programme item is visible only when not searching, not in favourites, the project
		// uses a programme, and the PDF exists.
		if(!isSearching && this.listType != ListType.SCHEDULE_FAVORITES && appState.getSL(appState.getProjectName()).isUseProgramme() && overviewFile.exists())
			menu.findItem(R.id.action_programme).setVisible(true);			
		else
			menu.findItem(R.id.action_programme).setVisible(false);

		ActionBarHelper.setImageFilter(menu, this);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home closes the activity and consumes the event. Programme and graphical schedule run their
	 * handlers and then fall through to the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if(item.getItemId() == R.id.action_programme) {
			pdfOverviewButtonOnClick();
		} else if(item.getItemId() == R.id.action_graphical_schedule) {
			graphicalScheduleButtonOnClick();
		}
		return super.onOptionsItemSelected(item);
	}	

	//--------------------------------------
	// OnClick functions

	private void sortButton1OnClick(View view) {
		sortOnClick(sortButton1, new ImageView[]{sortButton2, sortButton3, sortButton4}, sortButton1Text, new TextView[]{sortButton2Text, sortButton3Text, sortButton4Text}, sortLayout1, new LinearLayout[]{sortLayout2, sortLayout3, sortLayout4});
		sortListWithKey(Sort.TIME, view);		
	}

	private void sortButton2OnClick(View view) {
		sortOnClick(sortButton2, new ImageView[]{sortButton1, sortButton3, sortButton4}, sortButton2Text, new TextView[]{sortButton1Text, sortButton3Text, sortButton4Text}, sortLayout2, new LinearLayout[]{sortLayout1, sortLayout3, sortLayout4});
		sortListWithKey(Sort.ROOM, view);
	}

	private void sortButton3OnClick(View view) {
		sortOnClick(sortButton3, new ImageView[]{sortButton1, sortButton2, sortButton4}, sortButton3Text, new TextView[]{sortButton1Text, sortButton2Text, sortButton4Text}, sortLayout3, new LinearLayout[]{sortLayout1, sortLayout2, sortLayout4});
		sortListWithKey(Sort.AUTHOR_SCHEME, view);
	}

	/**
	 * When the project uses filters, the fourth tab opens the filter screen and changes neither
	 * the tab highlight nor the sort.
	 */
	private void sortButton4OnClick(View view) {
		if(appState.getSL(appState.getProjectName()).isUseFilter()) {
			filterButtonOnClick();
		} else {
			sortOnClick(sortButton4, new ImageView[]{sortButton1, sortButton2, sortButton3}, sortButton4Text, new TextView[]{sortButton1Text, sortButton2Text, sortButton3Text}, sortLayout4, new LinearLayout[]{sortLayout1, sortLayout2, sortLayout3});
			sortListWithKey(Sort.CATEGORY, view);
		}
	}

	/**
	 * Tints the clicked icon with SRC_ATOP, colours its text and background as selected, and
	 * resets the others. All three "others" arrays are indexed together, so they must have the
	 * same length and order.
	 */
	private void sortOnClick(ImageView ivClicked, ImageView[] ivOthers, TextView tvClicked, TextView[] tvOthers, LinearLayout layoutClicked, LinearLayout[] layoutOthers) {
		ivClicked.getDrawable().setColorFilter(colorImageSelected, PorterDuff.Mode.SRC_ATOP);
		tvClicked.setTextColor(colorTextSelected);
		tvClicked.setShadowLayer(0, 0, 0, 0xFFFFFFFF);
		layoutClicked.setBackgroundColor(colorButtonSelected);

		// Multiply 0 plus colorImageNormal paints each unselected icon in the flat normal colour,
		// keeping its alpha.
		LightingColorFilter lightingFilter = new LightingColorFilter(0x00000000, colorImageNormal);

		for(int i=0; i < ivOthers.length; i++) {
			ivOthers[i].getDrawable().setColorFilter(lightingFilter);
			tvOthers[i].setTextColor(colorTextNormal);
			tvOthers[i].setShadowLayer(0, 0, 0, 0xFFFFFFFF);
			layoutOthers[i].setBackgroundColor(colorButtonNormal);
		}
	}

	private void searchButtonOnClick() {
		this.onSearchRequested();
	}
	
	/**
	 * Opens the graphical schedule in place of this list and asks it to skip the back animation.
	 * This activity finishes right away, so it is not present to receive the 101 result.
	 */
	private void onlyGraphicalScheduleButtonOnClick() {
        Intent intent = new Intent(this, GraphicalSchedule.class);        
        intent.putExtra("listType", this.listType);
        intent.putExtra("noAnimationOnBack", true);
        intent.putExtra("currentDay", currentDay);
        startActivityForResult(intent, 101);
        finish();
	}

	/**
	 * Request code 101. The graphical schedule returns its current day, which onActivityResult
	 * applies to the gallery.
	 */
	private void graphicalScheduleButtonOnClick() {
		Intent intent = new Intent(this, GraphicalSchedule.class);		
		intent.putExtra("listType", this.listType);
		intent.putExtra("currentDay", currentDay);
		startActivityForResult(intent, 101);
		overridePendingTransition(R.anim.groove_to_middle, R.anim.shrink_to_middle);
	}
	
	private void pdfOverviewButtonOnClick() {
		// Clears the inherited shouldShowSplash flag before opening the PDF inside the app.
		shouldShowSplash = false;
		appState.openPDFInternal(overviewFile, "", this);
	}

	/**
	 * Runs only on a real change of day: it updates the adapter and currentDay, reloads that day's
	 * data, and sorts again by the current key so the sort tab stays in effect.
	 */
	private void daySpinnerOnClick(View v, int selectedItem) {
		if(gallery != null && selectedItem != daySelected) {
			daySelected = selectedItem;

			if(imageAdapter != null)
				imageAdapter.setCurrentSelected(daySelected);

			currentDay = selectedItem;
			changedDataForSchedule(selectedItem);
			sortListWithKey(currentSort, v);

			// The adapter keeps one view per day and two text views per day at indexes 2i and
			// 2i+1. Example: with day 1 selected, textViews[2] and textViews[3] get the selected
			// style and every other pair gets the normal style.
			for(int i=0; i < imageAdapter.views.length; i++) {
				if(i == selectedItem) {
					imageAdapter.textViews[i*2].setTextAppearance(this, R.style.spinner_text_style);
					imageAdapter.textViews[i*2+1].setTextAppearance(this, R.style.spinner_text_style);
					imageAdapter.textViews[i*2].setTextColor(getResources().getColor(R.color.scheduleDayTextSelected));
					imageAdapter.textViews[i*2+1].setTextColor(getResources().getColor(R.color.scheduleDayTextSelected));
					imageAdapter.views[i].setBackgroundColor(getResources().getColor(R.color.scheduleDayBackSelected));
				} else {
					imageAdapter.textViews[i*2].setTextAppearance(this, R.style.spinner_text_style_unselected);
					imageAdapter.textViews[i*2+1].setTextAppearance(this, R.style.spinner_text_style_unselected);
					imageAdapter.textViews[i*2].setTextColor(getResources().getColor(R.color.scheduleDayTextNormal));
					imageAdapter.textViews[i*2+1].setTextColor(getResources().getColor(R.color.scheduleDayTextNormal));
					imageAdapter.views[i].setBackgroundColor(getResources().getColor(R.color.scheduleDayBackNormal));
				}
			}
		}
	}

	//--------------------------------
	// Various 

	public void favoritesOnClick(View v) {
	    appState.checkIfFirstTimeFavourising(this, appState.getProjectName());
        PdfObject pdf = pdfList.get((Integer)v.getTag());
		Global appState = (Global)this.getApplicationContext();
		// Updates the stored favourites first; then the UI, server count and local count are
		// toggled according to the previous state.
		appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());

		Object objSelected = v.getTag(R.string.selected);
		RelativeLayout grandParent = (RelativeLayout) v.getParent();
		TextView tv = (TextView) grandParent.findViewById(R.id.abstract_cell_star_text);

		HashMap<String, Integer> unconferenceMap = appState.getUnconferenceMap(appState.getProjectName());

		boolean wasUnselected = (Integer)objSelected == 0;

		if(wasUnselected) { // change to selected
			v.setTag(R.string.selected, 1);
			v.setBackgroundDrawable(appState.getStarSelected());
			tv.setTextColor(getResources().getColor(R.color.starCounterSelected));
			// Sends the added vote for this abstract id and adds 1 to the local count, starting it
			// at 1 when the id is new.
			UploadUnconferenceThread thread = new UploadUnconferenceThread(pdf.getId()+"", appState, true);
			thread.uploadUnconference();

			if(unconferenceMap.containsKey(pdf.getId()+""))
				unconferenceMap.put(pdf.getId()+"", unconferenceMap.get(pdf.getId()+"") + 1);
			else
				unconferenceMap.put(pdf.getId()+"", 1);

		} else { // change to normal
			v.setTag(R.string.selected, 0);
			v.setBackgroundDrawable(appState.getStar());
			tv.setTextColor(getResources().getColor(R.color.starCounterNormal));
			UploadUnconferenceThread thread = new UploadUnconferenceThread(pdf.getId()+"", appState, false);
			thread.uploadUnconference();

			// The local count is lowered only for an id already in the map, so no new negative
			// entry is created.
			if(unconferenceMap.containsKey(pdf.getId()+""))
				unconferenceMap.put(pdf.getId()+"", unconferenceMap.get(pdf.getId()+"") - 1);
		}

		// The visible counter treats text that is not a number as 0 and never drops below 0.
		// Example: "3" becomes "4" on select; "0" stays "0" on unselect.
		if(pdf.getUseCount()) {
			int i = 0;
			try {
				i = Integer.parseInt(tv.getText().toString());
			} catch(Exception e) {
			}

			String newText = "" + (wasUnselected ? i+1 : (i>0 ? i-1 : i));
			tv.setText(newText);	

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale);
			animation.reset();
			tv.clearAnimation();
			tv.startAnimation(animation);
		}

	}

	/**
	 * Finds the map room for the row's room id, then the map object for that room, and passes both
	 * to the map screen.
	 */
	public void seeMapOnClick(View v) {
		PdfObject pdf = pdfList.get((Integer)v.getTag());

		Intent i = new Intent(this, MapMain.class);
		MapObject mapObject = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName()), appState.getProjectName());
		i.putExtra("map_object", mapObject);
		i.putExtra("room", pdf.getRoomId());
		LogHelper.debug(TAG, "seeMapOnClick() - Schedule. MO: " + mapObject + ", roomId: " + pdf.getRoomId());

		startActivity(i);
	}

	/**
	 * Opens the author screen for the first name object of the row, so that row needs at least one
	 * name.
	 */
	public void authorOnClick(View v) {
		Intent i = new Intent(this, AuthorMain.class);
		i.putExtra("no", pdfList.get((Integer)v.getTag()).getNameObjects().get(0));
		startActivity(i);
	}

	/**
	 * Unlike the other row handlers, this one uses the view's id, not its tag, as the index into
	 * pdfList.
	 */
	public void cellOnClick(View v) {
		int id = v.getId();

		PdfObject pdf = pdfList.get(id);
		// Clears the row's updated mark before opening the abstract, and logs an analytics event
		// with the title.
		appState.removeUpdatedFromSchedule(pdf.getId());

		Intent i = new Intent(this, AbstractSlideView.class);

		i.putExtra("pdf", pdf);
		startActivity(i);

		appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdf.getTitle());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Result code 100 brings the filter screen's selected category ids as a HashSet of
		// integers. Code 101 brings the day index from the graphical schedule, and setting it on
		// the gallery reloads that day.
		if(resultCode == 100) { // filter
			Bundle bundle = intent.getExtras();
			setSelectedCategories((HashSet<Integer>) bundle.get("selected"));
		} else if(resultCode == 101) { // returned from GraphicalSchedule
		    Bundle bundle = intent.getExtras();
		    int selected = bundle.getInt("currentDay");
		    gallery.setSelection(selected);
		}
	}

	/**
	 * Sends the available categories and the current selection to the filter screen under request
	 * code 1; the answer is read by result code.
	 */
	public void filterButtonOnClick() {
		Intent intent = new Intent(this, FilterListView.class);
		intent.putExtra("list", filterCategories);
		intent.putExtra("selected", filtersSelected);
		this.startActivityForResult(intent, 1);
	}

	@Override
	public boolean onSearchRequested() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("listType", listType);
		if(listType == ListType.SCHEDULE)
			bundle.putSerializable("daySearch", daySelected);
		this.startSearch(null, false, bundle, false);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView iv = (ImageView) v;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int color = getResources().getColor(R.color.starNormal);
			iv.getDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
			iv.invalidate();
			break;

		case MotionEvent.ACTION_UP:
			// restore the normal filter
			iv.getDrawable().setColorFilter(lightingFilter);
			iv.invalidate();
			break;
		}

		return false;
	}

	/**
	 * A one-time notice about stars. The OK button only dismisses the dialog.
	 */
	private void showModalInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.notice));
		builder.setMessage(getString(R.string.notice_star));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		builder.show(); 
	}


}
