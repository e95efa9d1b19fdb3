package com.aldadex.general.json;

import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.NameHolder;
import com.aldadex.general.objects.Presentation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Null-safe reads from JSON objects, the JSON counterpart of PlistObject's getters. A missing key,
 * a JSON null or a null object gives the default: "" for text, -1 for numbers, false for flags and
 * an empty list for arrays.
 */
public class JSONHelper {

	private static boolean isMissing(String key, JSONObject obj) {
		return obj == null || !obj.has(key) || obj.isNull(key);
	}

	public static String getString(String key, JSONObject obj) {
		if (isMissing(key, obj)) return "";
		return obj.opt(key).toString();
	}

	/**
	 * A number is returned as int; text is parsed, so text that is not a whole number throws
	 * NumberFormatException.
	 */
	public static int getInt(String key, JSONObject obj) {
		if (isMissing(key, obj)) return -1;
		Object value = obj.opt(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(value.toString().trim());
	}

	/**
	 * true, a non-zero number, or the text "true"/"1" count as true.
	 */
	public static boolean getBoolean(String key, JSONObject obj) {
		if (isMissing(key, obj)) return false;
		Object value = obj.opt(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		return value.toString().equalsIgnoreCase("true") || value.toString().equals("1");
	}

	private static JSONArray getArray(String key, JSONObject obj) {
		return obj == null ? null : obj.optJSONArray(key);
	}

	public static ArrayList<Category> getCategoriesFromArray(String key, JSONObject obj) {
		ArrayList<Category> list = new ArrayList<Category>();
		JSONArray array = getArray(key, obj);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) list.add(new Category(item));
			}
		}
		return list;
	}

	public static ArrayList<Presentation> getPresentationsFromArray(String key, JSONObject obj) {
		ArrayList<Presentation> list = new ArrayList<Presentation>();
		JSONArray array = getArray(key, obj);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) list.add(new Presentation(item));
			}
		}
		return list;
	}

	/**
	 * The people of an event (authors, co-authors, moderators) as references by id.
	 */
	public static ArrayList<NameHolder> getNameObjectsFromArray(String key, JSONObject obj) {
		ArrayList<NameHolder> list = new ArrayList<NameHolder>();
		JSONArray array = getArray(key, obj);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) list.add(new NameHolder(item));
			}
		}
		return list;
	}

	/**
	 * Contact rows: objects with "longStr" (label) and "shortStr" (value).
	 */
	public static ArrayList<LongShortCombo> getContactsFromArray(String key, JSONObject obj) {
		ArrayList<LongShortCombo> list = new ArrayList<LongShortCombo>();
		JSONArray array = getArray(key, obj);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) list.add(new LongShortCombo(getString("longStr", item), getString("shortStr", item)));
			}
		}
		return list;
	}
}
