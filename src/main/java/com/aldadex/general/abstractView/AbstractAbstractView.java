/*
 * Shows the detail screen for one session entry passed in the launching intent as a serializable
 * "pdf" extra. onCreate fills labelled rows from that object and hides each row whose value is
 * empty, then either embeds a form fragment or loads the abstract document into a web view,
 * depending on a project setting. onResume refreshes the note and favourite tab buttons from
 * application-wide state held in Global, and may show a splash screen or start a background thread
 * after a long enough pause. The notes button opens a presentation-and-note screen or a note
 * screen, the favourite button toggles favourite membership and adjusts a per-project count map,
 * and a menu item opens the locally stored presentation file.
 */
package com.aldadex.general.abstractView;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.formView.scrollView.FormScrollViewFragmentNew;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.presentationAndNote.PresentationAndNote;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.io.File;
import java.util.HashMap;

public class AbstractAbstractView extends SlidingMenuActivity implements View.OnTouchListener {

	/**
	 * Entry shown by this screen; read once in onCreate from the intent extras and then passed on
	 * to the note screens, the favourites calls and the form fragment.
	 */
	private PdfObject pdf;
	
	private Button downloadPdfButton;
	private Button viewPdfButton;
	private ProgressBar progressBar;

	private ScrollView scrollView;
	
	/**
	 * Defaults to false, so the first onResume after creation skips the splash check; viewPDF
	 * clears it again so that returning from the viewer also skips it once.
	 */
	private boolean shouldShowSplash;
	
	private Global appState;
	private SettingsList sl;

