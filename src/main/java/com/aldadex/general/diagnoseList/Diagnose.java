package com.aldadex.general.diagnoseList;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One diagnosis of a diagnosis list plist, read from the keys "id", "category", "title" and
 * "code". Serializable, because the favourites are stored as a serialized list.
 */
public class Diagnose extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String category;
	private String title;
	private String code;

	public Diagnose(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		category = getStringFromDic("category", dic);
		title = getStringFromDic("title", dic);
		code = getStringFromDic("code", dic);
	}

	public int getId() {
		return id;
	}

	public String getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Diagnoses are the same when their ids are, so a favourite read from disk matches the one in
	 * the parsed list.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Diagnose))
			return false;

		return id == ((Diagnose) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
