/*
 * Builds the fragment for each tab of an event's detail screen from a list of page codes, so the
 * caller picks which pages appear, and in what order, by how it fills pages. Most pages get the
 * event in a Bundle that the fragment reads back as its arguments. The events page also gets the
 * inner events, and the self-test page gets the CME self test. getPageTitle maps the same codes to
 * string resources, and the documents fragment is also passed to the AbstractSlideView through
 * setFragment.
 */
package com.aldadex.general.abstractView.slide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.AbstractHtmlFragment;
import com.aldadex.general.abstractView.slideFragments.CMESelfTestPageFragment;
import com.aldadex.general.abstractView.slideFragments.DocumentsFragment;
import com.aldadex.general.abstractView.slideFragments.EventsFragment;
import com.aldadex.general.abstractView.slideFragments.GeneralFragment;
import com.aldadex.general.abstractView.slideFragments.PdfFragment;
import com.aldadex.general.abstractView.slideFragments.PresentationAndNoteView;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.formView.scrollView.FormScrollViewFragmentNew;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;

/**
 * Supplies one fragment per entry in pages. Position i shows the page whose
 * AbstractSlideView.PAGE_* code is pages.get(i), so the list order is the tab order.
 */
public class AbstractSectionsPagerAdapter extends FragmentPagerAdapter {

	private PdfObject pdf;
	/**
	 * Sent only to the events page.
	 */
	private ArrayList<PdfObject> innerEvents;
	private ArrayList<Integer> pages;
	private Context context;
	/**
	 * Sent only to the self-test page.
	 */
	private CMESelfTest selfTest;

	/**
	 * Receives the documents fragment, with its position, when that fragment is created.
	 */
	private AbstractSlideView slideView;

	public AbstractSectionsPagerAdapter(FragmentManager fm, PdfObject pdf, ArrayList<PdfObject> innerEvents,
			ArrayList<Integer> pages, Context context, AbstractSlideView slideView, CMESelfTest selfTest) {
		super(fm);

		this.pdf = pdf;
		this.innerEvents = innerEvents;
		this.pages = pages;
		this.context = context;
		this.slideView = slideView;
		this.selfTest = selfTest;
	}

	/**
	 * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for position
	 * i yet, so each page is built once and restored afterwards.
	 */
	@Override
	public Fragment getItem(int i) {

		// Switches on the page code, not on the position.
		switch (pages.get(i)) {
		case AbstractSlideView.PAGE_GENERAL:
			// Reads the event from the activity's intent.
			return new GeneralFragment();

		case AbstractSlideView.PAGE_EVENTS:

			Fragment events = new EventsFragment();

			Bundle eventsArgs = new Bundle();
			// Both go in as Serializable arguments, so the fragment still has them after it is
			// recreated.
			eventsArgs.putSerializable("pdf", pdf);
			eventsArgs.putSerializable("inner_events", innerEvents);
			events.setArguments(eventsArgs);
			return events;

		case AbstractSlideView.PAGE_NOTE:

			Fragment note = new PresentationAndNoteView();

			Bundle noteArgs = new Bundle();
			noteArgs.putSerializable("pdf", pdf);
			noteArgs.putString("type", "abstract");
			noteArgs.putBoolean("from", false);
			note.setArguments(noteArgs);
			return note;

		case AbstractSlideView.PAGE_DOCUMENTS:

			Fragment documents = new DocumentsFragment();

			Bundle documentsArgs = new Bundle();
			documentsArgs.putSerializable("pdf", pdf);
			// Passes a view id and a layout resource for the documents fragment to use.
			documentsArgs.putInt("pdfLayoutId", R.id.slide_documents_presentation_layout_2);
			documentsArgs.putInt("layoutId", R.layout.slide_abstract_documents_view_2);
			documents.setArguments(documentsArgs);

			//add fragment to pdfViews
			slideView.setFragment(i, documents);

			return documents;

		case AbstractSlideView.PAGE_FORM:

			Fragment form = new FormScrollViewFragmentNew();

			Bundle formArgs = new Bundle();
			formArgs.putSerializable(FormScrollViewFragmentNew.PDF, pdf);
			// The answers are kept per event.
			formArgs.putString(FormScrollViewFragmentNew.FORM_FROM, FormScrollViewFragmentNew.FORM_FROM_SCHEDULE);
			form.setArguments(formArgs);
			return form;

		case AbstractSlideView.PAGE_ABSTRACT:

			Fragment abstractHtml = new AbstractHtmlFragment();

			Bundle abstractArgs = new Bundle();
			abstractArgs.putSerializable("pdf", pdf);
			abstractHtml.setArguments(abstractArgs);
			return abstractHtml;

		case AbstractSlideView.PAGE_ABSTRACT_PDF:

			Fragment abstractPdf = new PdfFragment();

			Bundle abstractPdfArgs = new Bundle();
			// Only the abstract URL is passed, under PdfFragment's key, not the event itself.
			abstractPdfArgs.putString(PdfFragment.PDF_FILE_NAME, pdf.getAbstractUrl());
			abstractPdf.setArguments(abstractPdfArgs);
			return abstractPdf;

		case AbstractSlideView.PAGE_CME_SELF_TEST:

			Fragment selfTestPage = new CMESelfTestPageFragment();

			Bundle selfTestArgs = new Bundle();
			selfTestArgs.putSerializable(CMESelfTestPageFragment.SELF_TEST, selfTest);
			selfTestPage.setArguments(selfTestArgs);
			return selfTestPage;

		default: // shouldn't happen
			return null;
		}
	}

	@Override
	public int getCount() {
		// The tab count is the number of codes, so a code listed twice gives two tabs of that
		// page.
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int i) {

		// Titles follow the same page codes as getItem.
		switch (pages.get(i)) {
		case AbstractSlideView.PAGE_GENERAL:
			return context.getText(R.string.slide_abstract_general);
		case AbstractSlideView.PAGE_EVENTS:
			return context.getText(R.string.slide_abstract_events);
		case AbstractSlideView.PAGE_NOTE:
			return context.getText(R.string.slide_abstract_note);
		case AbstractSlideView.PAGE_DOCUMENTS:
			return context.getText(R.string.slide_abstract_documents);
		case AbstractSlideView.PAGE_FORM:
			return context.getText(R.string.slide_abstract_form);
		case AbstractSlideView.PAGE_ABSTRACT:
		// The HTML and PDF abstract pages share one title.
		case AbstractSlideView.PAGE_ABSTRACT_PDF:
			return context.getText(R.string.slide_abstract_abstract);
		case AbstractSlideView.PAGE_CME_SELF_TEST:
			return context.getText(R.string.slide_abstract_self_test);
		default:
			return "";
		}
	}
}
