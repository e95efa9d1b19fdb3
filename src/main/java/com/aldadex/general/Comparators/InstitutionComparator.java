/*
 * Compares the institution texts with StringComparatorHelper, which ignores case and sorts numbers
 * by value. Events with equal institutions fall back to their titles under the same rules.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders events by institution, then by title.
 */
public class InstitutionComparator implements Comparator<PdfObject> {

	@Override
	public int compare(PdfObject lhs, PdfObject rhs) {
		int result = StringComparatorHelper.compare(lhs.getInstitution(), rhs.getInstitution());
		if (result != 0)
			return result;
		return StringComparatorHelper.compare(lhs.getTitle(), rhs.getTitle());
	}
}