	/**
	 * Looked up in onCreateOptionsMenu; viewPdfItem's visibility tracks whether the presentation
	 * file is stored locally.
	 */
	private MenuItem downloadPdfItem;
	private MenuItem viewPdfItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.abstracts_abstract);
		
		// Global is the application object; it supplies settings, storage path, favourites, notes
		// and download jobs that are shared with other screens.
		appState = (Global) getApplicationContext();
		sl = appState.getSL();
		
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		
		setActionBarTitle("");
		
		// The launching intent must carry a "pdf" extra; this cast and every later field access
		// assume it is present.
		pdf = (PdfObject) getIntent().getExtras().get("pdf");
		
		downloadPdfButton = (Button)findViewById(R.id.abstract_download_presentation_button);
		viewPdfButton = (Button)findViewById(R.id.abstract_view_presentation_button);
		
		progressBar = (ProgressBar) findViewById(R.id.abstract_progress_bar);
		progressBar.setVisibility(View.GONE);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		
		titleTextView.setText(getResources().getString(R.string.session));
		
		// Info views
		
		TextView titleView = (TextView) findViewById(R.id.abstract_title);
		titleView.setText(pdf.getTitle());
		
		// Each info row below follows the same rule: an empty value hides the whole row layout,
		// label included, instead of leaving a blank field.
		if (pdf.getAuthorsAndCoAuthors().length() == 0) {
			LinearLayout authorLayout = (LinearLayout) findViewById(R.id.abstract_layout_author);
			authorLayout.setVisibility(View.GONE);
		} else {
			TextView authorView = (TextView) findViewById(R.id.abstract_author);
			authorView.setText(pdf.getAuthorsAndCoAuthors());
		}

		TextView infoView = (TextView) findViewById(R.id.abstract_info);
		
		String info = "";
		
		// The info row is hidden only when both session info and extra info are empty; otherwise
		// the session info starts the text.
		if (pdf.getSessionInfo(false).equals("") && pdf.geteInfo().equals("")) {
			LinearLayout infoLayout = (LinearLayout) findViewById(R.id.abstract_layout_info);
			infoLayout.setVisibility(View.GONE);
		} else {
			info = pdf.getSessionInfo(false);
		}
		
		// A blank line separates the two parts only when both are non-empty, e.g. session "Room A"
		// and extra "<b>x</b>" give "Room A\n\nx".
		if (info.length() != 0 && pdf.geteInfo().length() != 0) {
			info += "\n\n";
		}

		// The first newline of the extra info is removed before it is parsed as HTML; appending
		// the parsed result to a String keeps only its plain text, so styling is dropped.
		info += Html.fromHtml(pdf.geteInfo().replaceFirst("\n", ""));

		infoView.setText(info);

		if (pdf.getInstitution().equals("")) {
			LinearLayout instLayout = (LinearLayout) findViewById(R.id.abstract_layout_institution);
			instLayout.setVisibility(View.GONE);
		} else {
			TextView instView = (TextView) findViewById(R.id.abstract_institution);
			instView.setText(pdf.getInstitution());
		}
		
		if (pdf.getModerator().equals("")) {
			LinearLayout moderatorLayout = (LinearLayout) findViewById(R.id.abstract_layout_moderator);
			moderatorLayout.setVisibility(View.GONE);
		} else {
			TextView moderatorViewLabel = (TextView) findViewById(R.id.abstract_layout_moderator_label);
			// Exactly one entry in the moderators array gives the singular label; any other count
			// gives the plural.
			if (pdf.getModeratorsArray().size() == 1) {
				moderatorViewLabel.setText(getString(R.string.moderator));
			} else {
				moderatorViewLabel.setText(getString(R.string.moderators));
			}

			TextView moderatorView = (TextView) findViewById(R.id.abstract_moderator);
			moderatorView.setText(pdf.getModeratorFirstLastCity());
		}
		
		if (pdf.getCategories().size() == 0) {
			LinearLayout categoryLayout = (LinearLayout) findViewById(R.id.abstract_layout_category);
			categoryLayout.setVisibility(View.GONE);
		} else {
			TextView categoryView = (TextView) findViewById(R.id.abstract_category);
			categoryView.setText(pdf.getCategoriesLongText());
		}
		
		// The row is hidden on an empty raw time, while the shown text comes from getDayAndTime
		// instead.
		if (pdf.getTime().length() == 0) {
			LinearLayout timeLayout = (LinearLayout) findViewById(R.id.abstract_layout_time);
			timeLayout.setVisibility(View.GONE);
		} else {
			TextView timeView = (TextView) findViewById(R.id.abstract_time);
			timeView.setText(pdf.getDayAndTime(getBaseContext()));
		}
		
		// Visibility depends on the room id, but the row shows the room name.
		if (pdf.getRoomId().length() == 0) {
			LinearLayout roomLayout = (LinearLayout) findViewById(R.id.abstract_layout_room);
			roomLayout.setVisibility(View.GONE);
		} else {
			TextView roomView = (TextView) findViewById(R.id.abstract_room);
			roomView.setText(pdf.getRoomName());
		}
		
		// The short-abstract icon row is always hidden on this screen.
		LinearLayout abstractShortLayout = (LinearLayout) findViewById(R.id.abstract_layout_abstract_icon);
		abstractShortLayout.setVisibility(View.GONE);
		
		webView = (WebView) findViewById(R.id.webview);
		formLayout = (LinearLayout) findViewById(R.id.formcontent);
		// The project setting chooses between two bodies: a form fragment with a visible survey
		// button, or the abstract document in the web view with the survey button invisible (still
		// taking layout space) and the form container removed.
		if(((Global) getApplicationContext()).getSL(((Global) getApplicationContext()).getProjectName()).isUseFormInsteadOfAbstract()) {
			webView.setVisibility(View.GONE);
			Fragment newContent = new FormScrollViewFragmentNew();
	        Bundle args = new Bundle();
	        args.putSerializable("pdf", pdf);
	        newContent.setArguments(args);
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        ft.add(R.id.formcontent, newContent);
	        ft.commit();
	        // Runs the add at once so the fragment's views exist before onCreate continues, rather
	        // than on a later pass of the main loop.
	        getSupportFragmentManager().executePendingTransactions();
			Button surveyButton = (Button) findViewById(R.id.survey_button);
			surveyButton.setVisibility(View.VISIBLE);
		} else {
			Button surveyButton = (Button) findViewById(R.id.survey_button);
			surveyButton.setVisibility(View.INVISIBLE);
			formLayout.setVisibility(View.GONE);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			String s = pdf.getAbstractUrl();
			// An abstract URL with no slash means there is no document and the web view is hidden.
			// Otherwise a download job is queued and the local name is the text after the last
			// slash, e.g. "/abs/12.html" gives "12.html" in the storage path.
			if (s.contains("/")) {
				String path = appState.getStoragePath();
				appState.addDownloadJob(s, appState.getProjectName(), null);
				int i = s.lastIndexOf("/");
				String name = s.substring(i + 1);
				File PDFFile = new File(path, name);
				// Prefer the locally stored abstract, otherwise load it from the server
				if (PDFFile.exists()) {
					webView.loadUrl("file://" + PDFFile.getAbsolutePath());
				} else {
					// The project name and the abstract path are appended to a fixed server base
					// as they are, with no separator added.
					webView.loadUrl("https://files.example/servers/" + appState.getProjectName() + s);
				}
			} else {
				webView.setVisibility(View.GONE);
			}
		}
		// The note and favourite tab buttons are only wired here; their selected look is set in
		// onResume and on each favourite toggle.
		notesButton = (ImageView)findViewById(R.id.notesButton);
		notesButton.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.notes_icon));
		notesButtonText = (TextView)findViewById(R.id.notesButton_text);
		
		notesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notesButtonOnClick(v);
			}
		});
		
		favoriteButton = (ImageView)findViewById(R.id.addToEventButton);
		favoriteButton.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.star_extra));
		favoriteButtonText = (TextView)findViewById(R.id.addToEventButton_text);
		
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favoritesButtonOnClick(v);
			}
		});
		// Puts the page back at the top once all rows and the body are in place.
		scrollView.smoothScrollTo(0, 0);
		
		
	}
	
	private ImageView notesButton;
	private TextView notesButtonText;
	private ImageView favoriteButton;
	private TextView favoriteButtonText;
	private WebView webView;
	private LinearLayout formLayout;

	@Override
	public void onPause() {
		super.onPause();
		
		// Records the pause time in shared state; onResume compares the current time with it to
		// decide on the splash.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		Global appState = (Global)this.getApplicationContext();
		
		final long currentTime = System.currentTimeMillis();
		final long latestPause = appState.getLatestPause();

		// Show splash screen
		if ((currentTime - latestPause) > appState.getSplashTime()) {
			if (shouldShowSplash) {
				shouldShowSplash = true;
				
				// Show splash screen
				if(appState.getSL(appState.getProjectName()).isUseSplash()){
					Intent intent = new Intent(this, SplashScreen.class);
					intent.putExtra("", "");
					this.startActivity(intent);
				} else {
					new BackgroundThread(this.getBaseContext(), appState).start();
				}
			}
		}
		// Reset after every check, so a skip set by viewPDF lasts for one resume only.
		shouldShowSplash = true;
		
		// Selected state and tint show whether a note exists for this entry; the label text is the
		// same in both cases.
		if (appState.getNoteFromNoteListWithPdf(pdf) != null) {
			notesButton.setSelected(true);
			int colorSel = sl.colorTabImageStarSelected;
			notesButton.getDrawable().setColorFilter(colorSel, PorterDuff.Mode.SRC_ATOP);
			notesButtonText.setTextColor(sl.colorTabTextNormal);
			notesButtonText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
			notesButtonText.setText(R.string.make_note);
		} else {
			notesButton.setSelected(false);
			int colorUnSel = sl.colorTabImageStarUnselected;
			notesButton.getDrawable().setColorFilter(colorUnSel, PorterDuff.Mode.SRC_ATOP);
			notesButtonText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
			notesButtonText.setText(R.string.make_note);
			notesButtonText.setTextColor(sl.colorTabTextNormal);
		}
		
		// Favourite state is read back from shared state on each resume, so a change made
		// elsewhere shows here; the label switches between add and remove.
		if (appState.pdfIsInFavorites(pdf)) {
			favoriteButton.setSelected(true);
			favoriteButton.setImageDrawable(appState.getStarExtra());
			int colorSel = sl.colorTabImageStarSelected;
			favoriteButton.getDrawable().setColorFilter(colorSel, PorterDuff.Mode.SRC_ATOP);
			favoriteButtonText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
			favoriteButtonText.setText(R.string.remove_from_my_Event);
			favoriteButtonText.setTextColor(sl.colorTabTextNormal);
		} else {
			favoriteButton.setSelected(false);
			favoriteButton.setImageDrawable(appState.getStarExtra());
			int colorUnSel = sl.colorTabImageStarUnselected;
			favoriteButton.getDrawable().setColorFilter(colorUnSel, PorterDuff.Mode.SRC_ATOP);
			favoriteButtonText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
			favoriteButtonText.setText(R.string.add_to_my_event);
			favoriteButtonText.setTextColor(sl.colorTabTextNormal);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogHelper.debug(getClass().toString(), "onCreateOptionsMenu()");

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_abstract_abstract, menu);
		ActionBarHelper.setImageFilter(menu, this);
		downloadPdfItem = menu.findItem(R.id.action_download_pdf);
		viewPdfItem = menu.findItem(R.id.action_view_pdf);
        // The survey item matches the survey button: visible only when the form replaces the
        // abstract.
        if(((Global) getApplicationContext()).getSL(((Global) getApplicationContext()).getProjectName()).isUseFormInsteadOfAbstract()) {
        	MenuItem surveyItem = menu.findItem(R.id.action_survey);
			surveyItem.setVisible(true);
		} else {
			MenuItem surveyItem = menu.findItem(R.id.action_survey);
			surveyItem.setVisible(false);
		}
		// Must come after viewPdfItem is found above, because updatePresentationButtons sets its
		// visibility.
		updatePresentationButtons();
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Home/Up button closes this screen
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.action_view_pdf) {
			// After opening the viewer, control still falls through to the superclass handler.
			viewPDF();
		}
		return super.onOptionsItemSelected(item);
	}

	
	private void notesButtonOnClick(View view) {
		File file = getPresentation();
		
		// The combined presentation-and-note screen is used only on large screens when the
		// presentation exists as a regular file; otherwise the plain note screen opens. Both get
		// the entry, type "abstract" and from set to false.
		if (file != null && file.isFile() && appState.isLargeScreen) {
			Uri path = Uri.parse(file.getAbsolutePath());
			Intent intent = new Intent(this, PresentationAndNote.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(path);
			intent.putExtra("pdf", pdf);
			intent.putExtra("type", "abstract");
			intent.putExtra("from", false);
			this.startActivity(intent);
		} else {
			Intent intent = new Intent(this, NoteView.class);
			intent.putExtra("pdf", pdf);
			intent.putExtra("type", "abstract");
			intent.putExtra("from",  false);
			this.startActivity(intent);
		}
	}
	
	private void updatePresentationButtons() {
		File file = getPresentation();
		// Shown only when the file exists and is a regular file, not a directory.
		if (file.exists() && file.isFile()) {
			viewPdfItem.setVisible(true);
		} else {
			viewPdfItem.setVisible(false);
		}
	}
	
	private File getPresentation() {
		// The file name is the text after the last slash of the PDF URL, placed in the storage
		// path; a URL without a slash is used whole, since lastIndexOf gives -1 and substring then
		// starts at 0.
		File file = new File(appState.getStoragePath(), pdf.getPdfUrl().substring(pdf.getPdfUrl().lastIndexOf("/") + 1));
		return file;
	}
	
	private void favoritesButtonOnClick(View view) {
		
    	appState.checkIfFirstTimeFavourising(this, appState.getProjectName());
		
		// Per-project map from entry id, as a string, to a count; each toggle adjusts it locally
		// besides the upload call below.
		HashMap<String, Integer> unconferenceMap = appState.getUnconferenceMap(appState.getProjectName());
		
		// The button's selected flag decides the current state here, not a fresh check of the
		// favourites list.
		if (favoriteButton.isSelected()) {
			
			favoriteButton.setSelected(false);
			favoriteButton.setImageDrawable(appState.getStarExtra());
			int colorUnSel = sl.colorTabImageStarUnselected;
			favoriteButton.getDrawable().setColorFilter(colorUnSel, PorterDuff.Mode.SRC_ATOP);
			favoriteButtonText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
			favoriteButtonText.setText(R.string.add_to_my_event);
			favoriteButtonText.setTextColor(sl.colorTabTextNormal);
			new UploadUnconferenceThread("" + pdf.getId(), appState, false).uploadUnconference();
			// Removing decrements only an existing count, e.g. 3 becomes 2; a missing key stays
			// absent.
			if (unconferenceMap.containsKey("" + pdf.getId())) {
				int count = unconferenceMap.get("" + pdf.getId());
				unconferenceMap.put("" + pdf.getId(), count-1);
			}
		} else {
			
			favoriteButton.setSelected(true);
			favoriteButton.setImageDrawable(appState.getStarExtra());
			int colorSel = sl.colorTabImageStarSelected;
			favoriteButton.getDrawable().setColorFilter(colorSel, PorterDuff.Mode.SRC_ATOP);
			favoriteButtonText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
			favoriteButtonText.setText(R.string.remove_from_my_Event);
			favoriteButtonText.setTextColor(sl.colorTabTextNormal);
			new UploadUnconferenceThread("" + pdf.getId(), appState, true).uploadUnconference();
			// Adding increments an existing count or starts a new one at 1.
			if (unconferenceMap.containsKey("" + pdf.getId())) {
				int count = unconferenceMap.get("" + pdf.getId());
				unconferenceMap.put("" + pdf.getId(), count+1);
			} else {
				unconferenceMap.put("" + pdf.getId(), 1);
			}
		}
		
		Global appState = (Global) this.getApplicationContext();
		// The same call is made in both branches, so the change to the favourites list itself is
		// left to addOrDeletePdfToFavorites; the button state set above relies on the two staying
		// in step.
		appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
	}
	
	public void scrollToSurveyOnClick(View v) {
		// Posted to the view's queue so the scroll runs after pending layout, letting fullScroll
		// reach the real bottom of the content.
		scrollView.post(new Runnable() {

	        @Override
	        public void run() {
	          scrollView.fullScroll(ScrollView.FOCUS_DOWN);                   
	        }
	    });
	}
	
	public void viewPDF() {
		// Keeps the next onResume, after returning from the viewer, from showing the splash
		// screen.
		shouldShowSplash = false;
		File file = getPresentation();
		
		appState.openPDFInternal(file, "", this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Nudge the scroll view while dragging
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			scrollView.scrollBy(0, 1);
			return false;
		}
		return false;
	}
}
