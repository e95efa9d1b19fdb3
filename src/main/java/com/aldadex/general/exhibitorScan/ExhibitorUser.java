package com.aldadex.general.exhibitorScan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The exhibitor staff member signed in to the lead scan. Built from the login reply of the
 * exhibitor scan server, and stored as that same JSON under ACTIVE_EXHIBITOR_USER.
 */
public class ExhibitorUser {

	private String username;
	private int exhibitorId;
	private String firstName;
	private String lastName;
	private String exhibitorTitle;

	public ExhibitorUser(JSONObject json) {
		username = json.optString("username");
		exhibitorId = json.optInt("exhibitor_id", -1);
		firstName = json.optString("first_name");
		lastName = json.optString("last_name");
		exhibitorTitle = json.optString("exhibitor_title");
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("username", username);
			json.put("exhibitor_id", exhibitorId);
			json.put("first_name", firstName);
			json.put("last_name", lastName);
			json.put("exhibitor_title", exhibitorTitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getUsername() {
		return username;
	}

	public int getExhibitorId() {
		return exhibitorId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getExhibitorTitle() {
		return exhibitorTitle;
	}
}
