package com.aldadex.general.config;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;

/**
 * The home screen of a project (home_config.plist root dictionary): the tile grid for portrait
 * and landscape, the "powered by" strip, the news feed look, borders and background.
 *
 * Keys: buttons, buttonsLandscape (arrays of HomeButton dictionaries), poweredBy (HomeButton
 * dictionary), poweredByHeight (fraction of the screen height), newsFeed (NewsFeed dictionary),
 * homeBackgroundImage, nbrOfRows, nbrOfColoumns, nbrOfRowsLandscape, nbrOfColoumnsLandscape
 * (0 = the app default), skipColorOverlay, borderWidth (dp), cornerRadius, borderColor,
 * topLogoHeightMultiplier (0 = keep the title size).
 */
public class HomeConfig extends PlistObject {

	private ArrayList<HomeButton> buttons;
	private ArrayList<HomeButton> buttonsLandscape;
	private HomeButton poweredBy;
	private double poweredByHeight;
	private NewsFeed newsFeed;
	private String homeBackgroundImage;
	private int nbrOfRows, nbrOfColoumns, nbrOfRowsLandscape, nbrOfColoumnsLandscape;
	private boolean skipColorOverlay;
	private int borderWidth;
	private float cornerRadius;
	private String borderColor;
	private float topLogoHeightMultiplier;

	public HomeConfig(NSDictionary dic) {
		buttons = getButtonsFromArray("buttons", dic);
		buttonsLandscape = getButtonsFromArray("buttonsLandscape", dic);
		if (dic.objectForKey("poweredBy") != null) {
			poweredBy = new HomeButton((NSDictionary) dic.objectForKey("poweredBy"));
		}
		poweredByHeight = getDoubleFromDic("poweredByHeight", dic, 0);
		if (dic.objectForKey("newsFeed") != null) {
			newsFeed = new NewsFeed((NSDictionary) dic.objectForKey("newsFeed"));
		}
		homeBackgroundImage = getStringFromDic("homeBackgroundImage", dic);
		nbrOfRows = Math.max(0, getIntegerFromDic("nbrOfRows", dic));
		nbrOfColoumns = Math.max(0, getIntegerFromDic("nbrOfColoumns", dic));
		nbrOfRowsLandscape = Math.max(0, getIntegerFromDic("nbrOfRowsLandscape", dic));
		nbrOfColoumnsLandscape = Math.max(0, getIntegerFromDic("nbrOfColoumnsLandscape", dic));
		skipColorOverlay = getBooleanFromDic("skipColorOverlay", dic);
		borderWidth = Math.max(0, getIntegerFromDic("borderWidth", dic));
		cornerRadius = (float) getDoubleFromDic("cornerRadius", dic, 0);
		borderColor = getStringFromDic("borderColor", dic);
		topLogoHeightMultiplier = (float) getDoubleFromDic("topLogoHeightMultiplier", dic, 0);
	}

	/**
	 * A missing key gives an empty list.
	 */
	static ArrayList<HomeButton> getButtonsFromArray(String key, NSDictionary dic) {
		ArrayList<HomeButton> list = new ArrayList<HomeButton>();
		NSArray array = (NSArray) dic.objectForKey(key);
		if (array != null) {
			for (int i = 0; i < array.count(); i++) {
				list.add(new HomeButton((NSDictionary) array.objectAtIndex(i)));
			}
		}
		return list;
	}

	public ArrayList<HomeButton> getButtons() {
		return buttons;
	}

	public ArrayList<HomeButton> getButtonsLandscape() {
		return buttonsLandscape;
	}

	/**
	 * Null when the config has no "powered by" strip.
	 */
	public HomeButton getPoweredBy() {
		return poweredBy;
	}

	public double getPoweredByHeight() {
		return poweredByHeight;
	}

	/**
	 * Null when the config has no news feed.
	 */
	public NewsFeed getNewsFeed() {
		return newsFeed;
	}

	public String getHomeBackgroundImage() {
		return homeBackgroundImage;
	}

	public int getNbrOfRows() {
		return nbrOfRows;
	}

	public int getNbrOfColoumns() {
		return nbrOfColoumns;
	}

	public int getNbrOfRowsLandscape() {
		return nbrOfRowsLandscape;
	}

	public int getNbrOfColoumnsLandscape() {
		return nbrOfColoumnsLandscape;
	}

	public boolean isSkipColorOverlay() {
		return skipColorOverlay;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public float getCornerRadius() {
		return cornerRadius;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public float getTopLogoHeightMultiplier() {
		return topLogoHeightMultiplier;
	}
}
