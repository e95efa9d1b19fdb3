package com.aldadex.general.cme.objects;

/**
 * A logged-in CME user. Filled by Gson from the login answer of the CME server and stored as
 * JSON under ACTIVE_CME_USER, so the fields are named as the JSON keys.
 */
public class CMEUser {

	private String username;
	private String password;
	private String client;

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The CME client (organiser) the user belongs to. Its projects, presenters and self tests are
	 * stored under this name.
	 */
	public String getClient() {
		return client;
	}
}
