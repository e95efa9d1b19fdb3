package com.aldadex.general.objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The attendee logged in to an attendee-profile project, as sent by the profile server and kept
 * in the preferences (ACTIVE_KARDVASK_PROFILE_USER). Its "favorized_event_ids" (array of event ids)
 * become the program favourites when the user is restored.
 */
public class AppProfileUser {

	private static final String TAG = "AppProfileUser";

	// The user as received, so toJSON gives back every key, also those the app does not read.
	private String jsonString;
	private ArrayList<Integer> favorizedEventIds;

	public AppProfileUser(JSONObject json) {
		jsonString = json.toString();
		favorizedEventIds = new ArrayList<Integer>();
		JSONArray ids = json.optJSONArray("favorized_event_ids");
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				favorizedEventIds.add(ids.optInt(i));
			}
		}
	}

	public ArrayList<Integer> getFavorizedEventIds() {
		return favorizedEventIds;
	}

	public JSONObject toJSON() {
		try {
			return new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	@Override
	public String toString() {
		return TAG + " " + jsonString;
	}
}
