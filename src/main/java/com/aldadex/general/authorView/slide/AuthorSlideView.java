/*
 * Shows one author as swipeable pages, each paired with a custom action-bar tab. onCreate reads
 * the NameObject from the launching intent and builds the list of page ids. It passes both to
 * AuthorSectionsPagerAdapter, then adds one styled tab per adapter page. The pager listener and
 * onTabSelected keep tab selection and the current page in step, and the pager listener also
 * restyles every tab. The click handlers forward view clicks to the events fragment, which
 * findFragmentByPosition finds by its fragment-manager tag. onPause stores a timestamp that
 * onResume compares against the splash time to show the splash screen or start a BackgroundThread.
 */
package com.aldadex.general.authorView.slide;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.slideFragments.AuthorEventsFragment;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

public class AuthorSlideView extends SlidingMenuActivity implements ActionBar.TabListener {
	/**
	 * These ids are codes stored in pages, not positions; a page's position is its index in that
	 * list, so the events page can sit at different positions.
	 */
	public static final int PAGE_GENERAL = 100;
	public static final int PAGE_NOTE = 101;
	public static final int PAGE_EVENTS = 102;
	public static final String TAG = "AuthorSlideView";
	private AuthorSectionsPagerAdapter mAppSectionsPagerAdapter;
	private CustomViewPager mViewPager;
	private ArrayList<Integer> pages;
	private Global appState;
	private NameObject no;
	private SettingsList sl;
	private boolean shouldShowSplash = true;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up the window layout
		setContentView(R.layout.abstract_slide);

		// Get the global stuff
		this.appState = ((Global) this.getApplicationContext());
		this.sl = this.appState.getSL();

		// The launching intent must carry a NameObject extra under the key "no", since getExtras()
		// is used without a check.
		this.no = (NameObject) getIntent().getExtras().get("no");

		// Order is always general first and note last, with events between only when settings
		// don't put events on the general page; e.g. separate events gives [100, 102, 101],
		// putting events at position 1, otherwise [100, 101].
		pages = new ArrayList<Integer>();
		pages.add(PAGE_GENERAL);

		if (!this.appState.getSL(appState.getProjectName()).isEventsInGeneral()) {
			pages.add(PAGE_EVENTS);
		}

		pages.add(PAGE_NOTE);

		// Create the adapter that will return a fragment for each of the sections of the app.
		mAppSectionsPagerAdapter = new AuthorSectionsPagerAdapter(getSupportFragmentManager(), no, pages, this.getBaseContext(), this);

