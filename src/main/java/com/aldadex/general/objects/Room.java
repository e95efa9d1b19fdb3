package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A conference room: id, name ("longStr") and short name ("shortStr"), as listed under "Rooms" in
 * the settings and under "room" in an event.
 */
public class Room extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String shortName;

	/**
	 * A room that is not set: id -1 and empty names.
	 */
	public Room() {
		id = -1;
		name = "";
		shortName = "";
	}

	public Room(int id, String name, String shortName) {
		this.id = id;
		this.name = name;
		this.shortName = shortName;
	}

	/**
	 * Reads "id" (number or numeric string, -1 if missing), "longStr" and "shortStr".
	 */
	public Room(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		name = getStringFromDic("longStr", dic);
		shortName = getStringFromDic("shortStr", dic);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	/**
	 * Writes the keys the NSDictionary constructor reads.
	 */
	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();
		dic.put("id", id);
		dic.put("longStr", name);
		dic.put("shortStr", shortName);
		return dic;
	}

	/**
	 * Same id and names. Events read from the scheme get their own Room instances, so lookups in
	 * the settings' room list (indexOf) need value equality.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Room))
			return false;
		Room other = (Room) o;
		return id == other.id && name.equals(other.name) && shortName.equals(other.shortName);
	}

	@Override
	public int hashCode() {
		return (id * 31 + name.hashCode()) * 31 + shortName.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
