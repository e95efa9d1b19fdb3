package com.aldadex.general.badgeListener;

/**
 * Told when a badge count (updated events, exhibitors, unread pushes) may have changed.
 */
public interface BadgeListener {

	public void badgeNumberChanged();
}
