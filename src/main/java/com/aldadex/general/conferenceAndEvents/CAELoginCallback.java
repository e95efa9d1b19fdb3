package com.aldadex.general.conferenceAndEvents;

import com.aldadex.general.login.AppUser;

/**
 * Result of CAEHelper.checkAccessAndDownloadProject: the code or credentials were accepted (with
 * the user the server returned), refused, or the request failed.
 */
public interface CAELoginCallback {

	public void onWrongCredentials();

	public void onSuccess(AppUser appUser);

	public void onError();
}
