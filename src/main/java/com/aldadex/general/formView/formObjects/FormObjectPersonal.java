/*
 * The question FormObject.createFromDictionary builds for any type that no other class matches.
 */
package com.aldadex.general.formView.formObjects;

import com.dd.plist.NSDictionary;

public class FormObjectPersonal extends FormObject {

	private static final long serialVersionUID = 1L;

	public FormObjectPersonal(NSDictionary dic) {
		super(dic);
	}
}