		// Set up the action bar, displaying tabs.
		final ActionBar actionBar = getSupportActionBar();
		getIntent().setAction(Intent.ACTION_VIEW);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);

		ActionBarHelper.setup(actionBar, this);

		setActionBarTitle("");
		// Main and stacked backgrounds get the same color so the tab row stacked under the bar
		// matches it.
		actionBar.setBackgroundDrawable(new ColorDrawable(sl.colorNavigationBarBack));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(sl.colorNavigationBarBack));

		// Set up the ViewPager, attaching the adapter and setting up a listener for when the user swipes between sections.
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// Horizontal inset given only to the outer edges of the first and last tab holders.
		final int padding = appState.getDip(20);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between different app sections, select the corresponding tab.
				// We can also use ActionBar.Tab#select() to do this if we have a reference to the
				// Tab.
				AuthorSlideView.this.supportInvalidateOptionsMenu();

				// Mirrors onTabSelected, which moves the pager when a tab is picked; together they
				// keep swipe and tab selection in step either way.
				actionBar.setSelectedNavigationItem(position);

				// Every tab is restyled on each page change: the first tab gets left padding, the
				// last gets right padding, and a lone tab gets both. The tab at position gets the
				// selected colors, the rest get normal text on a transparent background. E.g. with
				// 3 tabs and position 1, tab 0 is inset left, tab 2 inset right and tab 1
				// highlighted.
				for (int i = 0; i < actionBar.getTabCount(); i++) {
					ActionBar.Tab tab = actionBar.getTabAt(i);
					TextView tabTextView = (TextView) tab.getCustomView().findViewById(R.id.actionbar_tab_title);
					RelativeLayout tabLayout = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background);
					RelativeLayout tabLayoutHolder = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background_holder);
					tabLayoutHolder.setBackgroundColor(sl.colorBackgroundTop);
					if (i == 0) {
						tabLayoutHolder.setPadding(padding, 0, 0, 0);

						if (actionBar.getTabCount() == 1) {
							tabLayoutHolder.setPadding(padding, 0, padding, 0);
						}
					} else if (i == (actionBar.getTabCount() - 1)) {
						tabLayoutHolder.setPadding(0, 0, padding, 0);
					}

					if (i == position) {
						tabTextView.setTextColor(sl.colorTabbedViewSegmentForegroundSelected);
						tabLayout.setBackgroundColor(sl.colorTabbedViewSegmentBackgroundSelected);
					} else {
						tabTextView.setTextColor(sl.colorTabbedViewSegmentForegroundNormal);
						tabLayout.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
		});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {

			// Uses the same padding rules as the pager listener, but tab 0 is styled as selected
			// because the pager starts on page 0.
			ActionBar.Tab tab = actionBar.newTab();
			tab.setTabListener(this);
			tab.setCustomView(R.layout.actionbar_tab);

			TextView tabTextView = (TextView) tab.getCustomView().findViewById(R.id.actionbar_tab_title);
			tabTextView.setText(mAppSectionsPagerAdapter.getPageTitle(i));

			RelativeLayout tabLayout = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background);
			RelativeLayout tabLayoutHolder = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background_holder);
			tabLayoutHolder.setBackgroundColor(sl.colorBackgroundTop);
			if (i == 0) {
				tabLayoutHolder.setPadding(padding, 0, 0, 0);

				if (mAppSectionsPagerAdapter.getCount() == 1) {
					tabLayoutHolder.setPadding(padding, 0, padding, 0);
				}
			} else if (i == (mAppSectionsPagerAdapter.getCount() - 1)) {
				tabLayoutHolder.setPadding(0, 0, padding, 0);
			}

			if (i == 0) {
				tabTextView.setTextColor(sl.colorTabbedViewSegmentForegroundSelected);
				tabLayout.setBackgroundColor(sl.colorTabbedViewSegmentBackgroundSelected);
			} else {
				tabTextView.setTextColor(sl.colorTabbedViewSegmentForegroundNormal);
				tabLayout.setBackgroundColor(Color.TRANSPARENT);
			}

			actionBar.addTab(tab);

		}

	}

	@Override
	public void onPause() {

		super.onPause();
		// The pause time lets onResume measure how long the activity was away.
		this.appState.setLatestPause(System.currentTimeMillis());

	}

	@Override
	public void onResume() {
		super.onResume();
		Global applicationContext = (Global) getApplicationContext();

		// Runs only when the time since the last pause exceeds the splash time; e.g. a splash time
		// of 60000 ms and a pause 90 s ago gives 90000 > 60000. The project's isUseSplash setting
		// then chooses between launching SplashScreen and starting the background thread directly.
		if (System.currentTimeMillis() - applicationContext.getLatestPause() > applicationContext.getSplashTime() && this.shouldShowSplash) {
			this.shouldShowSplash = true;
			if (applicationContext.getSL(applicationContext.getProjectName()).isUseSplash()) {
				Intent i = new Intent(AuthorSlideView.this, SplashScreen.class);
				i.putExtra("", "");
				startActivity(i);
			} else {
				new BackgroundThread(this.getBaseContext(), applicationContext).start();
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * The click handlers look up PAGE_EVENTS in this list, so replacing it through setPages
	 * changes which position they treat as the events page.
	 */
	public ArrayList<Integer> getPages() {
		return pages;
	}

	public void setPages(ArrayList<Integer> pages) {
		this.pages = pages;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Rebuilds the options menu so it matches the page being switched to.
		AuthorSlideView.this.supportInvalidateOptionsMenu();
		// When the given tab is selected, switch to the corresponding page in the ViewPager.
		LogHelper.debug(TAG, "onTabSelected(): " + tab.getPosition());
		mViewPager.setCurrentItem(tab.getPosition());
	}

	/**
	 * Nothing needs undoing when a tab loses selection.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Reselecting the current tab leaves the pager where it is.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	public void cellOnClick(View v) {
		// When events are shown on the general page, indexOf returns -1. The instanceof check only
		// forwards the click when the found fragment really is an AuthorEventsFragment, which also
		// covers a null lookup.
		Fragment fragment = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if (fragment instanceof AuthorEventsFragment) {
			((AuthorEventsFragment) fragment).cellOnClick(v);
		}
	}

	public void seeMapOnClick(View v) {
		Fragment fragment = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if (fragment instanceof AuthorEventsFragment) {
			((AuthorEventsFragment) fragment).seeMapOnClick(v);
		}
	}

	public void favoritesOnClick(View v) {
		Fragment fragment = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if (fragment instanceof AuthorEventsFragment) {
			((AuthorEventsFragment) fragment).favoritesOnClick(v);
		}
	}

	// Looks up the fragment the pager adapter created for the given position by its generated tag.
	public Fragment findFragmentByPosition(int position) {
		// Tag is "android:switcher:" plus the pager's view id and the adapter's item id, joined by
		// colons; findFragmentByTag returns null when no fragment carries that tag, for example a
		// page not yet created.
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mAppSectionsPagerAdapter.getItemId(position));

	}
}
