package com.aldadex.general.Comparators;

import com.aldadex.general.objects.NameObject;

import java.util.Comparator;

/**
 * Orders people by first name, then last name. A person without a first name is placed by last
 * name, as the people lists' letter sections do.
 */
public class NameObjectFirstComparator implements Comparator<NameObject> {

	@Override
	public int compare(NameObject lhs, NameObject rhs) {
		int result = StringComparatorHelper.compare(key(lhs.getFirstName(), lhs.getLastName()), key(rhs.getFirstName(), rhs.getLastName()));
		if (result != 0)
			return result;
		return StringComparatorHelper.compare(lhs.getLastName(), rhs.getLastName());
	}

	static String key(String name, String fallback) {
		return name.length() > 0 ? name : fallback;
	}
}
