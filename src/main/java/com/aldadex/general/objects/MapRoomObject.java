package com.aldadex.general.objects;

import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A room placed on a map, from map_info: its id (the room id events and exhibitors refer to), the
 * map it is on, its short name ("room") and full name ("room_full", what exhibitors give as their
 * room), its pin position on the map image ("x", "y", in pixels) and whether it is shown in Google
 * Maps instead ("google_maps"). The exhibitor name is filled in by the room search list.
 */
public class MapRoomObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String mapId;
	private String room;
	private String roomFull;
	private int x;
	private int y;
	private boolean googleMaps;
	private String exhibitorName;

	public MapRoomObject() {
		id = "";
		mapId = "";
		room = "";
		roomFull = "";
		x = 0;
		y = 0;
		googleMaps = false;
		exhibitorName = "";
	}

	public MapRoomObject(NSDictionary dic) {
		this();
		id = getStringFromDic("id", dic);
		mapId = getStringFromDic("map_id", dic);
		room = getStringFromDic("room", dic);
		roomFull = getStringFromDic("room_full", dic);
		x = getIntegerFromDic("x", dic);
		y = getIntegerFromDic("y", dic);
		googleMaps = getBooleanFromDic("google_maps", dic);
	}

	public MapRoomObject(JSONObject json) {
		this();
		id = JSONHelper.getString("id", json);
		mapId = JSONHelper.getString("map_id", json);
		room = JSONHelper.getString("room", json);
		roomFull = JSONHelper.getString("room_full", json);
		x = JSONHelper.getInt("x", json);
		y = JSONHelper.getInt("y", json);
		googleMaps = JSONHelper.getBoolean("google_maps", json);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMapId() {
		return mapId;
	}

	public String getRoom() {
		return room;
	}

	public String getRoomFull() {
		return roomFull;
	}

	/**
	 * Takes the short and full name from an event's room.
	 */
	public void setRoom(Room room) {
		this.room = room.getShortName();
		this.roomFull = room.getName();
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean isGoogleMaps() {
		return googleMaps;
	}

	public String getExhibitorName() {
		return exhibitorName;
	}

	public void setExhibitorName(String exhibitorName) {
		this.exhibitorName = exhibitorName;
	}

	@Override
	public String toString() {
		return id + " " + roomFull;
	}
}
