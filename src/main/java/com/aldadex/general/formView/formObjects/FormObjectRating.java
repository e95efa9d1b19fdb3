package com.aldadex.general.formView.formObjects;

import com.dd.plist.NSDictionary;

/**
 * A question answered with one of nbrOfComponents stars. The keys are "ratingLow" and
 * "ratingHigh" (texts at the two ends of the scale), "nbrOfComponents" (number of stars) and
 * "showNoAnswer".
 */
public class FormObjectRating extends FormObject {

	private static final long serialVersionUID = 1L;

	private String ratingLow;
	private String ratingHigh;
	private int nbrOfComponents;
	private boolean showNoAnswer;

	public FormObjectRating(NSDictionary dic) {
		super(dic);
		ratingLow = getStringFromDic("ratingLow", dic);
		ratingHigh = getStringFromDic("ratingHigh", dic);
		nbrOfComponents = getIntegerFromDic("nbrOfComponents", dic);
		showNoAnswer = getBooleanFromDic("showNoAnswer", dic);
	}

	public String getRatingLow() {
		return ratingLow;
	}

	public String getRatingHigh() {
		return ratingHigh;
	}

	/**
	 * A missing "nbrOfComponents" gives 5 stars.
	 */
	public int getNbrOfComponents() {
		return nbrOfComponents > 0 ? nbrOfComponents : 5;
	}

	public boolean getShowNoAnswer() {
		return showNoAnswer;
	}
}
