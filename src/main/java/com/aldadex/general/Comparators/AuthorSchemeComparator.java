package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders events by the people shown in their cell, "Last First" (events without any, "#",
 * first), then by time.
 */
public class AuthorSchemeComparator implements Comparator<PdfObject> {

	private final TimeComparator timeComparator = new TimeComparator();

	@Override
	public int compare(PdfObject lhs, PdfObject rhs) {
		int result = StringComparatorHelper.compare(lhs.getPeopleToShowInCellLastFirst(), rhs.getPeopleToShowInCellLastFirst());
		if (result != 0)
			return result;
		return timeComparator.compare(lhs, rhs);
	}
}
