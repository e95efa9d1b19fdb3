/*
 * Shows one session item, a PdfObject passed in the launching intent, as swipeable pages, each
 * paired with an action bar tab. onCreate works out which page kinds apply and in what order, and
 * records them as PAGE_* codes in the pages list. It passes that list to the pager adapter, then
 * builds one tab per adapter page in the same order, so a tab index always equals a pager
 * position. Swiping a page selects the matching tab, and selecting a tab moves the pager. Layout
 * click handlers for the events page are forwarded to the fragment the pager has created for that
 * position.
 */
package com.aldadex.general.abstractView.slide;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.EventsFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.CMEHelper;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.HashSet;

public class AbstractSlideView extends SlidingMenuActivity implements
		ActionBar.TabListener {

	/**
	 * Page kind codes. A position maps to a code through pages.get(position), and a code maps back
	 * to its position through pages.indexOf(code).
	 */
	public static final int PAGE_GENERAL = 100;
	public static final int PAGE_NOTE = 101;
	public static final int PAGE_DOCUMENTS = 102;
	public static final int PAGE_FORM = 103;
	public static final int PAGE_ABSTRACT = 104;
	public static final int PAGE_EVENTS = 105;
	public static final int PAGE_CME_SELF_TEST = 106;
	public static final int PAGE_ABSTRACT_PDF = 107;

	/**
	 * Intent extra key holding a PAGE_* code to open first. It is ignored when that page is not in
	 * the list.
	 */
	public static final String PRE_SELECT_PAGE = "pre_select_page";

	private AbstractSectionsPagerAdapter mAppSectionsPagerAdapter;
	private CustomViewPager mViewPager;

	/**
	 * Fragments stored by pager position through setFragment. onCreate fills it with 20 null slots
	 * so that set() works for positions 0 to 19.
	 */
	private ArrayList<Fragment> fragments;

	private PdfObject pdf;

	/**
	 * Checked and then set back to true in onResume; nothing in this class sets it to false.
	 */
	public boolean shouldShowSplash = true;

	public final static String FROM_ABSTRACT = "from_abstract";
	
	/**
	 * Events that share this block's id. They are loaded only when the pdf type is "BLOCK" and
	 * stay null otherwise, which is also what the adapter receives.
	 */
	private ArrayList<PdfObject> mInnerEvents;

	private Global appState;
	private SettingsList sl;

	private final String TAG = "AbstractSlideView";

	// hold the pages since we want to skip certain ones if not needed.
	private ArrayList<Integer> pages;

	/**
	 * Self-test linked to this session's id. It is null when the lookup finds none or when no
	 * lookup runs.
	 */
	private CMESelfTest selfTest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abstract_slide);

		this.appState = (Global) getApplicationContext();
		this.sl = appState.getSL();

		// Assumes the extras exist and that "pdf" holds a PdfObject; the cast fails on any other
		// type.
		Bundle b = getIntent().getExtras();
		LogHelper.debug( TAG, "Pdf: " + b.containsKey("pdf")+ ", " + b.get("pdf"));
		this.pdf = (PdfObject) b.get("pdf");

		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
			for (int i = 0; i < 20; i++)
				fragments.add(null);
		}

		LogHelper.debug( TAG, "Abstract_url: " + pdf.getAbstractUrl());
		LogHelper.debug( TAG, "From abstracts: " + b.getBoolean(FROM_ABSTRACT));

		CMEUser user = Global.getLoggedInCMEUser();
		HashSet<Integer> answeredTests = new HashSet<Integer>();
		// With a logged-in user, the self-test is looked up for that user's client and their
		// answered test ids are collected. Without a user, the lookup runs only when the
		// cme_client resource equals one fixed value, and a null user is passed.
		if (user != null){
			this.selfTest = CMEHelper.getSelfTestToSessionId(user, user.getClient(), pdf.getId(), this.appState);
			//get my answered tests
			answeredTests = appState.getAnsweredSelfTestsIds(user.getUsername());
		} else if (getString(R.string.cme_client).equals("kardvask")){
			this.selfTest = CMEHelper.getSelfTestToSessionId(user, getString(R.string.cme_client), pdf.getId(), this.appState);
		}
		
		LogHelper.debug(TAG, "onCreate, selfTest: " + selfTest);

		// Worked order: a logged-in user with an unanswered test opens the item from the abstracts
		// list. The abstract URL ends in ".pdf", the type is not BLOCK, notes are not skipped,
		// there is no poster, there are two presentations and forms are off. The result is
		// [SELF_TEST, ABSTRACT_PDF, NOTE, DOCUMENTS].
		pages = new ArrayList<Integer>();
		if (this.selfTest != null && !answeredTests.contains(selfTest.getId()))
			pages.add(PAGE_CME_SELF_TEST);
		if (b.getBoolean(FROM_ABSTRACT) && pdf.getAbstractUrl().length() > 0) {
			if (pdf.getAbstractUrl().endsWith(".pdf"))
				pages.add(PAGE_ABSTRACT_PDF);
			else
				pages.add(PAGE_ABSTRACT);
		}
		
		// GENERAL appears only when there is no self-test. An already answered self-test is
		// appended here instead, after any abstract page added above, rather than first.
		if (selfTest == null)
			pages.add(PAGE_GENERAL);
		
		if (selfTest != null && !pages.contains(PAGE_CME_SELF_TEST))
			pages.add(PAGE_CME_SELF_TEST);

		if (pdf.getType().equals("BLOCK")) {
			mInnerEvents = Helper.getEventsWithBlockId(pdf.getId());
			// A block gets its own events tab only when Helper decides the events are not shown on
			// the general page.
			if (!Helper.showEventsInGeneral(mInnerEvents))
				pages.add(PAGE_EVENTS);
		}

		// When the item was not opened from the abstracts list, the abstract page goes here, after
		// the self-test and events pages rather than near the front.
		if (!pages.contains(PAGE_ABSTRACT) && !pages.contains(PAGE_ABSTRACT_PDF))
			if (pdf.getAbstractUrl().length() > 0) {
				if (pdf.getAbstractUrl().endsWith(".pdf"))
					pages.add(PAGE_ABSTRACT_PDF);
				else
					pages.add(PAGE_ABSTRACT);
			}

		if (!appState.getSL(appState.getProjectName()).isUseSkipNotes())
			pages.add(PAGE_NOTE);

		// The poster is added to the pdf's own presentation list as an extra Presentation, so the
		// documents page also lists it.
		if (pdf.getPosterUrl().length() > 0) {
			//add poster to presentations
			Presentation p = new Presentation(pdf.getTitle(), pdf.getPosterUrl(), "poster_" + pdf.getId(), false, false);
			pdf.addPresentation(p);
			
			pages.add(PAGE_DOCUMENTS);
			
		}
		
		// The contains check stops a second DOCUMENTS entry when a poster already added one.
		if (pdf.getPresentations().size() > 0 && !pages.contains(PAGE_DOCUMENTS))
			pages.add(PAGE_DOCUMENTS);

		if (appState.getSL(appState.getProjectName()).isUseFormPerEvent()) {
			pages.add(PAGE_FORM);
		}
		// The adapter's count and titles come from this pages list, so the list must be complete
		// before this point.
		mAppSectionsPagerAdapter = new AbstractSectionsPagerAdapter(
				getSupportFragmentManager(), pdf, mInnerEvents, pages,
				getBaseContext(), this, this.selfTest);

		final ActionBar actionBar = getSupportActionBar();		
		getIntent().setAction(Intent.ACTION_VIEW);
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true); 
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle("");
		
		actionBar.setBackgroundDrawable(new ColorDrawable(sl.colorNavigationBarBack));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(sl.colorNavigationBarBack));

		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);

		final int padding = appState.getDip(20);
		// Keeps the tabs in step with swipes by restyling every tab. The selected tab gets the
		// selected colors and the others get a transparent background. The first tab gets left
		// padding, the last gets right padding and a single tab gets both, which insets the strip
		// by 20 dip at each end.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						supportInvalidateOptionsMenu();
						
						actionBar.setSelectedNavigationItem(position);
						
						for (int i = 0; i < actionBar.getTabCount(); i++) {
							ActionBar.Tab tab = actionBar.getTabAt(i);
							TextView title = (TextView) tab.getCustomView()
									.findViewById(R.id.actionbar_tab_title);
							RelativeLayout lay = (RelativeLayout) tab
									.getCustomView().findViewById(
											R.id.actionbar_tab_background);
							RelativeLayout lay2 = (RelativeLayout) tab
									.getCustomView()
									.findViewById(
											R.id.actionbar_tab_background_holder);
							
							//set background
							lay2.setBackgroundColor(sl.colorBackgroundTop);

							if (i == 0) {
								lay2.setPadding(padding, 0, 0, 0);
								if (actionBar.getTabCount() == 1)
									lay2.setPadding(padding, 0, padding, 0);
							} else if (i == actionBar.getTabCount() - 1)
								lay2.setPadding(0, 0, padding, 0);

							if (i == position) {
								title.setTextColor(sl.colorTabbedViewSegmentForegroundSelected);	
								lay.setBackgroundColor(sl.colorTabbedViewSegmentBackgroundSelected);
							} else {
								title.setTextColor(sl.colorTabbedViewSegmentForegroundNormal);	
								lay.setBackgroundColor(Color.TRANSPARENT);
							}
						}
					}
				});

		// Builds one tab per adapter page. The styling repeats the page-change listener's styling
		// with position 0 as the selected tab, because that listener does not fire for the first
		// page.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			
			ActionBar.Tab tab = actionBar.newTab();
			tab.setTabListener(this);
			tab.setCustomView(R.layout.actionbar_tab);
			
			TextView title = (TextView) tab.getCustomView().findViewById(R.id.actionbar_tab_title);
			title.setText(mAppSectionsPagerAdapter.getPageTitle(i));
			
			RelativeLayout lay = (RelativeLayout) tab.getCustomView().findViewById(R.id.actionbar_tab_background);
			
			RelativeLayout lay2 = (RelativeLayout) tab
					.getCustomView().findViewById(
							R.id.actionbar_tab_background_holder);
			lay2.setBackgroundColor(sl.colorBackgroundTop);

			if (i == 0) {
				lay2.setPadding(padding, 0, 0, 0);
				if (mAppSectionsPagerAdapter.getCount() == 1)
					lay2.setPadding(padding, 0, padding, 0);
			} else if (i == mAppSectionsPagerAdapter.getCount() - 1)
				lay2.setPadding(0, 0, padding, 0);

			if (i == 0) {
				title.setTextColor(sl.colorTabbedViewSegmentForegroundSelected);	
				lay.setBackgroundColor(sl.colorTabbedViewSegmentBackgroundSelected);
			} else {
				title.setTextColor(sl.colorTabbedViewSegmentForegroundNormal);	
				lay.setBackgroundColor(Color.TRANSPARENT);
			}
			// Add tab to action bar
			actionBar.addTab(tab);
		}
		LogHelper.debug( TAG, "PDF: " + b.get("pdf"));
		LogHelper.debug( TAG, "pre_select_page: " + b.getInt(PRE_SELECT_PAGE, 0));
		LogHelper.debug( TAG, "form: " + b.getBoolean("form"));
		// Example: with PRE_SELECT_PAGE set to PAGE_FORM and pages [GENERAL, NOTE, FORM], tab 2 is
		// selected, and onTabSelected moves the pager there.
		if (b.containsKey(PRE_SELECT_PAGE)) {

			int preselect = b.getInt(PRE_SELECT_PAGE);
			LogHelper.debug( TAG, "pre_select_page: " + preselect + ", contains: " + pages.contains(preselect));
			if (pages.contains(preselect)) {
				LogHelper.debug( TAG, "--- Should select Form");
				actionBar.setSelectedNavigationItem(pages.indexOf(preselect));
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Records when the activity left the foreground, so onResume can measure time spent away.
		appState.setLatestPause( System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Global appState =  (Global) getApplicationContext();
		
		// Acts only when the time since the last pause is longer than the splash time. Example:
		// with a splash time of 60000 ms and a pause 90000 ms ago, it shows SplashScreen if the
		// settings enable it and otherwise starts a BackgroundThread.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			if (shouldShowSplash)  {
				shouldShowSplash = true;
				
				if (appState.getSL(appState.getProjectName()).isUseSplash()) {
					Intent i = new Intent(this, SplashScreen.class);
					i.putExtra("","");
					startActivity(i);
				
				} else //start a background thread
					new BackgroundThread(getBaseContext(), appState).start();
			}
		}
		shouldShowSplash = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the live list. setPages swaps the reference but does not rebuild the adapter or the
	 * tabs.
	 */
	public ArrayList<Integer> getPages() {
		return pages;
	}

	public void setPages(ArrayList<Integer> pages) {
		this.pages = pages;
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Handles the tab-to-pager direction of the sync. The options menu is invalidated so the menu
	 * can change with the page.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		supportInvalidateOptionsMenu();

		LogHelper.debug( TAG, "onTabSelected(): " + tab.getPosition());
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	private void updateCurrentPdfFrag() {

		Fragment frag = fragments.get(mViewPager.getCurrentItem());
		if (frag instanceof PresentationAndNoteView) {
			PresentationAndNoteView p = (PresentationAndNoteView) frag;
		} else if (frag instanceof DocumentsFragment) {
			DocumentsFragment d = (DocumentsFragment) frag;
		}

	}

	/**
	 * The position must be below the 20 preallocated slots, or set() throws
	 * IndexOutOfBoundsException.
	 */
	public void setFragment(int position, Fragment frag) {
		fragments.set(position, frag);
	}

	/**
	 * Receives a click from the events layout and forwards it to the events fragment. When there
	 * is no events page, or its fragment has not been created yet, the instanceof check turns the
	 * call into a no-op.
	 */
	public void cellOnClick(View v) {

		Fragment frag = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if (frag instanceof EventsFragment) {
			EventsFragment f = (EventsFragment) frag;
			f.cellOnClick(v);
		}
	}

	public void seeMapOnClick(View v) {
		Fragment frag = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if (frag instanceof EventsFragment) {
			EventsFragment f = (EventsFragment) frag;
			f.seeMapOnClick(v);
		}
	}

	public void favoritesOnClick(View v) {
		Fragment frag = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if (frag instanceof EventsFragment) {
			EventsFragment f = (EventsFragment) frag;
			f.favoritesOnClick(v);
		}
	}

	/**
	 * Rebuilds the "android:switcher:<pager id>:<item id>" tag format that FragmentPagerAdapter
	 * gives its fragments. It therefore finds only fragments the adapter has already created and
	 * returns null for the others.
	 */
	public Fragment findFragmentByPosition(int position) {
		FragmentManager fm = getSupportFragmentManager();

		return fm.findFragmentByTag("android:switcher:" + mViewPager.getId()
				+ ":" + mAppSectionsPagerAdapter.getItemId(position));
	}

	public CustomViewPager getViewPager() {
		return mViewPager;
	}
}
