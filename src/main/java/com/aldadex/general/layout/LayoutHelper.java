package com.aldadex.general.layout;

import android.content.Context;
import android.util.TypedValue;

/**
 * Layout unit conversions.
 */
public class LayoutHelper {

	/**
	 * Converts dp to whole pixels for the context's display, rounded to the nearest pixel.
	 */
	public static int converFromDpToPixels(int dp, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}
}
