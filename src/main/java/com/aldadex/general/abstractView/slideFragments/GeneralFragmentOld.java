/*
 * Builds a detail screen for one PdfObject taken from the hosting activity's intent. It fills in
 * the title, authors, moderators, room, time, categories and an HTML info block, and shows a
 * collapsible list of action rows. ChoiceListAdapter decides which rows exist and gives each row
 * view its action constant as its view id, so the single click listener built in onCreateView can
 * switch on v.getId(). Taking a picture stores the target file URI in outputFileUri, which
 * survives recreation through onSaveInstanceState and is appended to a JSON list in shared
 * preferences when the camera returns successfully.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.relativeLayout.AnimatingRelativeLayout;
import com.aldadex.general.threads.AskModeratorThread;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class GeneralFragmentOld extends Fragment {
	
	public static final String TAG = "GeneralFragmentOld";
	/**
	 * Preference key whose value is a JSON array of photo URI strings, read and rewritten in
	 * onActivityResult.
	 */
	public static final String PHOTO_ARRAY	= "photo_array";
	
	private PdfObject pdf;
	/**
	 * Set just before the camera is launched and read back in onActivityResult; stays null until
	 * the first picture is requested.
	 */
	private Uri outputFileUri;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private int TAKE_PHOTO_CODE = 10;
	private ChoiceListAdapter adapter;
	private Global appState;
	/**
	 * Mirrors the "photo_count" preference and supplies the number used in the next photo file
	 * name.
	 */
	private int count;
	private ImageView toggleArrow;
	private ScrollView scrollview;
	
	/**
	 * Kept in a field so the send and cancel listeners in showAskModerator can dismiss the dialog
	 * they belong to.
	 */
	private AlertDialog dialog;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.slide_abstract_general_old, container, false);
		
		// Requires the activity's intent to carry extras with a "pdf" entry, because every section
		// below dereferences pdf.
		pdf = (PdfObject)getActivity().getIntent().getExtras().get("pdf");
		appState = (Global) (getActivity().getApplicationContext());
		// Restores a pending camera target so onActivityResult can still record the photo if the
		// fragment was recreated while the camera was open.
		if (savedInstanceState != null && savedInstanceState.containsKey("output_file_uri")) {
			outputFileUri = savedInstanceState.getParcelable("output_file_uri");
		}
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
		// this fragment.
		setHasOptionsMenu(true);
		
		// Photos go to a subfolder of the public pictures directory; mkdirs does nothing if the
		// folder already exists.
		final String photoFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/picFolder/";
		File newdir = new File(photoFolder);
		newdir.mkdirs();
		count = appState.getSharedPreferences().getInt("photo_count", 0);
	
		//------------------------------------------------------------------
		//---------------- Onclick for list of options -----------------
		//------------------------------------------------------------------	
		
		final OnClickListener oc = new OnClickListener() {
			public void onClick(View v) {
				
				// The id compared here is the ChoiceListAdapter constant that getView assigned to
				// the clicked row with setId.
				switch (v.getId()) {
				
				// Add to my event
				case ChoiceListAdapter.ADD_TO_EVENT:					
					// Toggles favorite membership, then notifyDataSetChanged makes getView redraw
					// the row with the matching title and star icon.
					appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
					adapter.notifyDataSetChanged();
					break;
					
				// Edit note
				case ChoiceListAdapter.EDIT_NOTE:
					ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
					// Selects the navigation item at the position where the value 101 sits in the
					// activity's page list; indexOf yields -1 when it is absent.
					actionBar.setSelectedNavigationItem(((AbstractSlideView)getActivity()).getPages().indexOf(101));
					break;
					
				// See map
				case ChoiceListAdapter.SEE_MAP:
					LogHelper.debug(TAG, "See map");
					Intent i = new Intent(getActivity(), MapMain.class);
					// Resolves the pdf's room id to a map room, then to the MapObject that MapMain
					// receives along with the raw room id.
					MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName()), appState.getProjectName());
					i.putExtra("map_object", mo);
					i.putExtra("room", pdf.getRoomId());
					LogHelper.debug(TAG, "seeMapOnClick() - Schedule. MO: " + mo + ", roomId: " + pdf.getRoomId());
					startActivity(i);
					break;
					
				// Send question
				case ChoiceListAdapter.ASK_MODERATOR:
					LogHelper.debug(TAG, "Ask Moderator");
					showAskModerator();
					break;
					
				// Take picture
				case ChoiceListAdapter.TAKE_PICTURE:
					// The counter is incremented and committed before the camera opens, so a
					// cancelled capture still uses up its number; for example, a count of 4
					// becomes 5 and the file is "5.jpg".
					count ++;
					appState.getSharedPreferences().edit().putInt("photo_count", count).commit();
					final String fileName = count + ".jpg";
					File file = new File (photoFolder + fileName);
					// Creates the empty target file before the capture; its file URI becomes
					// outputFileUri.
					try {file.createNewFile();} catch (IOException e) {}
					outputFileUri = Uri.fromFile(file);

					// Open camera
					final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT asks the camera app to write the full image to this URI instead
					// of returning a thumbnail in the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					startActivityForResult(intent, TAKE_PHOTO_CODE);
					break;
					
				// Share
				case ChoiceListAdapter.SHARE:
					LogHelper.debug(TAG, "Share");
					appState.share(pdf.getTitle(), pdf.geteInfo(), getActivity());
					break;
					
				// Show url
				case ChoiceListAdapter.URL:
					// getView stores this LongShortCombo under the R.string.my_event tag key on
					// URL rows; the long string is the target and the short one is the label.
					LongShortCombo co = (LongShortCombo)v.getTag(R.string.my_event);
					LogHelper.debug(TAG, "URL onClick: " + co.getShortStr() + ", " + co.getLongStr());
					String url = co.getLongStr();
					
					// "@" is tested first, so a value containing both "@" and "tel:" opens mail;
					// "tel:" goes to the dialer; anything else opens the browser.
					if (url.contains("@")){
						sendMail(url);
					} else if (url.contains("tel:")){
						makeCall(url);
					} else {
						((AbstractSlideView)getActivity()).shouldShowSplash = false;
						appState.openBrowser(url, "", ((AbstractSlideView)getActivity()));
					}					
					break;
				}
			}
		};
	
		//------------------------------------------------------------------
		//---------------- Expand options list -----------------
		//------------------------------------------------------------------	

		final ListView lv_optionsList = (ListView)v.findViewById(R.id.slide_general_options_list);				
		// Passing null for the exhibitor makes the adapter build its rows from pdf.
		adapter = new ChoiceListAdapter(getActivity(), R.layout.slide_option_cell, pdf, null,  oc);
		lv_optionsList.setAdapter(adapter);
		Utility.setListViewHeightBasedOnChildren(lv_optionsList);
		
		// Set up show and hide animations
		final AnimatingRelativeLayout rel = (AnimatingRelativeLayout)v.findViewById(R.id.slide_general_options_list_holder);
		// The options list starts expanded, which is why the arrow begins with the open image.
		rel.show();
		scrollview = (ScrollView)v.findViewById(R.id.slide_general_scroll_view);
		
		// Open/close arrow
		toggleArrow = (ImageView) v.findViewById(R.id.slide_general_options_arrow);
		toggleArrow.setImageResource(R.drawable.arrow_open);
		LinearLayout optionsLayout = (LinearLayout)v.findViewById(R.id.slide_general_options_layout);
		optionsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the holder between hidden and shown and swaps the arrow image to
				// match.
				if (rel.isVisible()){

					rel.hide();					
					toggleArrow.setImageResource(R.drawable.arrow);
					
				} else {

					rel.show();
					toggleArrow.setImageResource(R.drawable.arrow_open);
					// Posted rather than run inline, so the scroll to the bottom happens on a
					// later pass of the UI queue, after the click that re-showed the list.
					scrollview.post(new Runnable() {        
					    @Override
					    public void run() {
					        scrollview.fullScroll(View.FOCUS_DOWN);
					    }
					});
				}
			}
		});
		
		
		//------------------------------------------------------------------
		//---------------- Title -----------------
		//------------------------------------------------------------------	

		TextView titleText = (TextView)v.findViewById(R.id.slide_general_title_text);
		titleText.setText(pdf.getTitle());
		
		//------------------------------------------------------------------
		//---------------- Author -----------------
		//------------------------------------------------------------------	

		TextView authorText = (TextView)v.findViewById(R.id.slide_general_author_text);
		String authors = pdf.getAuthorsAndCoAuthors();
		LogHelper.debug(TAG, "Authors: " + pdf.getAuthorsAndCoAuthors());
		// An empty author string hides the view entirely rather than leaving a blank line.
		if (authors.length() > 0) {authorText.setVisibility(View.VISIBLE); authorText.setText(authors);} 
		else authorText.setVisibility(View.GONE);
		
		
		//------------------------------------------------------------------
		//---------------- Moderator(s) -----------------
		//------------------------------------------------------------------	
		
		LogHelper.debug(TAG, "Moderators: " + pdf.getAuthorsAndCoAuthors());
		TextView moderatorText = (TextView)v.findViewById(R.id.slide_general_moderator_text);
		String moderators = pdf.getModeratorFirstLast();
		if (moderators.length() > 0) {moderatorText.setVisibility(View.VISIBLE);
			// The plural label is used when the moderators array holds more than one entry;
			// otherwise the singular label is used.
			if (pdf.getModeratorsArray().size() > 1) {
				moderatorText.setText(getString(R.string.moderators) + " " + moderators);
			} else {moderatorText.setText(getString(R.string.moderator) + " " + moderators);}
		} else moderatorText.setVisibility(View.GONE);
		
		//------------------------------------------------------------------
		//---------------- Room -----------------
		//------------------------------------------------------------------	
		
		TextView roomText = (TextView)v.findViewById(R.id.slide_general_room_text);
		// A room name of "#" hides the whole room layout, including its icon.
		if (!pdf.getRoomName().equals("#")) roomText.setText(pdf.getRoomName());
		else v.findViewById(R.id.slide_general_room_layout).setVisibility(View.GONE);

		//------------------------------------------------------------------
		//---------------- Time -----------------
		//------------------------------------------------------------------	
		
		TextView timeText = (TextView)v.findViewById(R.id.slide_general_time_text);
		timeText.setText(pdf.getTime());
		
		//------------------------------------------------------------------
		//---------------- Categories -----------------
		//------------------------------------------------------------------	
		
		TextView categoryText = (TextView)v.findViewById(R.id.slide_general_category_text);
		if (pdf.getCategoriesLongText().length() > 0) categoryText.setText(pdf.getCategoriesLongText());
		else v.findViewById(R.id.slide_general_category_layout).setVisibility(View.GONE);

		//------------------------------------------------------------------
		//---------------- Einfo -----------------
		//------------------------------------------------------------------	
		
		WebView wv = (WebView)v.findViewById(R.id.slide_abstract_web_view);
		String eInfo = "";
		
		// Session info and the pdf's info text are joined with a blank line between them; for
		// example, "S" and "a\nb" give "S<br><br>a<br>b", and if either part is empty no separator
		// is added.
		String sessionInfo = pdf.getSessionInfo(true);
		if (sessionInfo.length() > 0) eInfo = sessionInfo;
		
		String info = pdf.geteInfo().replace("\n", "<br>");
		if (info.length() > 0) {
			if (sessionInfo.length() > 0) eInfo += "<br><br>";
			eInfo += info;
		}
		
		LogHelper.debug(TAG, "eInfo: " + eInfo);
		// The null base URL loads the HTML string directly, with "about:blank" as the history URL;
		// if nothing was collected, the WebView is hidden.
		if (eInfo.length() > 0) wv.loadDataWithBaseURL(null, eInfo, "text/html", "utf-8", "about:blank");
		else wv.setVisibility(View.GONE);
		
		//------------------------------------------------------------------
		//---------------- Icons-----------------
		//------------------------------------------------------------------	

		int iconColor = getResources().getColor(R.color.starNormal);
		
		// newDrawable().mutate() gives each icon its own state, so the color filter does not tint
		// other uses of the same drawable resource.
		Drawable iconDrawable = getResources().getDrawable(R.drawable.time_icon).getConstantState().newDrawable().mutate();
		iconDrawable.setColorFilter(iconColor, Mode.SRC_ATOP);
		((ImageView)v.findViewById(R.id.slide_general_time_icon)).setImageDrawable(iconDrawable);
		
		iconDrawable = getResources().getDrawable(R.drawable.place_icon).getConstantState().newDrawable().mutate();
		iconDrawable.setColorFilter(iconColor, Mode.SRC_ATOP);
		((ImageView)v.findViewById(R.id.slide_general_room_icon)).setImageDrawable(iconDrawable);
		
		iconDrawable = getResources().getDrawable(R.drawable.category_icon).getConstantState().newDrawable().mutate();
		iconDrawable.setColorFilter(iconColor, Mode.SRC_ATOP);
		((ImageView)v.findViewById(R.id.slide_general_category_icon)).setImageDrawable(iconDrawable);
		

		return v;
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only while a camera target exists; onCreateView reads it back under the same key.
		if (outputFileUri != null) outState.putParcelable("output_file_uri", outputFileUri);
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only camera results with RESULT_OK are recorded; a cancelled capture leaves the
		// preference list unchanged.
		if (requestCode == TAKE_PHOTO_CODE) {
		    if (resultCode == Activity.RESULT_OK) {
		        LogHelper.debug(TAG, "Picture saved");
		        SharedPreferences prefs = appState.getSharedPreferences();
		        ArrayList<String> pf = new ArrayList<String>();
		        
		        // When the key is missing, the list starts empty; otherwise the stored JSON string
		        // array is parsed into a mutable list.
		        if (prefs.contains(PHOTO_ARRAY)){
		        	String[] photoArray = new Gson().fromJson(prefs.getString(PHOTO_ARRAY, ""), String[].class);
		        	pf = new ArrayList<String>(Arrays.asList(photoArray));
		        }

		        pf.add(outputFileUri.toString());
		        Editor edit = prefs.edit();
		        edit.putString(PHOTO_ARRAY, new Gson().toJson(pf.toArray()));
		        edit.commit();

		    }
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first removes any items already in the menu, so only the empty menu resource
		// and the helper's filtering apply.
		menu.clear();
		LogHelper.debug(this.getClass().toString(), "onCreateOptionsMenu()");

		inflater.inflate(R.menu.menu_empty, menu);
		ActionBarHelper.setImageFilter(menu, getActivity());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The action bar home button closes the hosting activity instead of navigating up.
		case android.R.id.home:
			getActivity().finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void showAskModerator(){
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Inflate the custom view and set the content
		final LayoutInflater inflater = (getActivity()).getLayoutInflater(); 
		// Inflated with no parent because the dialog supplies the container later through setView.
		final View dialogView = inflater.inflate(R.layout.dialog_ask_moderator, null);
		dialogView.setMinimumWidth(400);
		
		final EditText username = (EditText)dialogView.findViewById(R.id.dialog_ask_moderator_edit_username);
		final EditText question = (EditText)dialogView.findViewById(R.id.dialog_ask_moderator_edit_question);

		TextView sendText = (TextView)dialogView.findViewById(R.id.dialog_ask_moderator_send);
		sendText.setOnClickListener(new OnClickListener() {			
			public void onClick(View arg0) {
				
				LogHelper.debug(TAG, "Username: " + username.getText() + ", question: " + question.getText());
				
				Callback cb = new Callback() {

					@Override
					public void onUpdate(boolean b) {
						// The callback can arrive after the fragment is detached, when getActivity
						// returns null, so the toast is skipped.
						final Activity activity = getActivity();
						if (activity == null) return;
						if (b) {
							LogHelper.debug(TAG, "Success");
							// Success
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, activity.getString(R.string.send_successful), Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							// Not successful
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, activity.getString(R.string.send_unsuccessful), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

					@Override
					public void onUpdate(String string) {}
					@Override
					public void onUpdate(String[] stringArray) {}				
				};
				
				// The question is tied to this pdf by its id converted to a string, together with
				// the typed user name.
				AskModeratorThread question_thread = new AskModeratorThread(username.getText().toString(), question.getText().toString(), "" + pdf.getId(), cb, appState);
				question_thread.sendQuestion();
				
				// The dialog closes as soon as the send starts; the outcome appears later as a
				// toast from the callback.
				dialog.dismiss();
			}
		});

		TextView text = (TextView) dialogView.findViewById(R.id.dialog_ask_moderator_cancel);
		text.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		// The dialog field is assigned before show, so it is already set by the time either button
		// can be tapped.
		dialog = builder.create();

		dialog.setView(dialogView, 0, 0, 0, 0);
		dialog.show(); 
		
	}
	
	public void sendMail(String to) {
		AbstractSlideView absSlideView = (AbstractSlideView)getActivity();
		absSlideView.shouldShowSplash = false;
		// A mailto URI built from the address, with EXTRA_TEXT prefilling a footer in the message
		// body.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		intent.putExtra(android.content.Intent.EXTRA_TEXT,"\n\n\nSkickat via Exempelbolaget's kongressapplikation");
		try 				
		{ 
			// The chooser lets the user pick a mail app; if no activity can handle it, a toast is
			// shown instead.
			startActivity(Intent.createChooser(intent, "Skicka mail..."));
		} 
		catch (ActivityNotFoundException ex) 
		{ 
			Toast.makeText(absSlideView, "Det finns ingen email-klient installerad.", Toast.LENGTH_SHORT).show(); 
		}
	}
	
	public void makeCall(String call){
		((AbstractSlideView)getActivity()).shouldShowSplash = false;
		Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
		// The string is parsed as-is, so it must already carry the "tel:" scheme, as URL values
		// routed here from the click handler do.
		phoneIntent.setData(Uri.parse(call));
		try {
			startActivity(phoneIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), R.string.es_could_not_make_the_call, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	//------------------------------------------------------------------
	//---------------- Inner classes	-----------------
	//------------------------------------------------------------------	

	
	public static class ChoiceListAdapter extends ArrayAdapter<String>{
		
		/**
		 * Row kinds; each row's kind is also set as its view id, which the fragment's click
		 * listener switches on.
		 */
		public static final int HEADER = 0;
		public static final int ADD_TO_EVENT = 1;
		public static final int EDIT_NOTE = 2;
		public static final int SEE_MAP = 3;
		public static final int ASK_MODERATOR = 4;
		public static final int TAKE_PICTURE = 5;
		public static final int SHARE = 6;
		public static final int URL = 7;

		/**
		 * One entry per visible row in display order, and URL entries are always appended last.
		 */
		private ArrayList<Integer> ids;
		private Drawable noteIcon, noteIconSelected, mapIcon, moderatorIcon, shareIcon, wwwIcon, mailIcon, telIcon, cameraIcon; 
		private LayoutInflater mInflater; 
		private PdfObject pdf;
		/**
		 * Alternative row source, used only when pdf is null.
		 */
		private ExhibitorObject eo;
		private View.OnClickListener listener;
		private Global appState;
		
		static class ViewHolder {
			TextView title, subTitle;
			ImageView image;
			ProgressBar progress;
		}
		
		/**
		 * pdf takes precedence: when it is non-null, eo is ignored for building rows, though it is
		 * still stored.
		 */
		public ChoiceListAdapter(Context context, int resource, PdfObject pdf, ExhibitorObject eo, View.OnClickListener listener) {
			super(context, resource);
			this.pdf = pdf;
			this.eo = eo;
			this.listener = listener;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			appState = (Global)context.getApplicationContext();
			ids = new ArrayList<Integer>();
			
			if (pdf != null){
				ids.add(ADD_TO_EVENT);
				ids.add(EDIT_NOTE);
				// The map row appears only when the pdf's room id is among the known map room ids.
				if (appState.getMapRoomIds().contains(pdf.getRoomId())) ids.add(SEE_MAP);						
				LogHelper.debug(TAG, "CL: " + appState.getSL(appState.getProjectName()).isUseAskModerator() + ", pdf: " + pdf.isAskModerator());
				// Requires both the pdf's own flag and the project setting returned by getSL for
				// the current project.
				if ((pdf.isAskModerator()) && (appState.getSL(appState.getProjectName()).isUseAskModerator())) ids.add(ASK_MODERATOR);
												
				if (pdf.getUrls().size() > 0){
					// Adds one URL entry per pdf URL, so a pdf with two URLs adds two trailing
					// rows.
					for (int i=0; i<pdf.getUrls().size(); i++) ids.add(URL);
				}
				
			} else if (eo != null){
				if (eo.getContactArray().size() > 0){
					for (int i=0; i<eo.getContactArray().size(); i++) ids.add(URL);
				}
			}
			
			// Icons are tinted once here and reused by every row; the note icon has a normal copy
			// and a selected copy.
			int iconColor = context.getResources().getColor(R.color.starNormal);
			noteIcon = context.getResources().getDrawable(R.drawable.note_icon).getConstantState().newDrawable().mutate();
			noteIcon.setColorFilter(iconColor, Mode.SRC_ATOP);
			
			iconColor = context.getResources().getColor(R.color.starSelected);
			noteIconSelected = context.getResources().getDrawable(R.drawable.note_icon).getConstantState().newDrawable().mutate();
			noteIconSelected.setColorFilter(iconColor, Mode.SRC_ATOP);
			
			iconColor = context.getResources().getColor(R.color.starNormal);
			mapIcon = context.getResources().getDrawable(R.drawable.map_icon).getConstantState().newDrawable().mutate();
			mapIcon.setColorFilter(iconColor, Mode.SRC_ATOP);
			
			moderatorIcon = context.getResources().getDrawable(R.drawable.author_icon).getConstantState().newDrawable().mutate();
			moderatorIcon.setColorFilter(iconColor, Mode.SRC_ATOP);

			shareIcon = context.getResources().getDrawable(R.drawable.share_icon).getConstantState().newDrawable().mutate();
			shareIcon.setColorFilter(iconColor, Mode.SRC_ATOP);
			
			wwwIcon = context.getResources().getDrawable(R.drawable.www_icon).getConstantState().newDrawable().mutate();
			wwwIcon.setColorFilter(iconColor, Mode.SRC_ATOP);
			
			mailIcon = context.getResources().getDrawable(R.drawable.email_icon).getConstantState().newDrawable().mutate();
			mailIcon.setColorFilter(iconColor, Mode.SRC_ATOP);
			
			telIcon = context.getResources().getDrawable(R.drawable.phone_icon).getConstantState().newDrawable().mutate();
			telIcon.setColorFilter(iconColor, Mode.SRC_ATOP);
			
			cameraIcon = context.getResources().getDrawable(R.drawable.near_me_icon).getConstantState().newDrawable().mutate();
			cameraIcon.setColorFilter(iconColor, Mode.SRC_ATOP);
		}

		@Override
		public int getCount() {
			// The superclass was given no items, so the row count comes from ids alone.
			return ids.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// Recycled views reuse the holder stored in their tag, which avoids repeating the
			// findViewById lookups.
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.slide_option_cell, parent, false);
	
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.slide_option_cell_title);
				holder.subTitle = (TextView)convertView.findViewById(R.id.slide_option_cell_sub_title);
				holder.image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);
				holder.progress = (ProgressBar)convertView.findViewById(R.id.progressBar);
			    convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String title = "";

			switch (ids.get(position)) {
			
			case EDIT_NOTE:
				title = appState.getString(R.string.note_edit);
				// The selected note icon shows when a note already exists for this pdf.
				Note n = appState.getNoteFromNoteListWithPdf(pdf);
				LogHelper.debug(TAG, "Note: " + n + ", note!=null: " + (n!=null));
				if (n != null) holder.image.setImageDrawable(noteIconSelected);
				else holder.image.setImageDrawable(noteIcon);
		
				break;
				
			case ADD_TO_EVENT:
				if (appState.pdfIsInFavorites(pdf)){
					title = appState.getString(R.string.remove_from_my_Event);
					// The star drawables get a new instance per row from their constant state.
					holder.image.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
				} else {
					holder.image.setImageDrawable(appState.getStar().getConstantState().newDrawable());
					title = appState.getString(R.string.add_to_my_event);
				}
				break;					
				
			case SEE_MAP:
				title = appState.getString(R.string.cell_button_see_map);
				holder.image.setImageDrawable(mapIcon);
				break;
				
			case ASK_MODERATOR:
				title = appState.getString(R.string.ask_moderator);
				holder.image.setImageDrawable(moderatorIcon);
				break;
				
			case SHARE:
				title = appState.getString(R.string.share);
				holder.image.setImageDrawable(shareIcon);
				break;
				
			case TAKE_PICTURE:
				title = appState.getString(R.string.take_picture);
				holder.image.setImageDrawable(cameraIcon);
				break;
				
			case URL:
				// URL rows are the last ones in the list
				LongShortCombo com = null;
				if (pdf != null){
					// URL rows are the last ids entries, so the offset from the end maps to a list
					// index; for example, with ids of size 5, two URLs and position 3, the index
					// is 2-(5-3)=0, and position 4 gives 1.
					int realPosition = (pdf.getUrls().size() - (ids.size() - position));
					com = (LongShortCombo) pdf.getUrls().get(realPosition);
				} else if (eo != null){
					int realPosition = (eo.getContactArray().size() - (ids.size() - position));
					com = (LongShortCombo) eo.getContactArray().get(realPosition);
				}
				
					
				title = com.getShortStr();
				// Here "tel:" must be a prefix and is checked before "@", while the click handler
				// tests "@" first with contains.
				if (com.getLongStr().startsWith("tel:")){holder.image.setImageDrawable(telIcon);}
				else if (com.getLongStr().contains("@")) {holder.image.setImageDrawable(mailIcon);}
				else holder.image.setImageDrawable(wwwIcon);

				// Stored under a key rather than as the plain tag, because the plain tag already
				// holds the ViewHolder.
				convertView.setTag(R.string.my_event, com);
				break;
			}
			
			holder.title.setText(title);
			holder.subTitle.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);

			// Sets the id on every bind, so a recycled view always reports the kind of the row it
			// now shows.
			convertView.setId(ids.get(position));
			convertView.setOnClickListener(listener);
			return convertView;
		}
	}

}
