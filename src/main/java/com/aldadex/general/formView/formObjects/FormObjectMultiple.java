package com.aldadex.general.formView.formObjects;

import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * A question answered by choosing one of the strings in the array "choices".
 */
public class FormObjectMultiple extends FormObject {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> choices;

	public FormObjectMultiple(NSDictionary dic) {
		super(dic);
		choices = getStringsFromArray("choices", dic);
	}

	/**
	 * The list itself, not a copy: FormTableAdapter backs a spinner adapter with it, and that
	 * adapter inserts and removes its placeholder in this list.
	 */
	public List<String> getChoices() {
		return choices;
	}
}
