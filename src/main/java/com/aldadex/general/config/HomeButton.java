package com.aldadex.general.config;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A tile of the home grid, the "powered by" strip, or an item of the sliding menu (from
 * home_config.plist / sliding_menu.plist). The method names what a tap does
 * (Global.homeButtonOnClick), object and secondaryObject are its targets. Colours are colour
 * strings (empty = default), row/col are 0-based grid positions.
 *
 * Keys: method, object, secondaryObject, text (plus text_<language> per language, e.g. text_sv),
 * foregroundImage, backgroundImage, imageColor, color, textColor, row, col, rowSpan, colSpan
 * (default 1), ignoreBorderInset, ignoreBorderInsetHorizontal, ignoreBorderInsetVertical,
 * useOnlyList.
 */
public class HomeButton extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String method;
	private String object;
	private String secondaryObject;
	private String text;
	private HashMap<String, String> localizedTexts = new HashMap<String, String>();
	private String foregroundImage;
	private String backgroundImage;
	private String imageColor;
	private String color;
	private String textColor;
	private int row, col, rowSpan, colSpan;
	private boolean ignoreBorderInset;
	private boolean ignoreBorderInsetHorizontal;
	private boolean ignoreBorderInsetVertical;
	private boolean useOnlyList;
	private boolean headSlideMenu;

	public HomeButton(NSDictionary dic) {
		method = getStringFromDic("method", dic);
		object = getStringFromDic("object", dic);
		secondaryObject = getStringFromDic("secondaryObject", dic);
		text = getStringFromDic("text", dic);
		for (String key : dic.allKeys()) {
			if (key.startsWith("text_")) {
				localizedTexts.put(key.substring("text_".length()), getStringFromDic(key, dic));
			}
		}
		foregroundImage = getStringFromDic("foregroundImage", dic);
		backgroundImage = getStringFromDic("backgroundImage", dic);
		imageColor = getStringFromDic("imageColor", dic);
		color = getStringFromDic("color", dic);
		textColor = getStringFromDic("textColor", dic);
		row = Math.max(0, getIntegerFromDic("row", dic));
		col = Math.max(0, getIntegerFromDic("col", dic));
		rowSpan = getIntegerFromDic("rowSpan", dic) > 0 ? getIntegerFromDic("rowSpan", dic) : 1;
		colSpan = getIntegerFromDic("colSpan", dic) > 0 ? getIntegerFromDic("colSpan", dic) : 1;
		ignoreBorderInset = getBooleanFromDic("ignoreBorderInset", dic);
		ignoreBorderInsetHorizontal = getBooleanFromDic("ignoreBorderInsetHorizontal", dic);
		ignoreBorderInsetVertical = getBooleanFromDic("ignoreBorderInsetVertical", dic);
		useOnlyList = getBooleanFromDic("useOnlyList", dic);
	}

	public String getMethod() {
		return method;
	}

	public String getObject() {
		return object;
	}

	public String getSecondaryObject() {
		return secondaryObject;
	}

	/**
	 * The text for the app's current language (Global.sDefSystemLanguage) when the button has
	 * one, otherwise the plain text. Read at each call, so a language change shows at once.
	 */
	public String getLocalizedText() {
		String language = Global.sDefSystemLanguage;
		if (language != null && localizedTexts.containsKey(language)) {
			return localizedTexts.get(language);
		}
		return text;
	}

	public String getForegroundImage() {
		return foregroundImage;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public String getImageColor() {
		return imageColor;
	}

	public String getColor() {
		return color;
	}

	public String getTextColor() {
		return textColor;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public int getColSpan() {
		return colSpan;
	}

	public boolean isIgnoreBorderInset() {
		return ignoreBorderInset;
	}

	public boolean isIgnoreBorderInsetHorizontal() {
		return ignoreBorderInsetHorizontal;
	}

	public boolean isIgnoreBorderInsetVertical() {
		return ignoreBorderInsetVertical;
	}

	public boolean isUseOnlyList() {
		return useOnlyList;
	}

	/**
	 * Set on the items of the sliding menu's "my event" part, which are drawn and handled like
	 * header items.
	 */
	public boolean isHeadSlideMenu() {
		return headSlideMenu;
	}

	public void setHeadSlideMenu(boolean headSlideMenu) {
		this.headSlideMenu = headSlideMenu;
	}
}
