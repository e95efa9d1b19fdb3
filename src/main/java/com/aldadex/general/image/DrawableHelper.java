package com.aldadex.general.image;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.aldadex.general.global.Global;

/**
 * Tinting of drawable resources.
 */
public class DrawableHelper {

	/**
	 * Returns a mutated copy of the drawable resource with every pixel drawn in color, keeping its
	 * alpha, so the shared resource drawable stays untouched.
	 */
	public static Drawable colorDrawable(int drawableRes, int color) {
		Drawable drawable = Global.getAppState().getResources().getDrawable(drawableRes).mutate();
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return drawable;
	}
}
