package com.aldadex.general.objects;

import com.aldadex.general.config.HomeButton;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.myEventView.MyEventObject;

/**
 * Something that can be pressed to open a part of the app: a home tile, a sliding-menu row, a My
 * Event row, a news item or a push. Global.homeButtonOnClick dispatches on its method, e.g.
 * "PROGRAM", "INFO_INNER" or "E". The object and secondary object are the method's arguments,
 * e.g. for "INFO_INNER" the info list and the id of the entry in it.
 */
public class Pushable {

	private String title;
	private String method;
	private String object;
	private String secondaryObject;
	private boolean useOnlyList;

	public Pushable(String title, String method, String object, String secondaryObject) {
		this.title = title;
		this.method = method;
		this.object = object;
		this.secondaryObject = secondaryObject;
		this.useOnlyList = false;
	}

	public Pushable(HomeButton hb) {
		this(hb.getLocalizedText(), hb.getMethod(), hb.getObject(), hb.getSecondaryObject());
		this.useOnlyList = hb.isUseOnlyList();
	}

	/**
	 * A My Event row: its controller is the method.
	 */
	public Pushable(MyEventObject myEventObject) {
		this(myEventObject.getTitle(), myEventObject.getController(), "", "");
	}

	public String getTitle() {
		return title;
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
	 * For "L": show the info list as a plain list.
	 */
	public boolean isUseOnlyList() {
		return useOnlyList;
	}

	/**
	 * For "E" and "A": the exhibitor whose id is the object, or null if there is none.
	 */
	public ExhibitorObject getExhibitorObject() {
		return Global.getAppState().getExhibitorWithId(object);
	}
}
