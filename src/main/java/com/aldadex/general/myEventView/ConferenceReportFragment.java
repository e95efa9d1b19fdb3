package com.aldadex.general.myEventView;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.aldadex.general.Comparators.NoteComparator;
import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Renders the user's starred schedule items, exhibitors, speakers and notes as an HTML file shown
 * in a WebView. It can run as a dialog through newInstance or embedded in ConferenceReport.
 */
public class ConferenceReportFragment extends DialogFragment {

	// argument keys
	public static String ID = "id";
	/**
	 * When true, a nav bar with a done button is shown; otherwise the bar is hidden.
	 */
	public static String IS_DIALOG = "is_dialog";

	// global variables
	private Global appState;
	private boolean isDialog;
	private SettingsList sl;
	private final String TAG = "SessionFeedbackChooseFragment";

	// webview
	private WebView webview;

	/**
	 * create an instance that is shown as a dialog
     */
	public static ConferenceReportFragment newInstance() {
		// create
		Bundle args = new Bundle();
		args.putBoolean(IS_DIALOG, true);
		ConferenceReportFragment fragment = new ConferenceReportFragment();
		fragment.setArguments(args);

		// return fragment
		return fragment;
	}



	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {

		// override on create
		View view = inflater.inflate(R.layout.conference_report, container, false);
		Helper.setBackgroundColorToView(view.findViewById(R.id.main_background));

		// global variables
		appState = ((Global) getActivity().getApplicationContext());
		// appState must be assigned before compileReport below, which reads every list from it.
		sl = appState.getSL();

		// set menu visibility
		setHasOptionsMenu(true);

		// read arguments
		Bundle b = getArguments();
		// With no arguments or no key, isDialog keeps its default of false.
		if (b != null && b.containsKey(IS_DIALOG)) {
			isDialog = b.getBoolean(IS_DIALOG, false);
		}

		// webview
		webview = (WebView) view.findViewById(R.id.cr_webview);

		// compile report
		compileReport();

		// setup actionbar bar
		if (isDialog) {
			View doneButton = view.findViewById(R.id.cr_nav_done);
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getDialog only returns a dialog in dialog mode, which is why this listener
					// is wired only there.
					getDialog().dismiss();
				}
			});
		} else {
			// Embedded mode hides the nav bar and uses a 20dp top margin in its place.
			view.findViewById(R.id.cr_nav_bar).setVisibility(View.GONE);
			RelativeLayout main  = (RelativeLayout) view.findViewById(R.id.cr_main);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) main.getLayoutParams();
			lp.topMargin = appState.getDip(20);
			main.setLayoutParams(lp);
		}

		// return view
		return view;
	}


	/**
	 * compile report
	 */
	private void compileReport() {

		// debug
		LogHelper.debug(TAG, "sendConferenceReport()");

		// stringbuilder to hold data
		StringBuilder sb = new StringBuilder();
		// header
		sb.append("<html>" +
				"<head>" +
				"<meta charset=\"UTF-8\">" +
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
				"<style>" +
				"th {text-align: left;}" +
				"table {border-collapse: collapse; font-size: 9pt;}" +
				"tr {border: solid; border-width: 1px 0; font-size: 9pt;}" +
				"td {padding-right: 10px; font-size: 9pt;}" +
				"body {font-size: 9pt;}" +
				"</style>" +
				"</head>" +
				"<body>");

		// var to see if we have content to show
		boolean hasContent = false;

		// favorites/ scheme
		ArrayList<PdfObject> pdfList = appState.getFavoritesList();
		// Each section is written only when its list is non-empty, and it marks hasContent.
		if (pdfList.size() > 0) {

			// there is content to work with
			sb.append("<b>Program/abstracts:</b><br/><br/>");
			sb.append("<table><thead><th>Type</th><th>PaperID</th><th>Title</th><th>Author</th></thead><tbody>");
			for (PdfObject pdf : pdfList) {
				// row
				sb.append("<tr>");
				// Every value is escaped because it is placed directly into the HTML.
				sb.append("<td>" + Helper.escapeHtml(pdf.getType()) + "</td>");
				sb.append("<td>" + Helper.escapeHtml(pdf.getExternalId()) + "</td>");
				sb.append("<td>" + Helper.escapeHtml(trimIpacTitle(pdf.getTitle())) + "</td>");
				sb.append("<td>" + Helper.escapeHtml(pdf.getAuthorFirstLast()) + "</td>");
				sb.append("</tr>");
			}
			LogHelper.debug(TAG, "sendConferenceReport, totSize: " + 0.0);
			// close table
			sb.append("</tbody></table>");
			hasContent = true;
		}

		// favorites/ exhibitors
		ArrayList<ExhibitorObject> exhibitorList = appState.getExhibitorFavoritesList();
		if (exhibitorList.size() > 0) {

			// there is content to work with
			sb.append("<br/><br/><b>Exhibitors:</b><br/><br/>");
			sb.append("<table><thead><th>Title</th><th>Booth</th></thead><tbody>");
			for (ExhibitorObject exhibitor : exhibitorList) {
				// row
				sb.append("<tr>");
				sb.append("<td>" + Helper.escapeHtml(exhibitor.getTitle()) + "</td>");
				sb.append("<td>" + Helper.escapeHtml(exhibitor.getRoom()) + "</td>");
				sb.append("</tr>");
			}
			// close table
			sb.append("</tbody></table>");
			hasContent = true;
		}

		// favorites/ speakers
		ArrayList<NameObject> nameList = appState.getAuthorFavoritesList();
		if (nameList.size() > 0) {

			// there is content to work with
			sb.append("<br/><br/><b>Speakers:</b><br/><br/>");
			sb.append("<table><thead><th>First name</th><th>Last name</th></thead><tbody>");
			for (NameObject name : nameList) {
				// add row
				sb.append("<tr>");
				sb.append("<td>" + Helper.escapeHtml(name.getFirstName()) + "</td>");
				sb.append("<td>" + Helper.escapeHtml(name.getLastName()) + "</td>");
				sb.append("</tr>");
			}
			// close table
			sb.append("</tbody></table>");
			hasContent = true;
		}


		// notes
		ArrayList<Note> noteList = appState.getNoteList();
		if (noteList.size() > 0) {

			// check if only general note exists and if empty
			Note note = noteList.get(0);
			// The section is skipped only when the single note is the general note "-1" with empty
			// text. For example, one note "-1" with "" gives no section, while one note "-1" with
			// "hi" gives one row.
			if (noteList.size() != 1 || !note.getNoteId().equals("-1") || note.getNoteText().length() != 0) {

				// sort list
				Collections.sort(noteList, new NoteComparator());

				// there is content to work with
				sb.append("<br/><br/><b>Notes:</b><br/><br/>");
				sb.append("<table><thead><th>Type</th><th>What/Who</th><th>Note</th></thead><tbody>");
				for (Note n: noteList) {

					// continue if empty
					if (n.getNoteText().length() == 0)
						continue;

					// add row
					sb.append("<tr>");
					// The type column comes from the id prefix; notes without a known prefix get
					// an empty cell.
					if (n.getNoteId().startsWith("author_"))
					sb.append("<td>Speaker</td>");
					else if (n.getNoteId().startsWith("scheme_"))
						sb.append("<td>Program/ Abstract</td>");
					else if (n.getNoteId().startsWith("exhibitor_"))
						sb.append("<td>Exhibitor</td>");
					else
						sb.append("<td></td>");
					sb.append("<td>" + Helper.escapeHtml(n.getTypeName()) + "</td>");
					sb.append("<td>" + Helper.escapeHtml(n.getNoteText()) + "</td>");
					sb.append("</tr>");
					// This is set per written row, so a table holding only empty notes still
					// leaves hasContent false and the footer below is shown.
					hasContent = true;
				}
				// close table
				sb.append("</tbody></table>");

			}
		}

		// debug
		LogHelper.debug(TAG, "hasContent: " + hasContent);

		// add footer
		if (!hasContent) {
			// Shown when no section produced a row, so the WebView is never blank.
			sb.append("<span>You have not starred any content or made any notes.</span>");
		}
		sb.append("</body></html>");


		// create file
		try {

			// get the file
			File file = appState.getFile("conference_report.html");

			// check if file exists
			if (!file.exists())
				file.createNewFile();

			// write filewriter
			FileWriter fw = new FileWriter(file);
			// FileWriter without append truncates the file, so each report replaces the last one.
			fw.write(sb.toString());
			fw.flush();
			fw.close();

			// load into webview
			webview.loadUrl("file://" + file.getAbsolutePath());

		} catch (IOException e) {
			e.printStackTrace();
			// show the report directly when the file cannot be written
			webview.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
		}

	}


	/**
	 * remove everything up to and including the first " - " from a title
	 * @param title title to trim
     */
	private String trimIpacTitle (String title) {
		// 3 is the length of " - ". For example, "A12 - Beam study - part 2" becomes "Beam study -
		// part 2"; a title without " - " is returned unchanged.
		if (title.indexOf(" - ") >= 0) {
			return title.substring(title.indexOf(" - ") + 3, title.length());
		} else {
			return title;
		}
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature must be removed before the dialog's content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}


	@Override
	public void onPause() {
		super.onPause();
		// onResume below compares against this timestamp.
		appState.setLatestPause(System.currentTimeMillis());
	}

	/*
         * On resume method
         */
	@Override
	public void onResume() {
		super.onResume();

		// restart the splash screen when the app was paused longer than the splash screen time
		if(System.currentTimeMillis() - appState.getLatestPause () > appState.getSplashTime()) {

			// This repeats the activity's rule: restart the splash, or only the background thread
			// when the splash is disabled.
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent i = new Intent(getActivity(), SplashScreen.class);
				i.putExtra("", "");
				startActivity(i);
			} else {
				(new BackgroundThread(getActivity().getBaseContext(), appState)).start();
			}
		}

	}
}
