package com.aldadex.general.abstractView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;

import java.io.File;

/**
 * The note page: the user's note on an event ("pdf"), a speaker ("no"), an exhibitor ("eo"), or a
 * given note such as the general note ("note"). The text is saved through
 * Global.addOrDeleteNoteToNoteList when the page is left or paused; an emptied note is deleted.
 *
 * On large screens, an event whose presentation (its pdf url) is already stored gets the
 * presentation shown beside the note.
 */
public class PresentationAndNoteView extends Fragment {

	private static final String TAG = "PresentationAndNoteView";

	private Global appState;
	private EditText noteText;

	/** An empty note on the item; gives the note id and the name of what the note is about. */
	private Note emptyNote;
	/** The text as last stored, so an unchanged note is not written again. */
	private String savedText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.presentation_and_note_view, container, false);
		Helper.setBackgroundColorToView(view.findViewById(R.id.presentation_and_note_holder));

		appState = (Global) getActivity().getApplicationContext();

		Bundle args = getArguments();
		PdfObject pdf = null;
		Note note = null;
		if (args.get("pdf") != null) {
			pdf = (PdfObject) args.get("pdf");
			emptyNote = new Note(pdf, "");
			note = appState.getNoteFromNoteListWithPdf(pdf);
		} else if (args.get("no") != null) {
			NameObject no = (NameObject) args.get("no");
			emptyNote = new Note(no, "");
			note = appState.getNoteFromNoteListWithNO(no);
		} else if (args.get("eo") != null) {
			ExhibitorObject eo = (ExhibitorObject) args.get("eo");
			emptyNote = new Note(eo, "");
			note = appState.getNoteFromNoteListWithExhibitor(eo);
		} else {
			// A note handed over as it is, e.g. the general note; its stored text may be newer.
			Note given = (Note) args.get("note");
			emptyNote = new Note(given.getNoteId(), "", given.getTypeName());
			int index = appState.getNoteList().indexOf(given);
			note = index >= 0 ? appState.getNoteList().get(index) : given;
		}

		savedText = note != null ? note.getNoteText() : "";
		LogHelper.debug(TAG, "onCreateView, note: " + emptyNote.getNoteId() + ", text length: " + savedText.length());

		((TextView) view.findViewById(R.id.presentation_and_note_title)).setText(emptyNote.getTypeName());
		noteText = (EditText) view.findViewById(R.id.presentation_and_note_text);
		noteText.setText(savedText);

		// The presentation beside the note, only on large screens and once it is stored.
		View presentationLayout = view.findViewById(R.id.presentation_and_note_presentation);
		presentationLayout.setVisibility(View.GONE);
		if (pdf != null && appState.isLargeScreen && pdf.getPdfUrl().length() > 0) {
			File file = new File(appState.getStoragePath(), pdf.getPdfUrl().substring(pdf.getPdfUrl().lastIndexOf("/") + 1));
			if (file.isFile()) {
				presentationLayout.setVisibility(View.VISIBLE);
				if (savedInstanceState == null) {
					PdfFragment pdfFragment = new PdfFragment();
					Bundle pdfArgs = new Bundle();
					pdfArgs.putString(PdfFragment.PDF_FILE_NAME, pdf.getPdfUrl());
					pdfFragment.setArguments(pdfArgs);
					getChildFragmentManager().beginTransaction().replace(R.id.presentation_and_note_presentation, pdfFragment).commit();
				}
			}
		}

		return view;
	}

	/**
	 * In a pager the page stays resumed while another page is shown, so leaving the page saves
	 * too.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser)
			saveNote();
	}

	@Override
	public void onPause() {
		saveNote();
		super.onPause();
	}

	private void saveNote() {
		if (noteText == null)
			return;
		String text = noteText.getText().toString();
		if (text.equals(savedText))
			return;

		appState.addOrDeleteNoteToNoteList(new Note(emptyNote.getNoteId(), text, emptyNote.getTypeName()));
		savedText = text;
		LogHelper.debug(TAG, "saveNote, note: " + emptyNote.getNoteId() + ", text length: " + text.length());
	}
}
