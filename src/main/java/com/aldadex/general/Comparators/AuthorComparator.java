package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders events by their first author, "Last First" (events without author, "#", first), then by
 * title.
 */
public class AuthorComparator implements Comparator<PdfObject> {

	@Override
	public int compare(PdfObject lhs, PdfObject rhs) {
		int result = StringComparatorHelper.compare(lhs.getAuthorLastFirst(), rhs.getAuthorLastFirst());
		if (result != 0)
			return result;
		return StringComparatorHelper.compare(lhs.getTitle(), rhs.getTitle());
	}
}
