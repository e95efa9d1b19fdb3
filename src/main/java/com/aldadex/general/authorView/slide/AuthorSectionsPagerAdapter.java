/*
 * Builds the tabs of a person's detail screen from a list of page codes. getItem creates the
 * fragment for a position and getPageTitle gives its tab title; both switch on the same code, and
 * getCount limits positions to the size of the list. The person and context passed to the
 * constructor are kept. The person reaches the events and note fragments as a Serializable
 * argument "no".
 */
package com.aldadex.general.authorView.slide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.authorView.slideFragments.AuthorEventsFragment;
import com.aldadex.general.authorView.slideFragments.AuthorGeneralFragment;
import com.aldadex.general.objects.NameObject;

import java.util.ArrayList;

/**
 * Supplies one fragment per entry in pages. Position i shows the page whose
 * AuthorSlideView.PAGE_* code is pages.get(i), so the list order is the tab order.
 */
public class AuthorSectionsPagerAdapter extends FragmentPagerAdapter {

	private NameObject no;
	private ArrayList<Integer> pages;
	private Context context;

	public AuthorSectionsPagerAdapter(FragmentManager fm, NameObject no, ArrayList<Integer> pages, Context context,
			AuthorSlideView slideView) {
		super(fm);

		this.no = no;
		// The reference is stored, so getItem, getCount and getPageTitle all read this same list.
		this.pages = pages;
		this.context = context;
	}

	@Override
	public Fragment getItem(int i) {

		// i must be below getCount(), that is pages.size().
		switch (pages.get(i)) {
		case AuthorSlideView.PAGE_GENERAL:
			// Reads the person from the activity's intent.
			return new AuthorGeneralFragment();

		case AuthorSlideView.PAGE_EVENTS:

			Fragment events = new AuthorEventsFragment();

			Bundle eventsArgs = new Bundle();
			// The receiving fragment must read the person under this same key "no".
			eventsArgs.putSerializable("no", no);
			events.setArguments(eventsArgs);
			return events;

		case AuthorSlideView.PAGE_NOTE:

			Fragment note = new PresentationAndNoteView();

			Bundle noteArgs = new Bundle();
			noteArgs.putSerializable("no", no);
			// The note view gets the same "no" argument as the events page, plus a fixed type and
			// flag.
			noteArgs.putString("type", "author");
			noteArgs.putBoolean("from", false);
			note.setArguments(noteArgs);
			return note;

		default: // shouldn't happen
			return null;
		}
	}

	@Override
	public int getCount() {
		// An empty pages list gives a pager with no tabs.
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int i) {

		// Titles follow the same page codes as getItem.
		switch (pages.get(i)) {
		case AuthorSlideView.PAGE_GENERAL:
			return context.getText(R.string.slide_abstract_general);
		case AuthorSlideView.PAGE_EVENTS:
			return context.getText(R.string.slide_abstract_events);
		case AuthorSlideView.PAGE_NOTE:
			return context.getText(R.string.slide_abstract_note);
		default:
			// A code with no case gets an empty title rather than null.
			return "";
		}
	}
}
