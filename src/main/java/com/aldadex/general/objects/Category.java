package com.aldadex.general.objects;

import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An event category, listed under "Categories" in the settings and under "category" in an event.
 * Keys: "id" (-1 marks "not specified"), "longStr" (name), "shortStr" (short name) and "color"
 * ("#RRGGBB", or empty for none).
 */
public class Category extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String shortName;
	private String color;

	public Category(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		name = getStringFromDic("longStr", dic);
		shortName = getStringFromDic("shortStr", dic);
		color = getStringFromDic("color", dic);
	}

	public Category(JSONObject json) {
		id = JSONHelper.getInt("id", json);
		name = JSONHelper.getString("longStr", json);
		shortName = JSONHelper.getString("shortStr", json);
		color = JSONHelper.getString("color", json);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	/**
	 * Never null; "" when the category has no colour.
	 */
	public String getColor() {
		return color;
	}

	/**
	 * All attributes must match, since PdfObject.compareCategories uses this to detect changed
	 * events.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Category))
			return false;
		Category other = (Category) o;
		return id == other.id && name.equals(other.name) && shortName.equals(other.shortName) && color.equals(other.color);
	}

	@Override
	public int hashCode() {
		return id * 31 + name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
