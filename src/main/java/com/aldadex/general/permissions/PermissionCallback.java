package com.aldadex.general.permissions;

/**
 * Result of a runtime permission request made through SlidingMenuActivity.requestPerms.
 */
public interface PermissionCallback {

	public void permissionGranted();

	public void permissionNotGranted();
}
