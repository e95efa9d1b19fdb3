package com.aldadex.general.formView.formObjects;

import com.dd.plist.NSDictionary;

/**
 * An image shown in a form, read from the key "image" (a file in the project's storage).
 */
public class FormObjectImage extends FormObject {

	private static final long serialVersionUID = 1L;

	private String image;

	public FormObjectImage(NSDictionary dic) {
		super(dic);
		image = getStringFromDic("image", dic);
	}

	public String getImage() {
		return image;
	}
}
