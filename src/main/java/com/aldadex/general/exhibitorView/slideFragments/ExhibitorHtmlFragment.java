package com.aldadex.general.exhibitorView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.aldadex.general.exhibitorView.ExhibitorObject;

/**
 * HTML page of the exhibitor (argument "eo"): its extra info shown in a WebView.
 */
public class ExhibitorHtmlFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ExhibitorObject eo = (ExhibitorObject) getArguments().getSerializable("eo");

		WebView wv = new WebView(getActivity());
		// Same local-data load as the General page's WebView.
		wv.loadDataWithBaseURL(null, "<body style=\"margin: 0px;\">" + eo.getExtraInfo() + "</body>",
				"text/html", "utf-8", "about:blank");
		return wv;
	}
}
