package com.aldadex.general.login;

import com.aldadex.general.projects.Project;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user logged in through the app user servlet, with the project it gives access to. Kept as
 * JSON in the root preferences (ACTIVE_APP_USER, DOWNLOADED_APP_USERS).
 *
 * Keys: "username", "password" (as sent to the servlet) and "project" (a project object with the
 * Project keys; absent when the user has no project).
 */
public class AppUser {

	// Same date format as Global's Gson, which also stores projects.
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

	private String username;
	private String password;
	private Project project;

	public AppUser(JSONObject json) {
		username = json.optString("username", "");
		password = json.optString("password", "");
		JSONObject projectJson = json.optJSONObject("project");
		if (projectJson != null)
			project = gson.fromJson(projectJson.toString(), Project.class);
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("username", username);
			json.put("password", password);
			if (project != null)
				json.put("project", new JSONObject(gson.toJson(project)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The user's project, or null.
	 */
	public Project getProject() {
		return project;
	}

	/**
	 * The name of the user's project ("" without one); the project's directory is named so.
	 */
	public String getProjectStr() {
		return project != null ? project.getName() : "";
	}

	@Override
	public String toString() {
		return username + " " + getProjectStr();
	}
}
