/*
 * Sorts events by their scheme detail value, lowest first. When two events share it, a
 * TimeComparator held by each instance settles the order by start, end, order and title.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders events by conference day (scheme detail), then as TimeComparator.
 */
public class DayTimeComparator implements Comparator<PdfObject> {

	private final TimeComparator timeComparator = new TimeComparator();

	@Override
	public int compare(PdfObject lhs, PdfObject rhs) {
		// Compares with < instead of subtracting, so the sign of the result holds for any two
		// values.
		if (lhs.getSchemeDetail() != rhs.getSchemeDetail())
			return lhs.getSchemeDetail() < rhs.getSchemeDetail() ? -1 : 1;
		return timeComparator.compare(lhs, rhs);
	}
}
