/*
 * Hosts a ViewPager of PortalProjectsFragment pages, one for all projects and one for downloaded
 * projects, chosen from the fragment's arguments, with a title strip shown only when there is more
 * than one page. The pages list holds page type codes and decides the page count, the fragment
 * built for each position and its title. onPause records the pause time in the app state, and
 * onResume compares against it to start either the splash screen or a background thread after the
 * configured time away.
 */
package com.aldadex.general.projects.slide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.projects.slideFragments.PortalProjectsFragment;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectsSlideView extends Fragment {
    /**
     * Page type codes stored in pages; they identify a page's kind and are not positions.
     */
    public static final int PAGE_ALL_PROJECTS = 100;
    public static final int PAGE_DOWNLOADED_PROJECTS = 101;
    private static final String TAG = "ProjectsSlideView";
    public boolean shouldShowSplash = true;
    private Global appState;
    private ViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private ArrayList<Integer> pages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.portal_projects_view_pager_fragment, container, false);
        appState = (Global) getActivity().getApplicationContext();

        // only_projects is checked first, so with both keys present only the all-projects page
        // appears; no arguments or other keys give both pages, all first and then downloaded.
        Bundle bundle = getArguments();
        pages = new ArrayList<>();
        if (bundle != null && bundle.containsKey("only_projects")) {
            pages.add(PAGE_ALL_PROJECTS);
        } else if (bundle != null && bundle.containsKey("only_downloaded")) {
            pages.add(PAGE_DOWNLOADED_PROJECTS);
        } else {
            pages.add(PAGE_ALL_PROJECTS);
            pages.add(PAGE_DOWNLOADED_PROJECTS);
        }

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) view.findViewById(R.id.view_pager);

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

        mPager.setAdapter(mPagerAdapter);
        LogHelper.debug(TAG, "mPager: " + mPager);


        TitlePageIndicator titlePageIndicator = (TitlePageIndicator) view.findViewById(R.id.indicator);
        titlePageIndicator.setViewPager(mPager);

        if (pages.size() <= 1) {
            titlePageIndicator.setVisibility(View.GONE);
        } else {
            titlePageIndicator.setVisibility(View.VISIBLE);
        }


        // density converts dp to pixels: at density 2 the footer line below is 2px high and the
        // indicator bar 6px.
        float density = getResources().getDisplayMetrics().density;

        titlePageIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        titlePageIndicator.setFooterColor(getResources().getColor(R.color.tabbedViewSegmentForegroundSelected));
        titlePageIndicator.setFooterLineHeight(1 * density); //1dp
        titlePageIndicator.setFooterIndicatorHeight(3 * density); //3dp
        titlePageIndicator.setTextColor(getResources().getColor(R.color.black));
        titlePageIndicator.setSelectedColor(getResources().getColor(R.color.tabbedViewSegmentForegroundSelected));
        titlePageIndicator.setSelectedBold(true);

        return view;
    }


    @Override
    public void onPause() {

        super.onPause();

        // The time read back in onResume to measure how long the screen was away.
        appState.setLatestPause(System.currentTimeMillis());

    }

    @Override
    public void onResume() {

        super.onResume();

        // checks if should show splashscreen when app returns after background for the config time
        if ((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime() && shouldShowSplash) {
            shouldShowSplash = true;
            if (!appState.getSL(appState.getProjectName()).isUseSplash()) {
                (new BackgroundThread(getActivity().getBaseContext(), appState)).start();
            } else {
                Intent intent = new Intent(getActivity(), SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            }
        }
    }

    /**
     * Delegates to the adapter's map of created page fragments.
     */
    public Fragment getRegisteredFragment(int position) {
        return mPagerAdapter.getRegisteredFragment(position);
    }

    /**
     * Pager adapter that creates a PortalProjectsFragment for each page.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page code, not by position; getItem runs again whenever
         * FragmentStatePagerAdapter recreates a page, and the new fragment overwrites the old
         * entry.
         */
        HashMap<Integer, Fragment> mRegisteredFragments = new HashMap<>();

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call creates a new fragment, and only the downloaded page gets the downloaded_view
         * argument set to true.
         */
        @Override
        public Fragment getItem(int position) {
            switch (pages.get(position)) {
                case PAGE_ALL_PROJECTS:
                    PortalProjectsFragment projectsFragment = new PortalProjectsFragment();
                    mRegisteredFragments.put(PAGE_ALL_PROJECTS, projectsFragment);
                    return projectsFragment;
                case PAGE_DOWNLOADED_PROJECTS:
                    PortalProjectsFragment downloadedFragment = new PortalProjectsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("downloaded_view", true);
                    downloadedFragment.setArguments(bundle);
                    mRegisteredFragments.put(PAGE_DOWNLOADED_PROJECTS, downloadedFragment);
                    return downloadedFragment;
                // Not reached with the pages built in onCreateView, which hold only the two page
                // codes.
                default:
                    return new PortalProjectsFragment();
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Titles come from string resources chosen by page code, so the indicator labels follow
         * the order in pages.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (pages.get(position)) {
                case PAGE_ALL_PROJECTS:
                    return getString(R.string.all);
                case PAGE_DOWNLOADED_PROJECTS:
                    return getString(R.string.downloaded);
                default:
                    return getString(R.string.title);
            }
        }

        /**
         * The lookup finds an entry only when the argument equals PAGE_ALL_PROJECTS or
         * PAGE_DOWNLOADED_PROJECTS, and returns null before getItem has run for that page.
         */
        public Fragment getRegisteredFragment(int position) {
            return mRegisteredFragments.get(position);
        }
    }
}
