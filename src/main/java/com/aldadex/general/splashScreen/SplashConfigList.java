package com.aldadex.general.splashScreen;

import java.util.ArrayList;
import java.util.Random;

/**
 * The splash screens a project's splash.plist offers (PListHandler.parseSplashConfigList).
 */
public class SplashConfigList {

	private ArrayList<SplashEntry> entries = new ArrayList<SplashEntry>();

	public void addSplash(SplashEntry entry) {
		entries.add(entry);
	}

	/**
	 * The splash to show this time: the only one, or a random one when there are several (for
	 * example one per sponsor); null when there is none.
	 */
	public SplashEntry getSplash() {
		if (entries.isEmpty()) return null;
		return entries.get(new Random().nextInt(entries.size()));
	}
}
