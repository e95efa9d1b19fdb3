package com.aldadex.general.splashScreen;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * A foreground image on the splash screen. Size and centre are fractions of the screen. An image
 * with a selector is clickable: the selector is the info type and object its target (see
 * Global.pushInfoObject).
 */
public class SplashEntryImage extends PlistObject {

	private double sizeX, sizeY, centerX, centerY;
	private String imageFileName = "";
	private String contentMode = "";
	private String selector = "";
	private String object = "";

	/**
	 * An image with no file: the default splash adds one, which shows nothing. With isEmpty
	 * false the image still has no file until one is set from a plist.
	 */
	public SplashEntryImage(boolean isEmpty) {
		sizeX = 0;
		sizeY = 0;
		centerX = 0.5;
		centerY = 0.5;
	}

	/**
	 * Keys: imageFileName, sizeX, sizeY, centerX, centerY (numbers), contentMode (ScaleAspectFit,
	 * ScaleToFill, ScaleAspectFill, ScaleAspectFitTop), selector, object.
	 */
	public SplashEntryImage(NSDictionary dic) {
		imageFileName = getStringFromDic("imageFileName", dic);
		sizeX = getDoubleFromDic("sizeX", dic, 0);
		sizeY = getDoubleFromDic("sizeY", dic, 0);
		centerX = getDoubleFromDic("centerX", dic, 0.5);
		centerY = getDoubleFromDic("centerY", dic, 0.5);
		contentMode = getStringFromDic("contentMode", dic);
		selector = getStringFromDic("selector", dic);
		object = getStringFromDic("object", dic);
	}

	public double getSizeX() {
		return sizeX;
	}

	public double getSizeY() {
		return sizeY;
	}

	public double getCenterX() {
		return centerX;
	}

	public double getCenterY() {
		return centerY;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public String getContentMode() {
		return contentMode;
	}

	public String getSelector() {
		return selector;
	}

	public String getObject() {
		return object;
	}
}
