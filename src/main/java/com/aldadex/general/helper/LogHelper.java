package com.aldadex.general.helper;

import android.util.Log;

/**
 * Debug logging for the whole app, written through android.util.Log.
 */
public class LogHelper {

	/**
	 * Logs message at debug level under tag. A null message is logged as "null".
	 */
	public static void debug(String tag, String message) {
		Log.d(tag, "" + message);
	}
}
