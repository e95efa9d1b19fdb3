/*
 * Toggles its own visibility with a fade, 300 ms from transparent to opaque on show and back on
 * hide. Both calls return early when already in the wanted state, so repeated calls don't restart
 * the animation.
 */
package com.aldadex.general.relativeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that fades in when shown and fades out when hidden.
 */
public class AnimatingRelativeLayout extends RelativeLayout {

	/**
	 * Fade length in milliseconds, used for both directions.
	 */
	private static final long DURATION = 300;

	public AnimatingRelativeLayout(Context context) {
		super(context);
	}

	public AnimatingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	public void show() {
		if (isVisible()) return;
		setVisibility(View.VISIBLE);
		Animation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(DURATION);
		startAnimation(fadeIn);
	}

	public void hide() {
		if (!isVisible()) return;
		Animation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(DURATION);
		startAnimation(fadeOut);
		// Set right after starting the fade out, so the layout gives up its space at once.
		setVisibility(View.GONE);
	}
}
