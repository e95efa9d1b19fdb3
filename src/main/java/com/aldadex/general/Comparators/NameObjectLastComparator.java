package com.aldadex.general.Comparators;

import com.aldadex.general.objects.NameObject;

import java.util.Comparator;

/**
 * Orders people by last name, then first name. A person without a last name is placed by first
 * name, as the people lists' letter sections do.
 */
public class NameObjectLastComparator implements Comparator<NameObject> {

	@Override
	public int compare(NameObject lhs, NameObject rhs) {
		int result = StringComparatorHelper.compare(NameObjectFirstComparator.key(lhs.getLastName(), lhs.getFirstName()), NameObjectFirstComparator.key(rhs.getLastName(), rhs.getFirstName()));
		if (result != 0)
			return result;
		return StringComparatorHelper.compare(lhs.getFirstName(), rhs.getFirstName());
	}
}
