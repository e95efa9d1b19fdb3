package com.aldadex.general.linearLayout;

/**
 * Told by MyLinearLayout whenever its size changes.
 */
public interface MyLinearLayoutOnSizeChangedListener {

	/**
	 * @param w the new width in pixels
	 * @param h the new height in pixels
	 */
	public void onSizeChanged(int w, int h);
}
