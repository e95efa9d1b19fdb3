package com.aldadex.general.myEventView;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One row of the My event screen, read from my_event_config.plist. "controller" names what the
 * row opens (for example "myschedule" or "favorized_exhibitors"; any other value is handled as a
 * home button method), "title" is the row text (empty for the default text of the controller).
 */
public class MyEventObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String controller;

	public MyEventObject(NSDictionary dic) {
		title = getStringFromDic("title", dic);
		controller = getStringFromDic("controller", dic);
	}

	public String getTitle() {
		return title;
	}

	public String getController() {
		return controller;
	}
}
