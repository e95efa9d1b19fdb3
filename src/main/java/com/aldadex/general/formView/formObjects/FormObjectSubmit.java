package com.aldadex.general.formView.formObjects;

import com.dd.plist.NSDictionary;

/**
 * The send button of a form. Its "title" is the button text; an empty title gives the default
 * send text.
 */
public class FormObjectSubmit extends FormObject {

	private static final long serialVersionUID = 1L;

	public FormObjectSubmit(NSDictionary dic) {
		super(dic);
	}
}
