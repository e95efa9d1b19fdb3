package com.aldadex.general.config;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;

/**
 * The sliding (burger) menu of a project (sliding_menu.plist root dictionary).
 * Keys: topMenu (header buttons), myEventMenu, mainMenu (arrays of HomeButton dictionaries),
 * bottomImageName (footer image).
 */
public class SlideMenuConfig extends PlistObject {

	private ArrayList<HomeButton> topMenu;
	private ArrayList<HomeButton> myEventMenu;
	private ArrayList<HomeButton> mainMenu;
	private String bottomImageName;

	public SlideMenuConfig(NSDictionary dic) {
		topMenu = HomeConfig.getButtonsFromArray("topMenu", dic);
		myEventMenu = HomeConfig.getButtonsFromArray("myEventMenu", dic);
		mainMenu = HomeConfig.getButtonsFromArray("mainMenu", dic);
		bottomImageName = getStringFromDic("bottomImageName", dic);
	}

	public ArrayList<HomeButton> getTopMenu() {
		return topMenu;
	}

	public ArrayList<HomeButton> getMyEventMenu() {
		return myEventMenu;
	}

	public ArrayList<HomeButton> getMainMenu() {
		return mainMenu;
	}

	public String getBottomImageName() {
		return bottomImageName;
	}
}
