package com.aldadex.general.abstractView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.threads.DownloadJob;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;

/**
 * Shows one PDF inside a screen: a downloaded presentation (documents page), or the abstract when
 * it is a PDF. The argument PDF_FILE_NAME ("pdf_file_name") is the file's name or path as given in
 * the data; the file is read from the project's storage under its last path segment. A file not
 * stored yet is downloaded first and shown once it has arrived.
 */
public class PdfFragment extends Fragment {

	private static final String TAG = "PdfFragment";

	public static final String PDF_FILE_NAME = "pdf_file_name";

	private PDFView pdfView;
	private Global appState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pdf_fragment, container, false);
		pdfView = (PDFView) view.findViewById(R.id.pdf_fragment_pdf_view);

		appState = (Global) getActivity().getApplicationContext();

		final String fileName = getArguments().getString(PDF_FILE_NAME, "");
		final File file = new File(appState.getStoragePath(), fileName.substring(fileName.lastIndexOf("/") + 1));
		LogHelper.debug(TAG, "onCreateView, file: " + file.getAbsolutePath() + ", exists: " + file.exists());

		if (file.isFile()) {
			load(file);
		} else {
			appState.addDownloadJob(fileName, appState.getProjectName(), new DownloadJob.OnDownloadListener() {
				@Override
				public void onDownloaded() {
					// The download job runs on a background thread.
					if (getActivity() != null && isAdded()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isAdded())
									load(file);
							}
						});
					}
				}

				@Override
				public void onDownloadFailed() {
					LogHelper.debug(TAG, "Download failed: " + fileName);
				}

				@Override
				public void onAlreadyLatestVersion() {
				}
			});
		}

		return view;
	}

	private void load(File file) {
		pdfView.fromFile(file)
				.onRender(new OnRenderListener() {
					@Override
					public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
						pdfView.fitToWidth();
					}
				})
				.load();
	}
}
