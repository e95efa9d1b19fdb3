/*
 * Shows the details of one session entry, passed in the launching intent under "pdf", together
 * with the other entries held inside it. A list header is filled from the entry's authors, session
 * info, institution, moderator, categories, time and room, and any row with no data is hidden.
 * Under the header, the scheme's non-"BLOCK" entries in the same scheme detail and room whose time
 * range lies within this entry's are listed, sorted by TimeComparator. Tapping a row opens its
 * abstract, and tapping its star toggles the favorite, updates a shared count map, uploads the
 * change and animates the star counter. onPause stamps the time, and onResume may show a splash
 * screen or start a background thread after a long enough absence.
 */
package com.aldadex.general.oralPresentation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapterAuthorInner;
import com.aldadex.general.abstractView.AbstractAbstractView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Holds the entry shown and the filtered list; list rows call back into favoritesOnClick and
 * cellOnClick through listeners built in sortList.
 */
public class OralMain extends SlidingMenuActivity{
private static final String TAG = "OralMain";

	private Button     notesButton, favoriteButton;
	/**
	 * Entry shown by this screen, read from the intent in onCreate; every other method reads it,
	 * so it must be set before they run.
	 */
	private PdfObject  pdf;
	private Global     appState;
	private ListView   listView;
	private TableAdapterAuthorInner adapter;
	
