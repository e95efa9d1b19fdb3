package com.aldadex.general.splashScreen;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * A click area on the splash screen. Position and size are fractions of the screen. The type is
 * "continue", "sponsor" (opens link in the app browser), "spinner" (only places the loading
 * text) or anything else (opens link in an external browser).
 */
public class SplashClick extends PlistObject {

	private double x, y, width, height;
	private String type;
	private String link;

	/**
	 * Keys: x, y, width, height (numbers), type, link.
	 */
	public SplashClick(NSDictionary dic) {
		x = getDoubleFromDic("x", dic, 0);
		y = getDoubleFromDic("y", dic, 0);
		width = getDoubleFromDic("width", dic, 0);
		height = getDoubleFromDic("height", dic, 0);
		type = getStringFromDic("type", dic);
		link = getStringFromDic("link", dic);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public String getType() {
		return type;
	}

	public String getLink() {
		return link;
	}
}
