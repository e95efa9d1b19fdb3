package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders events by start time of day, then end time. Events that start and end together keep the
 * order given by their "order" value when both use it, otherwise they are ordered by title.
 */
public class TimeComparator implements Comparator<PdfObject> {

	@Override
	public int compare(PdfObject lhs, PdfObject rhs) {
		int result = (lhs.getStartHour() * 60 + lhs.getStartMinute()) - (rhs.getStartHour() * 60 + rhs.getStartMinute());
		if (result != 0)
			return result;
		result = (lhs.getEndHour() * 60 + lhs.getEndMinute()) - (rhs.getEndHour() * 60 + rhs.getEndMinute());
		if (result != 0)
			return result;
		if (lhs.isUseOrder() && rhs.isUseOrder() && lhs.getOrder() != rhs.getOrder())
			return lhs.getOrder() < rhs.getOrder() ? -1 : 1;
		return StringComparatorHelper.compare(lhs.getTitle(), rhs.getTitle());
	}
}
