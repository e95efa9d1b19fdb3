package com.aldadex.general.objects;

import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A reference from an event to a person (author, co-author or moderator). The person itself is
 * looked up by id among the name objects (Helper.getNameObjectWithId). The entries of an event's
 * people arrays carry the same keys as a NameObject dictionary.
 */
public class NameHolder extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private boolean showInCell;
	private boolean guestSpeaker;
	private boolean favorited;

	public NameHolder(int id, boolean showInCell, boolean guestSpeaker, boolean favorited) {
		this.id = id;
		this.showInCell = showInCell;
		this.guestSpeaker = guestSpeaker;
		this.favorited = favorited;
	}

	public NameHolder(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		showInCell = getBooleanFromDicWithTrueAsDefault("show_in_cell", dic);
		guestSpeaker = getBooleanFromDic("guest_speaker", dic);
		favorited = false;
	}

	public NameHolder(JSONObject json) {
		id = JSONHelper.getInt("id", json);
		showInCell = json.optBoolean("show_in_cell", true);
		guestSpeaker = JSONHelper.getBoolean("guest_speaker", json);
		favorited = false;
	}

	public int getId() {
		return id;
	}

	/**
	 * Holders are equal when they point at the same person.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NameHolder))
			return false;
		return id == ((NameHolder) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return "NameHolder " + id;
	}
}
