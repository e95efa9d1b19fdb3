/*
 * Hands both titles to StringComparatorHelper, so titles sort without regard to case, with
 * embedded numbers by value.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders events by title.
 */
public class TitleComparator implements Comparator<PdfObject> {

	@Override
	public int compare(PdfObject lhs, PdfObject rhs) {
		return StringComparatorHelper.compare(lhs.getTitle(), rhs.getTitle());
	}
}
