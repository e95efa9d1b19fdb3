package com.aldadex.general.abstractView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.PdfObject;

import java.io.File;

/**
 * The abstract page of the event detail when the abstract is a web page (argument "pdf"). As in
 * AbstractAbstractView: the stored copy (the last segment of the abstract url in the project's
 * storage) is shown when there is one, otherwise the page is loaded from the server; a download
 * of the latest version is queued on every open.
 */
public class AbstractHtmlFragment extends Fragment {

	private static final String TAG = "AbstractHtmlFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slide_abstract_html, container, false);
		Helper.setBackgroundColorToView(view.findViewById(R.id.slide_abstract_html_holder));

		Global appState = (Global) getActivity().getApplicationContext();
		PdfObject pdf = (PdfObject) getArguments().get("pdf");

		WebView webView = (WebView) view.findViewById(R.id.slide_abstract_html_web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);

		String url = pdf.getAbstractUrl();
		LogHelper.debug(TAG, "Abstract url: " + url);

		appState.addDownloadJob(url, appState.getProjectName(), null);
		File file = new File(appState.getStoragePath(), url.substring(url.lastIndexOf("/") + 1));
		if (file.exists()) {
			webView.loadUrl("file://" + file.getAbsolutePath());
		} else {
			webView.loadUrl("https://files.example/servers/" + appState.getProjectName() + url);
		}

		return view;
	}
}
