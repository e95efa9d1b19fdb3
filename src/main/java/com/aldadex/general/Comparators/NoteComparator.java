package com.aldadex.general.Comparators;

import com.aldadex.general.objects.Note;

import java.util.Comparator;

/**
 * Orders notes for the conference report: the general note first, then notes on program items,
 * on speakers and on exhibitors, each group by the name of what the note is about.
 */
public class NoteComparator implements Comparator<Note> {

	@Override
	public int compare(Note lhs, Note rhs) {
		int result = group(lhs) - group(rhs);
		if (result != 0)
			return result;
		return StringComparatorHelper.compare(lhs.getTypeName(), rhs.getTypeName());
	}

	private int group(Note note) {
		if (note.getNoteId().startsWith("scheme_"))
			return 1;
		else if (note.getNoteId().startsWith("author_"))
			return 2;
		else if (note.getNoteId().startsWith("exhibitor_"))
			return 3;
		else
			return 0;
	}
}
