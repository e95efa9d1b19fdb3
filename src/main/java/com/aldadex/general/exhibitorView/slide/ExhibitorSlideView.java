/*
 * Shows one exhibitor, passed in the intent under "eo", as swipeable pages with a matching row of
 * action-bar tabs. onCreate chooses the pages, hands the list to ExhibitorSectionsPagerAdapter,
 * and builds one custom-styled tab per page in the same order, so a tab index always equals a
 * pager position. Swiping restyles all tabs through the page-change listener, and selecting a tab
 * moves the pager through onTabSelected. onPause and onResume share the latest-pause time stored
 * in Global to decide whether coming back after long inactivity shows the splash screen or starts
 * a background thread.
 */
package com.aldadex.general.exhibitorView.slide;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

public class ExhibitorSlideView extends SlidingMenuActivity implements
		ActionBar.TabListener {
	public static final String TAG = "ExhibitorSlideView";

	/**
	 * Page identifiers stored in pages; the adapter reads them as labels, not as positions.
	 */
	public static final int PAGE_GENERAL = 100;
	public static final int PAGE_NOTE = 101;
	public static final int PAGE_HTML = 102;
	public static final int PAGE_DOCUMENTS = 103;

	private Global appState;

	private ArrayList<Integer> pages;

	private SettingsList sl;

	/**
	 * Public so other code can clear it before this activity resumes; onResume sets it back to
	 * true afterwards.
	 */
	public boolean shouldShowSplash = true;

	private ExhibitorObject eo;

	private CustomViewPager mViewPager;

	private ExhibitorSectionsPagerAdapter mAppSectionsPagerAdapter;

	/**
	 * Fragments indexed by pager position, filled by the adapter through setFragment.
	 */
	private ArrayList<Fragment> fragments;


	public void onCreate(Bundle b) {
		super.onCreate(b);

		setContentView(R.layout.abstract_slide);

		appState = (Global) getApplicationContext();
		sl = appState.getSL();

		Bundle e = getIntent().getExtras();
		this.eo = (ExhibitorObject) e.get("eo"); 

		
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
			
			// Prefilled with 20 nulls because ArrayList.set needs an existing index; setFragment
			// therefore works only for positions 0 to 19.
			for (int ii = 0; ii < 20; ii++) {
				
				fragments.add(null);
				
			}
			
		}
		
		// General is always first; documents appear only when the exhibitor has presentations, and
		// the note page only when neither skip-notes setting is on. For example, two presentations
		// with notes allowed give [100, 103, 101].
		this.pages = new ArrayList<Integer>();
		this.pages.add(PAGE_GENERAL);

		if (eo.getPresentations().size() > 0)
			this.pages.add(PAGE_DOCUMENTS);

		if (!appState.getSL(appState.getProjectName())
				.isUseSkipNotesForExhibitors()
				&& !appState.getSL(appState.getProjectName()).isUseSkipNotes())
			this.pages.add(PAGE_NOTE);
 
		final ActionBar actionBar = getSupportActionBar();

		mAppSectionsPagerAdapter = new ExhibitorSectionsPagerAdapter(
				getSupportFragmentManager(), eo, this.pages,
				getBaseContext(), this); 

		
		getIntent().setAction(Intent.ACTION_VIEW);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);

		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle("");

		Drawable colorDrawable = new ColorDrawable(sl.colorNavigationBarBack);

		actionBar.setStackedBackgroundDrawable(colorDrawable);

		mViewPager = (CustomViewPager) findViewById(R.id.pager);

		mViewPager.setAdapter(mAppSectionsPagerAdapter);

		// switching is handled by the pager itself.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// When swiping between different app sections, select
						// the corresponding tab.
						// We can also use ActionBar.Tab#select() to do this if
						// we have a reference to the
						// Tab.
						ExhibitorSlideView.this.supportInvalidateOptionsMenu();

						// Selecting the tab keeps the tab row in step with a swipe; every tab is
						// then restyled so only the one at position shows the selected colours.
						actionBar.setSelectedNavigationItem(position);
						for (int i = 0; i < actionBar.getTabCount(); i++) {

							ActionBar.Tab t = actionBar.getTabAt(i);
							TextView title = (TextView) t.getCustomView()
									.findViewById(R.id.actionbar_tab_title);
							RelativeLayout bg = (RelativeLayout) t
									.getCustomView().findViewById(
											R.id.actionbar_tab_background);

							RelativeLayout bgH = (RelativeLayout) t
									.getCustomView()
									.findViewById(
											R.id.actionbar_tab_background_holder);

							bgH.setBackgroundColor(sl.colorBackgroundTop);

							// The outer tabs get 20 dip of padding on their outside edge.
							if (i == 0)
								bgH.setPadding(appState.getDip(20), 0, 0, 0);
							else if (i == actionBar.getTabCount() - 1)
								bgH.setPadding(0, 0, appState.getDip(20), 0);

							if (i == position) {
								title.setTextColor(sl.colorTabbedViewSegmentForegroundSelected);
								bg.setBackgroundColor(sl.colorTabbedViewSegmentBackgroundSelected);
							} else {
								title.setTextColor(sl.colorTabbedViewSegmentForegroundNormal);
								bg.setBackgroundColor(Color.TRANSPARENT);
							}
						}
					}

				});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter.
			// Also specify this Activity object, which implements the
			// TabListener interface, as the
			// listener for when this tab is selected.
			ActionBar.Tab t = actionBar.newTab();
			// Tab i is built for page i, so its title comes from getPageTitle(i); the first tab
			// starts styled as selected because the pager opens at position 0.
			t.setTabListener(this);
			t.setCustomView(R.layout.actionbar_tab);
			TextView title = (TextView) t.getCustomView().findViewById(
					R.id.actionbar_tab_title);
			title.setText(mAppSectionsPagerAdapter.getPageTitle(i));

			RelativeLayout bg = (RelativeLayout) t.getCustomView()
					.findViewById(R.id.actionbar_tab_background);

			RelativeLayout bgH = (RelativeLayout) t.getCustomView()
					.findViewById(R.id.actionbar_tab_background_holder);

			bgH.setBackgroundColor(sl.colorBackgroundTop);

			if (i == 0) {
				title.setTextColor(sl.colorTabbedViewSegmentForegroundSelected);
				bg.setBackgroundColor(sl.colorTabbedViewSegmentBackgroundSelected);
				bgH.setPadding(appState.getDip(20), 0, 0, 0);
				// A single tab is both first and last, so it gets padding on both sides.
				if (mAppSectionsPagerAdapter.getCount() == 1)
					bgH.setPadding(appState.getDip(20), 0, appState.getDip(20),
							0);
			} else {
				title.setTextColor(sl.colorTabbedViewSegmentForegroundNormal);
				bg.setBackgroundColor(Color.TRANSPARENT);
				if (i == mAppSectionsPagerAdapter.getCount() - 1)
					bgH.setPadding(0, 0, appState.getDip(20), 0);
			}

			actionBar.addTab(t);
		}

	}

	/**
	 * Records the pause time in Global so onResume can measure how long the app was away.
	 */
	public void onPause() { 
		super.onPause();
		// setup time of close
		appState.setLatestPause(System.currentTimeMillis());
	}

	public void onResume() {
		super.onResume();

		Global appState2 = (Global) getApplicationContext();

		// only start splash screen after the configured splash time of inactivity
		long diff = System.currentTimeMillis() - appState2.getLatestPause();
		// Times are in milliseconds: with a splash time of 60000 and a pause 90000 ms ago, diff
		// 90000 exceeds it, so the splash screen starts if the project uses one, otherwise a
		// BackgroundThread starts.
		if (diff > appState2.getSplashTime()) {
			if (shouldShowSplash) {
				shouldShowSplash = true;
				if (appState2.getSL(appState2.getProjectName()).isUseSplash()) {
					// display splash screen
					Intent intent = new Intent(this, SplashScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				} else {
					BackgroundThread bt = new BackgroundThread(
							getBaseContext(), appState2);
					bt.start();
				}
			}
		}
		// Set again after every resume, so clearing the flag skips at most one check.
		shouldShowSplash = true;
	}

	/**
	 * Called by the adapter for documents pages; i must be below 20, the prefilled size of
	 * fragments.
	 */
	public void setFragment(int i, Fragment f) {
		fragments.set(i, f);
	}

	


	private void updateCurrentPdfFrag() {
		
		Fragment current = fragments.get(mViewPager.getCurrentItem());
		
		if (current instanceof PresentationAndNoteView) {
			PresentationAndNoteView pf = (PresentationAndNoteView) current;
		} else if (current instanceof DocumentsFragment){
			DocumentsFragment df = (DocumentsFragment) current;
		}
		
	}


	public ArrayList<Integer> getPages() {
		return pages;
	}

	/**
	 * Replaces only this field; the adapter keeps the list it was given in onCreate.
	 */
	public void setPages(ArrayList<Integer> pages) {
		this.pages = pages;
	}

	/**
	 * Tab positions match pager positions because tabs were added in page order.
	 */
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		this.supportInvalidateOptionsMenu();

		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		LogHelper.debug(TAG, "onTabSelected(): " + tab.getPosition());
		
		mViewPager.setCurrentItem(tab.getPosition());
	}

	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Looks up an attached pager fragment by the tag FragmentPagerAdapter gives it, built from the
	 * pager's view id and the item id; findFragmentByTag returns null when no fragment has that
	 * tag.
	 */
	public Fragment findFragmentByPosition(int position){
		  return getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mAppSectionsPagerAdapter.getItemId(position));
		}

}
