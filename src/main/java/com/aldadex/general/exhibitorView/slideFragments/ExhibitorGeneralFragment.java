/*
 * Shows one exhibitor's general page. The exhibitor object is read from the host activity's
 * intent, and the fragment fills in the logo, banner, title, favorite toggle, room/map link and
 * HTML extra info. It also builds a contact list whose rows each carry their LongShortCombo as a
 * tag. One shared click listener reads that tag and sends the contact to mail, the dialer or the
 * app-wide browser helper. The application-level Global supplies screen size, favorites, star
 * drawables, map lookups and event logging.
 */
package com.aldadex.general.exhibitorView.slideFragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.global.Global.GAClickName;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.Utility;

public class ExhibitorGeneralFragment extends Fragment{
public static final String TAG ="ExhibitorGeneralFragment";
	
	private Global appState;
	/**
	 * Set in onCreateView and read again by sendMail and openBrowser, so those methods rely on the
	 * view having been created first.
	 */
	private ExhibitorObject eo;
	private ContactListAdapter	contactAdapter;
	/**
	 * Kept as fields so the favorite toggle listener can swap the icon and text after creation.
	 */
	private ImageView starButton;
	private TextView starText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.slide_exhibitor_general, container, 
				false);
		Helper.setBackgroundColorToView(rootView.findViewById(R.id.main_background));
		
		// The host intent must carry extras holding a serializable or parcelable ExhibitorObject
		// under "eo"; with no extras at all, getExtras() returns null and this line throws.
		eo = (ExhibitorObject) getActivity().getIntent().getExtras().get("eo");
		appState = ((Global) getActivity().getApplicationContext());
		// Needed for onOptionsItemSelected to receive the home/up item.
		setHasOptionsMenu(true);
		SettingsList sl = appState.getSL();
		
		/* Click-listener */
		OnClickListener cl = new OnClickListener(){
			@Override
			public void onClick(View v){
				/* Open the contact depending on its type */
				LongShortCombo lsc = (LongShortCombo) v.getTag(R.string.ok);
				String ls = lsc.getLongStr();
				
				//Open an email client
				if(ls.contains("@")){
					sendMail(ls);
				} //Make a phone call
				else if(ls.contains("tel:")){
					makeCall(ls);					
				} //show on website
				else{
					// Goes to Global.openBrowser, not to this fragment's own openBrowser method.
					appState.openBrowser(ls, "", getActivity());
				}
			}
		};
		
		ListView contactList = (ListView) rootView.findViewById(R.id.slide_exhibitor_general_contact_list);
		contactAdapter = new ContactListAdapter(getActivity(), R.layout.slide_option_cell, 
				eo, cl);
		contactList.setAdapter(contactAdapter);
		// Must run after setAdapter, because the height is measured from the adapter's rows.
		Utility.setListViewHeightBasedOnChildren(contactList);
		
		/* If the exhibitor has no contacts then remove this area */
		if(eo.getContactArray().size() == 0){
			rootView.findViewById(R.id.slide_exhibitor_general_contact_list_holder_all).
					setVisibility(View.GONE);
		}
		
		/* Logo */
		ImageView banner = (ImageView) rootView.findViewById(R.id.slide_exhibitor_general_banner);
		ImageView logo = (ImageView) rootView.findViewById(R.id.slide_exhibitor_general_logo);
		ImageView miniLogo = (ImageView) rootView.findViewById(R.id.slide_exhibitor_general_logo_mini);		
		/* Logo */
		if(eo.getLogo().length() > 0){
			logo.setVisibility(View.VISIBLE);
			// Minimum sizes are fractions of the screen, e.g. on a 1080x1920 screen the logo gets
			// at least 756 px width and 384 px height.
			int w = (int) (appState.getScreenPixelsX() * 0.70f);
			logo.setMinimumHeight((int) (appState.getScreenPixelsY() * 0.20f));
			logo.setMinimumWidth(w);
			ImageHelper.setImageToViewWithRatioOfScreen(eo.getLogo(), "",
					logo, .70f, .20f, -1, true, appState);			
		}else{
			logo.setVisibility(View.GONE);
		}
		/* Banner */
		if(eo.getMovieClipLogo().length() > 0){
			banner.setVisibility(View.VISIBLE);
			int w = (int) (appState.getScreenPixelsX() * 0.90f);
			banner.setMinimumHeight((int) (appState.getScreenPixelsY() * 0.20f));
			banner.setMinimumWidth(w);
			ImageHelper.setImageToViewWithRatioOfScreen(eo.getMovieClipLogo(), "",
					banner, .90f, .20f, -1, true, appState);
			banner.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					appState.openBrowser(eo.getMovieClip(), eo.getTitle(), getActivity());
				}
			});
			
		}
		
		// The mini logo is hidden in every case.
		miniLogo.setVisibility(View.GONE);
		
		/* Exhibitor */
		TextView exhibitor = (TextView) rootView.findViewById(R.id.slide_exhibitor_general_exhibitor_text);
		String text = eo.getTitle().replace("\u00ad", "");
		if(text.startsWith(" ")){
			text = text.substring(1);
		}
		exhibitor.setText(text);
		
		starButton = (ImageView) rootView.findViewById(R.id.slide_exhibitor_general_add_to_event_image);
		starText = (TextView) rootView.findViewById(R.id.slide_exhibitor_general_add_to_event_text);
		starText.setPaintFlags(starText.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		if(!appState.exhibitorIsInFavorites(eo)){
			starText.setText(getString(R.string.add_to_my_event));
			// newDrawable() gives this view its own Drawable built from the shared star's constant
			// state, rather than reusing the app-wide instance directly.
			starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());
		}else{
			starText.setText(getString(R.string.remove_from_my_Event));
			starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
		}
		/* Click-listener */
		RelativeLayout addToEvent = (RelativeLayout) rootView.findViewById(R.id.slide_exhibitor_general_add_to_event_layout);
		addToEvent.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				/* Toggle the star and its text */
				if(appState.exhibitorIsInFavorites(eo)){
					starText.setText(getString(R.string.add_to_my_event));
					starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());
				}else{
					starText.setText(getString(R.string.remove_from_my_Event));
					starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
				}
				
				/* Toggle the exhibitor in the favorites */					
				appState.addOrDeleteExhibitorToExhibitorFavorites(eo);
			}
		});
		// The click listener stays attached even when the setting hides the row.
		if(sl.isUseHideExhibitorStars()){
			addToEvent.setVisibility(View.GONE);
		}else{
			addToEvent.setVisibility(View.VISIBLE);
		}
		
		// When opened from the map screen, the map row is hidden whatever the room is.
		boolean fromMap = getActivity().getIntent().getBooleanExtra("fromMap", false);
		/* Map information about the location of the exhibitor */
		RelativeLayout mapLayout = (RelativeLayout) rootView.findViewById(R.id.slide_exhibitor_general_map_layout);
		TextView location = (TextView) rootView.findViewById(R.id.slide_exhibitor_general_map_text);
		if(!fromMap){
			if(eo.getRoom().length() > 0){
				location.setText(eo.getRoom().toUpperCase());
				mapLayout.setVisibility(View.VISIBLE);
				
				/* If the room is on a map, open the map when clicked */
				if(appState.getMapRoomIds().contains(eo.getRoomId())){
					location.setPaintFlags(location.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
					mapLayout.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v){
							Intent start = new Intent(getActivity(), MapMain.class);
							// Resolves room id to map room object to map object within the current
							// project, then passes both the map object and the room id to MapMain.
							MapObject mo = appState.getMapObjectFromMapRoomObject(
									appState.getMapRoomObjectFromId(
											eo.getRoomId(), appState.getProjectName()),
											appState.getProjectName());
					 		start.putExtra("map_object", mo);
							start.putExtra("room", eo.getRoomId());
							LogHelper.debug(TAG, "seeMapOnClick() - Schedule. MO: "	+ mo + 
									", roomId: " +  eo.getRoomId());
					 		startActivity(start);
						}
					});
				}				
			}else{
				mapLayout.setVisibility(View.GONE);
			}
		}else{
			mapLayout.setVisibility(View.GONE);
		}
		

		/* WebView */
		WebView wv = (WebView) rootView.findViewById(R.id.slide_exhibitor_general_web_view);
		// Newlines are replaced only in this log line; the HTML loaded below keeps the raw text.
		LogHelper.debug(TAG, "Einfo:" + eo.getExtraInfo().replace("\n", "<br/>"));
		if(eo.getExtraInfo().length() > 0){
			// Wrapped in a zero-margin body; a null base URL with "about:blank" as the history
			// URL.
			wv.loadDataWithBaseURL(null, "<body style=\"margin: 0px;\">" + 
					eo.getExtraInfo() +"</body>", "text/html", "utf-8", "about:blank");
		}else{
			wv.setVisibility(View.GONE);
		}
		
		return rootView;
	}
	
	/**
	 * Builds a mailto URI with Uri.fromParts, which encodes the address. It sets the exhibitor
	 * title as subject plus a fixed body trailer and shows a chooser. The analytics event is
	 * logged whether or not a mail client was found.
	 */
	public void sendMail(String mail){
		ExhibitorSlideView esv = (ExhibitorSlideView) getActivity();
		// Cleared before leaving the app; the cast requires the host activity to be an
		// ExhibitorSlideView.
		esv.shouldShowSplash = false;
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
			    "mailto",mail, null));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, eo.getTitle());
		emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\nSkickat via AldaDex's kongressapplikation");
	
		try {
		    startActivity(Intent.createChooser(emailIntent, "Skicka mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(esv, "Det finns ingen email-klient installerad.", 
					Toast.LENGTH_SHORT).show();
		}
		appState.addEvent(GAClickName.EXHIBITOR, "sendMail", eo.getTitle() + 
				"_" + mail); 
	}
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in and places no call. The argument
	 * is parsed as given, so it must already be a "tel:" URI. No analytics event is logged here.
	 */
	public void makeCall(String phoneNumber){
		((ExhibitorSlideView) getActivity()).shouldShowSplash = false;
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse(phoneNumber));
		try {
			startActivity(callIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), R.string.es_could_not_make_the_call, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void openBrowser(String url){
		ExhibitorSlideView esv = (ExhibitorSlideView) getActivity();
		esv.shouldShowSplash = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		/* Fix the URL */
		if(!url.startsWith("http")){
			url = "http://" + url;
		}
		intent.setData(Uri.parse(url));
		startActivity(intent);
		appState.addEvent(GAClickName.EXHIBITOR, "openBrowser", eo.getTitle() + "_" +
				url);
	}
	
	/** Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up/home closes the whole host activity and consumes the event.
            case android.R.id.home:
            	getActivity().finish(); 
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /***********************************************
     * ContactListAdapter class
    *
    ************************************************/ 
   public static class ContactListAdapter extends ArrayAdapter<String> {
	   public final static int HEADER = 0;
	   public final static int ADD_TO_EVENT = 1;
	   public final static int EDIT_NOTE = 2;
	   public final static int SEE_MAP = 3;
	   public final static int ASK_MODERATOR = 4;
	   public final static int SHARE = 5;
	   private ExhibitorObject eo;
	   private Global appState;
	   private LayoutInflater mInflater;
	   private OnClickListener listener;
	   private Drawable wwwIcon, mailIcon, telIcon;
	   
	   /* View holder class */
	   static class ViewHolder{	 
		   TextView 	title;
		   TextView 	subTitle;
		   ImageView 	image;
		   ProgressBar 	progress;
		   LinearLayout divider;
	   }
	   
	   /**
	    * textViewResourceId only goes to the superclass. The adapter's own item list stays empty,
	    * and the rows come from eo through getCount and getView.
	    */
	   public ContactListAdapter(Context context, int textViewResourceId, 
			   ExhibitorObject eo, OnClickListener listener) {
		   super(context, textViewResourceId);
		   this.eo = eo;
		   this.listener = listener;
		   mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   appState = (Global) context.getApplicationContext();
		   // Loaded once per adapter and shared by every row.
		   wwwIcon = context.getResources().getDrawable(R.drawable.icon_web);
		   mailIcon = context.getResources().getDrawable(R.drawable.icon_at);
		   telIcon = context.getResources().getDrawable(R.drawable.icon_phone);
	   }

	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
		   // A ViewHolder keeps references to children views (cache).		
		   ViewHolder holder;
		   // A new cell is inflated only when there is no recycled view; otherwise the cached
		   // ViewHolder avoids repeated findViewById calls.
		   if (convertView == null) {
			   convertView = mInflater.inflate(R.layout.slide_option_cell, parent, false); 
			   holder = new ViewHolder();
			   holder.title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
			   holder.title.setPaintFlags(holder.title.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
			   holder.subTitle = (TextView) convertView.findViewById(R.id.slide_option_cell_sub_title);
			   holder.image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);
			   holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
			   holder.divider = (LinearLayout) convertView.findViewById(R.id.slide_option_cell_divider);

			   convertView.setTag(holder);
		   }else{
			   // Find the view to work with
			   holder = (ViewHolder) convertView.getTag();
		   }

		   // Fill the values
		   LongShortCombo s = (LongShortCombo) eo.getContactArray().get(position);
		   // Chooses the icon by the long string: a "tel:" prefix wins, then "@", and anything
		   // else is shown as a web link.
		   if(s.getLongStr().startsWith("tel:")){
			   holder.image.setImageDrawable(telIcon);
		   }
		   else if(s.getLongStr().contains("@")){
			   holder.image.setImageDrawable(mailIcon);
		   }else{
			   holder.image.setImageDrawable(wwwIcon);
		   }
		   holder.title.setText(s.getShortStr());
		   // Reset on every bind because recycled cells may come from other lists sharing this
		   // layout state.
		   holder.subTitle.setVisibility(View.GONE);
		   holder.progress.setVisibility(View.GONE);
		   holder.divider.setVisibility(View.GONE);
		   
		   // Set this position
		   convertView.setId(position);
		   // The keyed tag is separate from the ViewHolder stored with setTag(Object), so both
		   // survive. The fragment's listener reads this keyed tag.
		   convertView.setTag(R.string.ok, s);
		   convertView.setOnClickListener(listener);
		   
		   return convertView;

	   }//EOF getView

	   @Override 
	   public int getCount(){
		   // The row count follows the exhibitor's contact array, so position always indexes into
		   // that array.
		   return eo.getContactArray().size();
	   }
   }//EOF ContactListAdapter

}
