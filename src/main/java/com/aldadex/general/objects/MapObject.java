package com.aldadex.general.objects;

import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A venue map from map_config: its id, title and image file (e.g. "/map.png"). Passed to the map
 * screens as the extra "map_object".
 */
public class MapObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String file;

	public MapObject() {
		id = "";
		title = "";
		file = "";
	}

	/**
	 * Keys "id", "title" and "file".
	 */
	public MapObject(NSDictionary dic) {
		id = getStringFromDic("id", dic);
		title = getStringFromDic("title", dic);
		file = getStringFromDic("file", dic);
	}

	public MapObject(JSONObject json) {
		id = JSONHelper.getString("id", json);
		title = JSONHelper.getString("title", json);
		file = JSONHelper.getString("file", json);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	@Override
	public String toString() {
		return title;
	}
}
