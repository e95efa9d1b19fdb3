package com.aldadex.general.config;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * Look of the rotating news feed on the home screen (home_config.plist "newsFeed").
 * Keys: backgroundColor, textColor (colour strings), timer (seconds per item, default 5).
 */
public class NewsFeed extends PlistObject {

	private String backgroundColor;
	private String textColor;
	private int timer;

	public NewsFeed(NSDictionary dic) {
		backgroundColor = getStringFromDic("backgroundColor", dic);
		textColor = getStringFromDic("textColor", dic);
		timer = getIntegerFromDic("timer", dic) > 0 ? getIntegerFromDic("timer", dic) : 5;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public int getTimer() {
		return timer;
	}
}
