package com.aldadex.general.scrollView;

/**
 * Told by TwoDScrollView whenever its scroll position changes.
 */
public interface OnScrollListener {

	/**
	 * @param x the new horizontal scroll offset in pixels
	 * @param y the new vertical scroll offset in pixels
	 */
	public void onScrollChanged(int x, int y);
}