	/**
	 * Filtered, time-sorted entries; star tags and row view ids are indexes into this list, so its
	 * order must match the adapter's.
	 */
	private ArrayList<PdfObject>    pdfList;
	/**
	 * Starts false, so the first onResume after onCreate never triggers the splash check; each
	 * onResume sets it true, and emailOnClick clears it.
	 */
	private boolean shouldShowSplash;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.author_author_list);
	    appState = (Global)this.getApplicationContext();
	    
	    // The intent must carry a "pdf" extra; getExtras returns null when the intent has no
	    // extras.
	    Bundle bundle = getIntent().getExtras();
		pdf = (PdfObject) bundle.get("pdf");

	    // ActionBar
	    final ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
	    setActionBarTitle("");
	    final ViewGroup header = (ViewGroup)getLayoutInflater().inflate(
				R.layout.author_author_header, listView, false);
	    if(pdf.getAuthorsAndCoAuthors().length() == 0){
			LinearLayout abstract_layout_author = (LinearLayout) header.findViewById(R.id.abstract_layout_author);
			// 8 is View.GONE, so a hidden row takes no space in the header.
			abstract_layout_author.setVisibility(8);
		}else{
			TextView abstract_author = (TextView) header.findViewById(R.id.abstract_author);
			abstract_author.setText(pdf.getAuthorsAndCoAuthors());
		}
	    
		ImageView photo = (ImageView) header.findViewById(R.id.author_photo);
		photo.setVisibility(8);
			
		TextView abstract_info = (TextView) header.findViewById(R.id.abstract_info);
		String info = "";
		
		// The info row is hidden only when both session info and event info are empty; the text
		// below is still built in that case.
		if(pdf.getSessionInfo(false).equals("")  && pdf.geteInfo().equals("")){
			LinearLayout abstract_layout_info = (LinearLayout) header.findViewById(R.id.abstract_layout_info);
			abstract_layout_info.setVisibility(8);
		}else{
			info += pdf.getSessionInfo(false);

		}
		// The blank-line separator goes in only when both parts are present. For example, session
		// "Hall 2" and event info "\n<b>Chair</b>" give "Hall 2\n\nChair", because the first
		// newline is stripped and appending the Spanned keeps only its plain text.
		if(pdf.getSessionInfo(false).length() != 0 && pdf.geteInfo().length() != 0)
			info += "\n\n";
		
		info += Html.fromHtml(pdf.geteInfo().replaceFirst("\n", ""));
		
		abstract_info.setText(info);

		if(pdf.getInstitution().equals("")){
			LinearLayout abstract_layout_institution = (LinearLayout) header
					.findViewById(R.id.abstract_layout_institution);
			abstract_layout_institution.setVisibility(8);
		}else{
			TextView text = (TextView) header.findViewById(R.id.abstract_institution);
			text.setText(pdf.getInstitution());
		}
		
		if(pdf.getModerator().equals("")){
			LinearLayout abstract_layout_moderator = (LinearLayout) header
					.findViewById(R.id.abstract_layout_moderator);
			abstract_layout_moderator.setVisibility(8);
		}else{
			TextView abstract_moderator = (TextView) header.findViewById(R.id.abstract_moderator);
			// The row is shown based on getModerator, but it displays the combined first name,
			// last name and city.
			abstract_moderator.setText(pdf.getModeratorFirstLastCity());
		}
		
		if(pdf.getCategories().size() == 0){
			LinearLayout abstract_layout_category = (LinearLayout) header
					.findViewById(R.id.abstract_layout_category);
			abstract_layout_category.setVisibility(8);
		}else{
			TextView abstract_category = (TextView) header.findViewById(R.id.abstract_category);
			abstract_category.setText(pdf.getCategoriesLongText());
		}
		
		if(pdf.getTime().length() == 0){
			LinearLayout abstract_layout_time = (LinearLayout) header
					.findViewById(R.id.abstract_layout_time);
			abstract_layout_time.setVisibility(8);
		}else{
			TextView abstract_time = (TextView) header.findViewById(R.id.abstract_time);
			abstract_time.setText(pdf.getDayAndTime(getBaseContext()));
		}
		
		if(pdf.getRoomName().length() == 0){
			LinearLayout abstract_layout_room = (LinearLayout) header
					.findViewById(R.id.abstract_layout_room);
			abstract_layout_room.setVisibility(8);
		}else{
			TextView abstract_room = (TextView) header.findViewById(R.id.abstract_room);
			abstract_room.setText(pdf.getRoomName());
		}

		LinearLayout abstract_layout_abstract_icon = (LinearLayout) header
				.findViewById(R.id.abstract_layout_abstract_icon);
		abstract_layout_abstract_icon.setVisibility(8);
		
		// The title view lives in the activity layout, not in the header.
		TextView titleText = (TextView) findViewById(R.id.titleTextView);
		titleText.setText(pdf.getTitle());
		
		// set values
		TextView author = (TextView) header.findViewById(R.id.author_author);
		author.setText(" " + pdf.getTitle() + " ");
		
		LinearLayout author_layout_institution = (LinearLayout) header
				.findViewById(R.id.author_layout_institution);
		author_layout_institution.setVisibility(8);
		
		LinearLayout author_layout_email = (LinearLayout) header
				.findViewById(R.id.author_layout_email);
		author_layout_email.setVisibility(8);
		
		// listView is assigned only here, after the header has been built.
		listView = (ListView)findViewById(R.id.slide_abstract_list);
		listView.setCacheColorHint(0);
		
		Button emailButton = (Button)findViewById(R.id.author_author_list_email_button);
		if(pdf.getEmail().length() > 0){
			emailButton.setVisibility(View.VISIBLE);
			emailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emailOnClick();
				}
			});
		}else{
			emailButton.setVisibility(View.GONE);
		}
		
		Global global = (Global)getApplicationContext();
		ArrayList<PdfObject> allPdfs = global.getSchemeList(global.getProjectName());
		
		this.pdfList = new ArrayList<PdfObject>();
		// The loop variable shadows the pdf field; isTimeRoomDayEqual compares each candidate
		// against this.pdf.
		for (PdfObject pdf: allPdfs) {
			if (!pdf.getType().equals("BLOCK") && isTimeRoomDayEqual(pdf)) {
				pdfList.add(pdf);
			}
		}
		
		// The header is not selectable and is added before sortList sets the adapter; on older
		// Android versions, addHeaderView after setAdapter throws.
		listView.addHeaderView(header, null, false);
		this.sortList(listView);
	}
	
    @Override
	public void onPause() {
		super.onPause();
		Global global = (Global)getApplicationContext();
		// The pause time is stored in Global, so onResume in any screen can measure how long the
		// app was away.
		global.setLatestPause(System.currentTimeMillis());
	}
    
	@Override
	public void onResume() {
		super.onResume();
		Global global = (Global)getApplicationContext();
		// For example, a pause at 1,000,000 ms, a resume at 1,400,000 ms and a splash time of
		// 300,000 ms give 400,000 > 300,000, so the splash screen or, if splash is disabled, a
		// background thread starts.
		if (((System.currentTimeMillis() - global.getLatestPause()) > global.getSplashTime()) &&
				shouldShowSplash) {
			if (global.getSL(global.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(OralMain.this, SplashScreen.class);
				intent.putExtra("", "");
				OralMain.this.startActivity(intent);
			} else {
				new BackgroundThread(getBaseContext(), global).start();
			}
		}
		shouldShowSplash = true;
		// Refreshes the rows, for example favorite states changed in another screen; the adapter
		// always exists here because onCreate calls sortList.
		adapter.notifyDataSetChanged();
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.oral_presentation_menu, menu);
		ActionBarHelper.setImageFilter(menu, this);
		// The propose-subject item is shown only when the entry has an email, matching the email
		// button.
		if(pdf.getEmail().length() > 0){
			MenuItem item = menu.findItem(R.id.action_propose_subject);
			item.setVisible(true);
		}else{
			MenuItem item = menu.findItem(R.id.action_propose_subject);
			item.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation closes the screen and returns true, so the superclass never sees it.
		if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
		}
		// After sending the email, handling still falls through to the superclass.
		if(item.getItemId() == R.id.action_propose_subject){
			this.emailOnClick();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * True when the candidate has the same scheme detail and room name and its time range lies
	 * inside this entry's, inclusive. Each time is split at "-" and parsed as a double: 9-12
	 * contains 10-11.5, but 11-12.5 is excluded because 12.5 > 12. A time without "-" or with
	 * non-numeric parts throws instead of returning false.
	 */
	private boolean isTimeRoomDayEqual(PdfObject pdf2){
		
		if (this.pdf.getSchemeDetail() == pdf2.getSchemeDetail() &&
				this.pdf.getRoomName().equals(pdf2.getRoomName())) {
			String []s1 = this.pdf.getTime().split("-"); 
			String []s2 = pdf2.getTime().split(("-"));
			
			double startA = Double.parseDouble(s1[0]);
			double stopA  = Double.parseDouble(s1[1]);
			double startB = Double.parseDouble(s2[0]);
			double stopB  = Double.parseDouble(s2[1]);
			
			if(startB >= startA  && stopB <= stopA )//A contains B
				return true;
			
		}
		return false;
	}
	
	/**
	 * Sorts pdfList in place, creates the adapter and its two listeners only on the first call,
	 * then pushes the list and refreshes.
	 */
	protected void sortList(View v) {
		Collections.sort(pdfList, new TimeComparator());
		if (adapter == null) {
    		// Adding icons
			View.OnClickListener buttonOnClick = new View.OnClickListener() {
  				public void onClick(View view) {
  					favoritesOnClick(view);
  				}
    		};
    		
    		View.OnClickListener cellOnClick = new View.OnClickListener() {
  				public void onClick(View view) {
					cellOnClick(view);
				}
    		};
    		
    		adapter = new TableAdapterAuthorInner(this, R.layout.custom_row_view, R.id.title, pdfList, buttonOnClick, cellOnClick);
			listView.setAdapter(adapter);
		}
		adapter.setData(pdfList);
		adapter.notifyDataSetChanged();
	}
	
	private void notesButtonOnClick(View view) {
		Intent intent = new Intent(OralMain.this, NoteView.class);
		intent.putExtra("pdf", pdf);
		intent.putExtra("type", "author");
		intent.putExtra("from", false);
		startActivity(intent);
	}

	public void favoritesOnClick(View view) {
		// appState and global refer to the same application object.
		appState.checkIfFirstTimeFavourising(this, appState.getProjectName());//Will display information to the user if this is the first time 
	
		// The star's tag holds the row position in pdfList; this local variable shadows the pdf
		// field.
		PdfObject pdf = (PdfObject) pdfList.get((Integer) view.getTag());
		Global global = (Global) this.getApplicationContext();
		global.addOrDeletePdfToFavorites(pdf, global.getProjectName());
		
		Object uploadReference;
		TextView starCounter;
		
		// Tag R.string.selected holds the star state, 0 for unselected and 1 for selected.
		uploadReference = view.getTag(R.string.selected);
		// The counter is found through the star's parent cell layout, so the star must sit
		// directly in that RelativeLayout.
		RelativeLayout abstract_cell_layout = (RelativeLayout) view.getParent();
		starCounter = (TextView) abstract_cell_layout.findViewById(R.id.abstract_cell_star_text);
		
		HashMap<String, Integer> unconferenceMap = global.getUnconferenceMap(global.getProjectName());
		int updateValue = 0;
		if (((Integer) uploadReference) == 0) {
			view.setTag(R.string.selected, 1);
			view.setBackgroundDrawable(global.getStarSelected());
			starCounter.setTextColor(getResources().getColor(R.color.starCounterSelected));				
			
			/* Sends statistics about TBA or not if it is selected */
			UploadUnconferenceThread uploadUnconferenceThread = new UploadUnconferenceThread(("" 
					+ pdf.getId()), global, true);
			uploadUnconferenceThread.uploadUnconference();
			
			// The map holds per-id favorite counts keyed by the id as text; a first selection
			// starts the count at 1.
			if (unconferenceMap.containsKey("" + pdf.getId())) {			
				Integer value = unconferenceMap.get("" + pdf.getId());
				value++;
				unconferenceMap.put("" + pdf.getId(), value);
			} else {
				unconferenceMap.put("" + pdf.getId(), 1);
			}
			updateValue = 1;
			
		} else {
			view.setTag(R.string.selected, 0);
			view.setBackgroundDrawable(global.getStar());
			starCounter.setTextColor(getResources().getColor(R.color.starCounterNormal));
			
			/* Sends statistics about TBA or not if it is selected */
			UploadUnconferenceThread uploadUnconferenceThread = new UploadUnconferenceThread(("" 
					+ pdf.getId()), global, false);
			uploadUnconferenceThread.uploadUnconference();
			
			// A deselect lowers the count only if the id is already in the map, and does not floor
			// it at zero.
			if (unconferenceMap.containsKey("" + pdf.getId())) {
				Integer value = unconferenceMap.get("" + pdf.getId());
				value--;				
				unconferenceMap.put("" + pdf.getId(), value);
			}
			updateValue = 0;
		}
		int countValue = 0;		
		
		// The counter text changes only for entries that use counts; unparsable text counts as 0.
		if (pdf.getUseCount()) {
			try {
				countValue = Integer.parseInt(((TextView) starCounter).getText().toString());
			} catch (Exception e) {
			}
			// For example, "4" becomes "5" on select, and on deselect "0" stays "0" because the
			// count never goes below zero.
			if (updateValue != 0) {
				countValue++;
			} else {
				if (countValue > 0) {
					countValue--;
				}
			}
			starCounter.setText(("" + countValue));
			// The scale animation is reset and restarted, so rapid taps replay it.
			Animation an = AnimationUtils.loadAnimation(this, R.anim.scale);
			an.reset();
			((TextView) starCounter).clearAnimation();
			((TextView) starCounter).startAnimation(an);
		}
		
	}
	
	/**
	 * The star's tag gives the row; the room id is resolved to a map room object and then to the
	 * map object passed to MapMain.
	 */
	public void seeMapOnClick(View view) {
		PdfObject pdf = (PdfObject)pdfList.get((Integer)view.getTag());
		Intent intent = new Intent(this, MapMain.class);
		MapObject mo = appState.getMapObjectFromMapRoomObject(
				appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName()),
				appState.getProjectName());
		intent.putExtra("map_object", mo);
		intent.putExtra("room", pdf.getRoomId());
		LogHelper.debug(TAG, "seeMapOnClick() - OralMain. MO: " + mo + ", roomId: " + pdf.getRoomId());
		startActivity(intent);
	}
	
	public void cellOnClick(View view) {
		Intent intent = new Intent(this, AbstractAbstractView.class);
		// Uses the row view's id, not its tag, as the index into pdfList.
		intent.putExtra("pdf", (PdfObject)pdfList.get(view.getId()));
		startActivity(intent);
	}
	
	public void emailOnClick() {
		// Builds a mailto intent to the entry's email, with the title as subject and the project's
		// default text plus the "sent through" line as body.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", pdf.getEmail(), null));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, pdf.getTitle());
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				appState.getSL(appState.getProjectName()).getDefaultEmailText() + "\n\n"
						+ this.getString(R.string.sent_through));
		
		try {
			startActivity(Intent
					.createChooser(emailIntent, "Send mail..."));
			// Skips the splash check on the next resume, when the user returns from the mail app;
			// onResume then sets the flag true again.
			shouldShowSplash = false;
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(
					this,
					this.getString(R.string.no_installed_email_client),
					Toast.LENGTH_SHORT).show();
		}
	}
}
