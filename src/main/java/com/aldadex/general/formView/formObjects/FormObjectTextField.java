/*
 * The question FormObject.createFromDictionary builds for "UITextField"; it keeps only
 * FormObject's fields.
 */
package com.aldadex.general.formView.formObjects;

import com.dd.plist.NSDictionary;

public class FormObjectTextField extends FormObject {

	private static final long serialVersionUID = 1L;

	public FormObjectTextField(NSDictionary dic) {
		super(dic);
	}
}
