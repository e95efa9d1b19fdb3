package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A long and a short form of the same text, stored in plists as a dictionary with "longStr" and
 * "shortStr" (event types, institutions, urls, exhibitor contacts).
 */
public class LongShortCombo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String longStr;
	private String shortStr;

	public LongShortCombo() {
		longStr = "";
		shortStr = "";
	}

	public LongShortCombo(String longStr, String shortStr) {
		this.longStr = longStr;
		this.shortStr = shortStr;
	}

	public String getLongStr() {
		return longStr;
	}

	public void setLongStr(String longStr) {
		this.longStr = longStr;
	}

	public String getShortStr() {
		return shortStr;
	}

	public void setShortStr(String shortStr) {
		this.shortStr = shortStr;
	}

	/**
	 * Writes the two keys that PlistObject.getLongShortFromDic reads.
	 */
	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();
		dic.put("longStr", longStr);
		dic.put("shortStr", shortStr);
		return dic;
	}

	/**
	 * Equal when both strings are equal, so lists of combos compare element by element.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LongShortCombo))
			return false;
		LongShortCombo other = (LongShortCombo) o;
		return longStr.equals(other.longStr) && shortStr.equals(other.shortStr);
	}

	@Override
	public int hashCode() {
		return longStr.hashCode() * 31 + shortStr.hashCode();
	}

	/**
	 * The long form; PdfObject.fullString concatenates combos into its search text.
	 */
	@Override
	public String toString() {
		return longStr;
	}
}
