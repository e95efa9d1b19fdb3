package com.aldadex.general.splashScreen;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;

/**
 * One splash screen: background (gradient, plain colour or image), the main image (filename,
 * placed by width/height and its centre top/left, all fractions of the screen), foreground
 * images, click areas and text colours. Colour strings are "#RRGGBB" or "RRGGBB"; an empty string
 * means "use the default". The sponsor name labels the splash in analytics.
 */
public class SplashEntry extends PlistObject {

	private Global appState;
	private String filename = "";
	private String backgroundStart = "";
	private String backgroundEnd = "";
	private String background = "";
	private String backgroundImage = "";
	private String colorContinue = "";
	private String colorSpinner = "";
	private String sponsor = "";
	// The main image defaults to 80% x 30% of the screen, centred a little above the middle.
	private double width = 0.8;
	private double height = 0.3;
	private double top = 0.4;
	private double left = 0.5;
	private boolean skipThisSplash;
	private ArrayList<SplashEntryImage> images = new ArrayList<SplashEntryImage>();
	private ArrayList<SplashClick> splashClicks = new ArrayList<SplashClick>();

	public SplashEntry(Global appState) {
		this.appState = appState;
	}

	/**
	 * Keys: filename, backgroundStart, backgroundEnd, background, backgroundImage, colorContinue,
	 * colorSpinner, sponsor, width, height, top, left (numbers), skip (boolean), images (array of
	 * SplashEntryImage dictionaries), clicks (array of SplashClick dictionaries).
	 */
	public SplashEntry(NSDictionary dic, Global appState) {
		this(appState);
		filename = getStringFromDic("filename", dic);
		backgroundStart = getStringFromDic("backgroundStart", dic);
		backgroundEnd = getStringFromDic("backgroundEnd", dic);
		background = getStringFromDic("background", dic);
		backgroundImage = getStringFromDic("backgroundImage", dic);
		colorContinue = getStringFromDic("colorContinue", dic);
		colorSpinner = getStringFromDic("colorSpinner", dic);
		sponsor = getStringFromDic("sponsor", dic);
		width = getDoubleFromDic("width", dic, width);
		height = getDoubleFromDic("height", dic, height);
		top = getDoubleFromDic("top", dic, top);
		left = getDoubleFromDic("left", dic, left);
		skipThisSplash = getBooleanFromDic("skip", dic);
		NSArray imageArray = (NSArray) dic.objectForKey("images");
		if (imageArray != null) {
			for (int i = 0; i < imageArray.count(); i++) {
				images.add(new SplashEntryImage((NSDictionary) imageArray.objectAtIndex(i)));
			}
		}
		NSArray clickArray = (NSArray) dic.objectForKey("clicks");
		if (clickArray != null) {
			for (int i = 0; i < clickArray.count(); i++) {
				splashClicks.add(new SplashClick((NSDictionary) clickArray.objectAtIndex(i)));
			}
		}
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setBackgroundStart(String backgroundStart) {
		this.backgroundStart = backgroundStart;
	}

	public void setBackgroundEnd(String backgroundEnd) {
		this.backgroundEnd = backgroundEnd;
	}

	public void addImage(SplashEntryImage image) {
		images.add(image);
	}

	public boolean isSkipThisSplash() {
		return skipThisSplash;
	}

	public ArrayList<SplashEntryImage> getImages() {
		return images;
	}

	public ArrayList<SplashClick> getSplashClicks() {
		return splashClicks;
	}

	public String getFilename() {
		return filename;
	}

	public String getBackgroundStart() {
		return backgroundStart;
	}

	public String getBackgroundEnd() {
		return backgroundEnd;
	}

	public String getBackground() {
		return background;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public String getColorContinue() {
		return colorContinue;
	}

	public String getColorSpinner() {
		return colorSpinner;
	}

	public String getSponsor() {
		return sponsor;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public double getTop() {
		return top;
	}

	public double getLeft() {
		return left;
	}
}
