package com.aldadex.general.Comparators;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Orders events by their first category, in the order the project's settings list the
 * categories. Categories the settings do not list follow, by name, and events without a category
 * come last. Within a category events are ordered by title.
 */
public class CategoryComparator implements Comparator<PdfObject> {

	private final ArrayList<Category> categories;

	public CategoryComparator(Global appState) {
		categories = appState.getSL().getCategories();
	}

	@Override
	public int compare(PdfObject lhs, PdfObject rhs) {
		int result = position(lhs) - position(rhs);
		if (result != 0)
			return result;
		result = StringComparatorHelper.compare(firstName(lhs), firstName(rhs));
		if (result != 0)
			return result;
		return StringComparatorHelper.compare(lhs.getTitle(), rhs.getTitle());
	}

	private String firstName(PdfObject pdf) {
		return pdf.getCategories().size() > 0 ? pdf.getCategories().get(0).getName() : "";
	}

	/**
	 * Index of the first category in the settings; unlisted categories and no category get the
	 * places after them.
	 */
	private int position(PdfObject pdf) {
		if (pdf.getCategories().size() == 0)
			return categories.size() + 1;
		Category first = pdf.getCategories().get(0);
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).getId() == first.getId())
				return i;
		}
		return categories.size();
	}
}
