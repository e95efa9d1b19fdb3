/*
 * Shows one author, passed as the NameObject extra "no": a list header with name, photo,
 * institution, email and extra info, and a title-sorted list of that author's presentations. The
 * list holds each PdfObject from the project's scheme list whose name objects include the author's
 * id. A top button adds or removes the author as a favorite, row stars add or remove presentation
 * favorites and update their counters, and tapping a row opens OralMain for "BLOCK" items or
 * AbstractSlideView for any other type. onCreate must run sortList before onResume, because
 * onResume uses the adapter created there. After a pause longer than the splash time, onResume
 * shows the splash screen or starts a background thread.
 */
package com.aldadex.general.authorView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapterAuthorInner;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.oralPresentation.OralMain;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AuthorMain extends SlidingMenuActivity {

	/**
	 * Created once, on the first sortList call in onCreate; onResume and later sorts only refresh
	 * it.
	 */
	private TableAdapterAuthorInner adapter;
	private ListView listView;
	private NameObject no;
	private Button notesButton;
	private Global appState;
	private Button favoriteButton;
	/**
	 * The author's presentations in title order; seeMapOnClick indexes into this list, so
	 * positions follow the sorted order.
	 */
	private ArrayList<PdfObject> pdfList;
	public static final String TAG = "AuthorMain";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.author_author_list);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle("");


		
		// favoritesOnClick and seeMapOnClick read this field.
		appState = ((Global) getApplicationContext());

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		no  = (NameObject) bundle.get("no");
		

		// listView is still null at this point, so the header is inflated with no parent and is
		// not attached.
		ViewGroup headerLayout = (ViewGroup) this.getLayoutInflater().inflate(R.layout.author_author_header, this.listView, false);

		TextView titleTextView = (TextView)  headerLayout.findViewById(R.id.author_author);
		String text = no.getLastFirstName();
		// The name is padded with one space on each side, so "Doe, Jane" shows as " Doe, Jane ".
		text = " " + text + " ";
		titleTextView.setText(text);

		
		// An empty photo string hides the image view; otherwise the bitmap is built from that
		// string for the current project.
		if(no.getPhoto().length() == 0) {
			ImageView imageView = (ImageView) headerLayout.findViewById(R.id.author_photo);
			imageView.setVisibility(View.GONE);
		}	else {
			ImageView imageView = (ImageView) headerLayout.findViewById(R.id.author_photo);
			Bitmap photo = appState.getBitmapFromString(no.getPhoto(), appState.getProjectName(), false);
			imageView.setImageBitmap(photo);
		}
		
		
		if(no.getInstitution().length() == 0) {
			LinearLayout linLayInst = (LinearLayout) headerLayout.findViewById(R.id.author_layout_institution);
			linLayInst.setVisibility(View.GONE);

		}	else {
			TextView institutionTextView = (TextView) headerLayout.findViewById(R.id.author_institution);
			institutionTextView.setText(no.getInstitution());
		}

		
		if(no.getEmail().length() == 0) {
			LinearLayout linLayEmail = (LinearLayout) headerLayout.findViewById(R.id.author_layout_email);
			linLayEmail.setVisibility(View.GONE);
		}	else {			
			TextView emailTextView = (TextView) headerLayout.findViewById(R.id.author_email);
			emailTextView.setText(no.getEmail());
		}

		if(no.geteInfo().length() == 0) {
			LinearLayout linLayEinfo = (LinearLayout) headerLayout.findViewById(R.id.author_layout_e_info);
			linLayEinfo.setVisibility(View.GONE);
		}	else {						
			TextView eInfoTextView = (TextView) headerLayout.findViewById(R.id.author_e_info);
			// Newlines become <br/> because HTML rendering collapses plain newlines, so "a\nb"
			// shows as two lines.
			eInfoTextView.setText(Html.fromHtml(no.geteInfo().replace("\n", "<br/>")));
		}
		
		LinearLayout extra = (LinearLayout) headerLayout.findViewById(R.id.extra_info_layout);
		extra.setVisibility(View.GONE);
		

		// Runs before the favorite button below reads getStar and getStarSelected.
		appState.loadFavoriteStarsAndDisclosure();
		listView = (ListView) findViewById(R.id.slide_abstract_list);
		listView.setCacheColorHint(0);

		notesButton = (Button) findViewById(R.id.notesButton);
		notesButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				notesButtonOnClick(v);	
			}
		});
		
		favoriteButton = (Button) findViewById(R.id.addToEventButton);		
		favoriteButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				favoritesButtonOnClick(v);	
			}
			
		});
		
		// This shadows the field with the same application object, made final for use in this
		// method.
		final Global appState = ((Global) getApplicationContext());
		
		// The button's selected state starts out matching the stored author favorites;
		// favoritesButtonOnClick reads isSelected to decide which way to toggle.
		if (appState.authorIsInAuthorList(no.getId()))
		{
			favoriteButton.setSelected(true);
			favoriteButton.setCompoundDrawables(null, appState.getStarSelected(), null, null);
			favoriteButton.setShadowLayer(0f, 0f, 0f, Color.WHITE);
			favoriteButton.setText(R.string.remove_from_my_Event);
		}
		else
		{
			favoriteButton.setSelected(false);
			favoriteButton.setCompoundDrawables(null, appState.getStar(), null, null);
			favoriteButton.setShadowLayer(1.0f, 1.0f, 2.0f, Color.WHITE);
			favoriteButton.setText(R.string.add_to_my_event);
		}

		
		ArrayList<PdfObject> schemeList = appState.getSchemeList(appState.getProjectName());

		pdfList = new ArrayList<PdfObject>();

		// Keeps only presentations that list this author, matched by id through isAuthorEqual.
		for (PdfObject pdfToFilter : schemeList)
		{
			if (isAuthorEqual(no, pdfToFilter))
				pdfList.add(pdfToFilter);
		}

		// The header is added before sortList sets the adapter, which older ListView versions
		// require. Passing false makes the header not selectable.
		listView.addHeaderView(headerLayout, null, false);

		Button emailButton = (Button) this.findViewById(R.id.author_author_list_email_button);
		emailButton.setVisibility(View.GONE);

		sortList(listView);
	}
	
	
	/**
	 * Returns true on the first name object with the same id, and false for a presentation with no
	 * name objects.
	 */
	private boolean isAuthorEqual(NameObject no, PdfObject pdfObject)
	{
		for (NameObject noToFilter : pdfObject.getNameObjects())
		{
			if (noToFilter.getId() == no.getId())
				return true;
		}
				
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Global appState = (Global) getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Global appState = (Global) getApplicationContext();
		// Example: with a splash time of 5000 ms, a pause at t and a resume after t+5000 triggers
		// a refresh, while resuming at t+4000 does not.
		if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()){
			if(appState.getSL(appState.getProjectName()).isUseSplash()){
				Intent intent = new Intent(AuthorMain.this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}	else{
				BackgroundThread bt = new BackgroundThread(getBaseContext(), appState);
				bt.start();
			}
		}
		// adapter is non-null here only because onCreate already called sortList.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == android.R.id.home) 
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}	
	


	/**
	 * Sorts pdfList in place with TitleComparator, then builds the adapter and its two row
	 * listeners on the first call; every call pushes the list and redraws.
	 */
	protected void sortList(View view) 
	{
		TitleComparator titleComparator = new TitleComparator();
		Collections.sort(pdfList, titleComparator);
		

		if (adapter == null)
		{
			OnClickListener onClickListenerFavorite = new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					favoritesOnClick(v);
				}
			};
			
			OnClickListener onClickListenerCell = new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					cellOnClick(v);
				}
			};
			
			adapter = new TableAdapterAuthorInner(this, R.layout.custom_row_view, R.id.title,  pdfList , onClickListenerFavorite,  onClickListenerCell);
			listView.setAdapter(adapter);
		}
		
		adapter.setData(pdfList);	
		adapter.notifyDataSetChanged();
	}		
	
	
	
    /**
     * The view's R.string.selected tag holds the star state, 0 for not selected and 1 for
     * selected, and its R.id.program_cell_title tag holds the PdfObject.
     */
    public void favoritesOnClick(View v) 
    {		
    	appState.checkIfFirstTimeFavourising(this, appState.getProjectName());
    	final PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
    	// This local shadows the field from here on; the call above used the field, which holds
    	// the same application object.
    	Global appState = (Global) getApplicationContext();

    	appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
    	// The state is read before the tag is flipped below, so both the branch and the counter
    	// step use the pre-click state.
    	final Object object = v.getTag(R.string.selected);   	
		RelativeLayout parentLayout = (RelativeLayout) v.getParent();
		final TextView tv = (TextView) parentLayout.findViewById(R.id.abstract_cell_star_text);
		int initialFavoriteCounter = 0;
		HashMap<String, Integer> unconferenceMap = appState.getUnconferenceMap(appState.getProjectName());

		if(((Integer)object) == 0) {
			v.setTag(R.string.selected, 1);
			v.setBackgroundDrawable(appState.getStarSelected());			
			tv.setTextColor(getResources().getColor(R.color.starCounterSelected));
			UploadUnconferenceThread uploadUnconference = new UploadUnconferenceThread(pdf.getId() + "", appState, true);
			uploadUnconference.uploadUnconference();
			// The per-project map counts favorites by presentation id as a string: adding
			// increments an existing entry or creates it at 1.
			if (unconferenceMap.containsKey(pdf.getId() + "")) {
				unconferenceMap.put(pdf.getId() + "", (unconferenceMap.get(pdf.getId() + "") + 1));
			}	else {
				unconferenceMap.put(pdf.getId() + "", 1);
			}
		}	else		{
			v.setTag(R.string.selected, 0);
			v.setBackgroundDrawable(appState.getStar());
			tv.setTextColor(getResources().getColor(R.color.starCounterNormal));
			UploadUnconferenceThread uploadUnconference = new UploadUnconferenceThread(pdf.getId() + "", appState, false);
			uploadUnconference.uploadUnconference();
			// Removal only decrements an id already in the map and never creates an entry.
			if (unconferenceMap.containsKey(pdf.getId() + "")) {
				unconferenceMap.put(pdf.getId() + "", (unconferenceMap.get(pdf.getId() + "") - 1));
			}
		}

		// The counter text is parsed, or 0 if unparsable, then raised by one when added or lowered
		// by one without going below zero when removed.
		if (pdf.getUseCount()) {
			int improvedCounter = initialFavoriteCounter;

			try {
				improvedCounter = Integer.parseInt(tv.getText().toString());
			} catch (Exception e) {
			}

			if (((Integer)object) == 0) {
				improvedCounter = improvedCounter + 1;
			}	else if (improvedCounter > 0) {
				improvedCounter = improvedCounter - 1;
			}

			// Example: text "3" on an unselected star becomes "4", and text "0" on a selected star
			// stays "0".
			tv.setText(improvedCounter + "");
			Animation anim;
			anim = AnimationUtils.loadAnimation(this, R.anim.scale);
			anim.reset();
			// Clearing first makes a quick second tap restart the scale animation from the
			// beginning.
			tv.clearAnimation();
			tv.startAnimation(anim);
		}	
    }		
    
    /**
     * The button is flipped first, then the stored author favorites are updated with the author's
     * id, which keeps the button and the stored state in step from the state set in onCreate.
     */
    private void favoritesButtonOnClick(View v)
    {
    	Global appState = (Global) getApplicationContext();
    	
    	if (favoriteButton.isSelected())
    	{
    		favoriteButton.setSelected(false);
    		favoriteButton.setCompoundDrawables(null, appState.getStar(), null, null);
    		favoriteButton.setShadowLayer(1.0f, 1.0f, 2.0f, Color.WHITE);
    		favoriteButton.setText(R.string.add_to_my_event);
		}
    	else
    	{
    		favoriteButton.setSelected(true);
    		favoriteButton.setCompoundDrawables(null, appState.getStarSelected(), null, null);
    		favoriteButton.setShadowLayer(0f, 0f, 0f, Color.WHITE);
    		favoriteButton.setText(R.string.remove_from_my_Event);
    	}
    		
		appState.addOrDeleteNameObjectToAuthorFavorites(no.getId());
    }	
    
    
    
    public void seeMapOnClick(View v) 
    {
    	// The view tag must be an Integer position in pdfList in its sorted order.
    	PdfObject pdfObject = pdfList.get((Integer) v.getTag());

    	Intent intent = new Intent(AuthorMain.this, MapMain.class);

    	// The map object is found in two steps: the room's map room object by room id, then its
    	// map object, both for the current project.
    	MapObject mapObject = appState.getMapObjectFromMapRoomObject(
    			appState.getMapRoomObjectFromId(pdfObject.getRoomId(), appState.getProjectName()), appState.getProjectName());
    	intent.putExtra("map_object", mapObject);
    	intent.putExtra("room",pdfObject.getRoomId());
    	LogHelper.debug("AuthorMain", "seeMapOnClick() - AuthorMain. MO: " + mapObject + ", roomId: " + pdfObject.getRoomId());
    	startActivity(intent);		
    }	    



	public void cellOnClick(View view)
	{	
		PdfObject pdfObject = (PdfObject) view.getTag(R.id.program_cell_title);

		// Only the exact type "BLOCK" opens OralMain; every other type opens AbstractSlideView,
		// and both receive the object under "pdf".
		if (pdfObject.getType().equals("BLOCK"))
		{
			Intent intent = new Intent(this, OralMain.class);
			intent.putExtra("pdf", pdfObject);
			startActivity(intent);
		}	else {
			Intent intent = new Intent(this, AbstractSlideView.class);
			intent.putExtra("pdf", pdfObject);
			startActivity(intent);
		}
	}

	private void notesButtonOnClick(View v)
	{
	}
}
