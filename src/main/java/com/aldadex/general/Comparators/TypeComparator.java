/*
 * Groups events by their getAbstractType text through StringComparatorHelper. Events of the same
 * type fall to a per-instance TimeComparator, which orders them by start, end, order and title.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders events by type (its long name), then by time.
 */
public class TypeComparator implements Comparator<PdfObject> {

	private final TimeComparator timeComparator = new TimeComparator();

	@Override
	public int compare(PdfObject lhs, PdfObject rhs) {
		int result = StringComparatorHelper.compare(lhs.getAbstractType(), rhs.getAbstractType());
		if (result != 0)
			return result;
		return timeComparator.compare(lhs, rhs);
	}
}
