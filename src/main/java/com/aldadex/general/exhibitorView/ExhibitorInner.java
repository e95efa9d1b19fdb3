package com.aldadex.general.exhibitorView;

import android.os.Bundle;

import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;

/**
 * The exhibitor page as Global opens it for info items "E" and "A". It is ExhibitorSlideView,
 * which (like its General fragment) reads the exhibitor from the extra "eo"; Global passes it as
 * "exh", so the extra is copied over before the page is built.
 */
public class ExhibitorInner extends ExhibitorSlideView {

	@Override
	public void onCreate(Bundle b) {
		getIntent().putExtra("eo", getIntent().getSerializableExtra("exh"));
		super.onCreate(b);
	}
}
