package com.aldadex.general.cme.objects;

/**
 * Told by Global when the restricted CME projects of the logged-in user have been fetched and
 * their self tests queued for download.
 */
public interface CMERestrictedProjectFetchListener {
	public void projectFetched();
}
