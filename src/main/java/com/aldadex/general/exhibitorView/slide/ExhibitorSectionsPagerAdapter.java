/*
 * Supplies the exhibitor screen's pager with one fragment per entry of the page list the activity
 * passes in, mapping each page constant to a fragment type and its arguments. A list position is a
 * pager position, and the list size drives getCount and so the number of tabs. Documents fragments
 * are also registered back in the activity through setFragment so it can reach them by position.
 */
package com.aldadex.general.exhibitorView.slide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slideFragments.ExhibitorGeneralFragment;
import com.aldadex.general.exhibitorView.slideFragments.ExhibitorHtmlFragment;

import java.util.ArrayList;

public class ExhibitorSectionsPagerAdapter extends FragmentPagerAdapter {

	private static final long serialVersionUID = 1L;

	private ExhibitorObject eo;
	private boolean fromMap;
	/**
	 * Shared with the activity; each entry is one of the ExhibitorSlideView page constants, in
	 * display order.
	 */
	private ArrayList<Integer> pages;
	private Context context; 

	private ExhibitorSlideView slideView;

	public ExhibitorSectionsPagerAdapter(FragmentManager fm,
			ExhibitorObject eo, ArrayList<Integer> pages, Context context, ExhibitorSlideView slideView) {
		super(fm);

		this.eo = eo;

		this.pages = pages;
		this.context = context;
		
		this.slideView = slideView;
	}

	/**
	 * FragmentPagerAdapter calls this only when no fragment for position i is already attached,
	 * and it reuses the fragment built here afterwards. The fragment type depends on the page
	 * constant stored at i, not on i itself.
	 */
	@Override
	public Fragment getItem(int i) {

		switch (pages.get(i)) {
		case ExhibitorSlideView.PAGE_GENERAL:

			Fragment f1 = new ExhibitorGeneralFragment();

			Bundle args = new Bundle();
			args.putBoolean("fromMap", this.fromMap);
			f1.setArguments(args);
			return f1;

		case ExhibitorSlideView.PAGE_NOTE:

			Fragment pnv = new PresentationAndNoteView();


			Bundle args3 = new Bundle();
			// The whole exhibitor travels as a Serializable argument.
			args3.putSerializable("eo", eo);
			args3.putString("type", "exhibitor");
			args3.putBoolean("from", false);
			args3.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout);
			args3.putInt("layoutId", R.layout.slide_abstract_documents_view);
			pnv.setArguments(args3);
			return pnv;

		case ExhibitorSlideView.PAGE_DOCUMENTS:

			Fragment f8 = new DocumentsFragment();


			Bundle args8 = new Bundle();
			args8.putSerializable("eo", eo);
			args8.putString("type", "abstract");
			args8.putBoolean("from", false);
			args8.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout_2);
			args8.putInt("layoutId", R.layout.slide_abstract_documents_view_2);
			
			// Position i indexes the activity's prefilled fragment list, so it has to stay below
			// that list's length.
			f8.setArguments(args8);

			//add fragment to pdfViews
			slideView.setFragment(i, f8);

			return f8;

		case ExhibitorSlideView.PAGE_HTML:

			ExhibitorHtmlFragment f5 = new ExhibitorHtmlFragment();

			Bundle args5 = new Bundle();
			args5.putSerializable("eo", eo);
			f5.setArguments(args5);
			return f5; 

		default: // shouldn't happen
			return null; 
		}
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	/**
	 * Only three constants have titles; PAGE_HTML and any other value fall through to the empty
	 * string.
	 */
	@Override
	public CharSequence getPageTitle(int i) {  

		switch (pages.get(i)) {
		case ExhibitorSlideView.PAGE_GENERAL:
			return context.getText(R.string.slide_abstract_general);
		case ExhibitorSlideView.PAGE_NOTE:
			return context.getText(R.string.slide_abstract_note);
		case ExhibitorSlideView.PAGE_DOCUMENTS:
			return context.getText(R.string.slide_abstract_documents);
		default:
			return "";
		}
	}

	public int describeContents() {  
		return 0;
	}




}
