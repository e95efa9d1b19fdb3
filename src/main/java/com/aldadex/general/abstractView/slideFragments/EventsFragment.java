/*
 * Lists the inner events passed in the fragment arguments, sorted by time, and lets the user open
 * an event, toggle a favourite, open its room on a map, or email the parent event's contact.
 * onCreateView reads the "pdf" and "inner_events" arguments and loads favourite state on the
 * shared Global application object. It then calls sortList, which builds the adapter and its two
 * row click listeners. favoritesOnClick and seeMapOnClick find their entry through an Integer tag
 * on the clicked view, so that tag must be a position in the sorted pdfList.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapterAuthorInner;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class EventsFragment extends Fragment implements Serializable {
	public static final String TAG = "EventsFragment";
	/**
	 * The parent event; emailOnClick takes its address and subject from it.
	 */
	private PdfObject pdf;
	private Global appState;
	private RelativeLayout eventsHolder;
	private ListView listView;
	/**
	 * Set only when "inner_events" is present and non-null, yet sortList sorts it with no null
	 * check, so callers must supply it.
	 */
	private ArrayList<PdfObject> pdfList;
	private TableAdapterAuthorInner adapter;

	public static final String IN_GENERAL_TAB = "in_general_tab";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// indicate we have a menu
		setHasOptionsMenu(true);

		LogHelper.debug("EventsFragment", "EventsFragment - onCreate()");

		// inflate the layout for this fragment
		View view = inflater.inflate(R.layout.slide_abstract_events, container, false);

		Helper.setBackgroundColorToView(view.findViewById(R.id.slide_abstract_events_holder));

		// The application object is expected to be Global; it holds the favourites, schedule, map
		// and unconference state used throughout.
		appState = (Global) getActivity().getApplicationContext();
		
		Bundle args = getArguments();
		pdf = (PdfObject) args.get("pdf");
		if (args.containsKey("inner_events")) {
			if (args.get("inner_events") != null)
				pdfList = (ArrayList<PdfObject>) args.get("inner_events");
		}

		// Runs before sortList creates the adapter, so rows are bound after this state has been
		// loaded.
		appState.loadFavoriteStarsAndDisclosure();

		eventsHolder = (RelativeLayout) view.findViewById(R.id.slide_abstract_events_holder);
		listView = (ListView) view.findViewById(R.id.slide_abstract_list);

		appState.getSchemeList(appState.getProjectName());

		// The listView argument goes unused, because sortList works on the listView field; pdfList
		// is sorted in place.
		sortList(listView);

		return view;
	}
	

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogHelper.debug(this.getClass().toString(), "onCreateOptionsMenu()");

        // Clearing first removes items added by the activity or other fragments, leaving only
        // menu_empty plus what ActionBarHelper adds.
        menu.clear();
        inflater.inflate(R.menu.menu_empty, menu);
        ActionBarHelper.setImageFilter(menu, getActivity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
	        // Up/home finishes the whole host activity instead of just leaving this fragment.
	        case android.R.id.home:
	            getActivity().finish();
	            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	

	
	
	
	protected void sortList(View view) {
		TimeComparator comparator = new TimeComparator();
		Collections.sort(pdfList, comparator);

		LogHelper.debug(TAG, "Adapter: " + adapter);
		
        // The row carries its PdfObject as a tag under R.id.program_cell_title, so the listener
        // needs no position lookup.
        View.OnClickListener cl1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	LogHelper.debug(TAG, "Cell on click");

                PdfObject pdfObject = (PdfObject) v.getTag(R.id.program_cell_title);

		        // Clears the event's updated marker before opening its detail screen.
		        appState.removeUpdatedFromSchedule(pdfObject.getId());

                Intent i = new Intent(getActivity(), AbstractSlideView.class);
                i.putExtra("pdf", pdfObject);
                startActivity(i);

                appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdfObject.getTitle());
            }
        };
        
        // Toggles the favourite, then notifyDataSetChanged redraws the rows so the star matches
        // the new state.
        View.OnClickListener cl2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	LogHelper.debug(TAG, "Cell on click");
            	
                PdfObject pdfObject = (PdfObject) v.getTag(R.id.program_cell_title);

                appState.addOrDeletePdfToFavorites(pdfObject, appState.getProjectName());
                adapter.notifyDataSetChanged();
            }
        };

		// cl2 (favourite) is passed before cl1 (open), and the adapter decides which part of the
		// row each one handles.
		adapter = new TableAdapterAuthorInner(getActivity(), R.layout.custom_row_view, R.id.title, pdfList, cl2, cl1);
		listView.setAdapter(adapter);
	}
	
	/**
	 * The R.string.selected tag holds the star state as 0 or 1, and each call flips it. The star
	 * drawable, the text colour, the server upload and the local per-id count map are all updated
	 * to match.
	 */
	public void favoritesOnClick(View view) {
        // show the first-time favouriting dialog if needed
        appState.checkIfFirstTimeFavourising(getActivity(), appState.getProjectName());
        PdfObject po = pdfList.get((Integer)view.getTag());
        
        appState.addOrDeletePdfToFavorites(po, appState.getProjectName());

		int selected = (Integer) view.getTag(R.string.selected);
		TextView text = (TextView) ((RelativeLayout)view.getParent()).findViewById(R.id.abstract_cell_star_text);
		
		HashMap<String, Integer> map = appState.getUnconferenceMap(appState.getProjectName());
        // Example: id 42 unselected with map count 3 becomes selected with count 4, or count 1 if
        // absent. Deselecting only decrements an existing key and has no zero floor.
        if (selected == 0) {
        	view.setTag(R.string.selected, 1);
    		
        	view.setBackgroundDrawable(appState.getStarSelected());
        	text.setTextColor(getResources().getColor(R.color.starCounterSelected));

        	UploadUnconferenceThread uut = new UploadUnconferenceThread("" + po.getId(), appState, true);
    		uut.uploadUnconference();
    		if (map.containsKey("" + po.getId())) {
    			int count = map.get("" + po.getId());
    			map.put("" + po.getId(), count + 1);
    		} else map.put("" + po.getId(), 1);
        } else {
        	view.setTag(R.string.selected, 0);
        	
        	view.setBackgroundDrawable(appState.getStar());
        	text.setTextColor(getResources().getColor(R.color.starCounterNormal));
        	
        	UploadUnconferenceThread uut = new UploadUnconferenceThread("" + po.getId(), appState, false);
    		uut.uploadUnconference();

    		if (map.containsKey("" + po.getId())) {
    			int count = map.get("" + po.getId());
    			map.put("" + po.getId(), count - 1);
    		}
        }
        
        // A shown count that cannot be parsed is treated as 0. Selecting adds one, and deselecting
        // subtracts one but stops at 0, so "0" deselected stays "0".
        if (po.getUseCount()) {
			int val = 0;
			try {
				val = Integer.parseInt(text.getText().toString());
			} catch (Exception e) {

			}
			if (selected == 0) {
				val++;
			} else {
				if (val > 0){
					val--;
				}
			}
			text.setText("" + val);

			// Resetting and clearing before starting lets rapid taps restart the scale animation.
			Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
			a.reset();
			text.clearAnimation();
			text.startAnimation(a);
        }
	}
	
	public void seeMapOnClick(View view) {
		PdfObject po = pdfList.get((Integer) view.getTag());
		
	    Intent i = new Intent(getActivity(), MapMain.class);
		// Resolves the room id to a map room object and then to a MapObject; MapMain receives both
		// that object and the raw room id.
		MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(po.getRoomId(), appState.getProjectName()), appState.getProjectName());
	    i.putExtra("map_object", mo);
	    i.putExtra("room", po.getRoomId());
	    LogHelper.debug(TAG, "seeMapOnClick() - OralMain. MO: " + mo + ", roomId: " + po.getRoomId());
		
		startActivity(i);
	}
	
	public void cellOnClick(View view) {
		// Unlike the other handlers, this one uses the view's id, not its tag, as the pdfList
		// index.
		PdfObject po = pdfList.get(view.getId());
        appState.removeUpdatedFromSchedule(po.getId());
		
	    Intent i = new Intent(getActivity(), AbstractSlideView.class);
	    i.putExtra("pdf", po);
	    startActivity(i);
	}
	
	public void emailOnClick() {
		// The mailto URI targets the parent event's email, and the body is the project's default
		// text followed by the sent_through string.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", pdf.getEmail(), null));
	    intent.putExtra(Intent.EXTRA_SUBJECT, pdf.getTitle());
	    
	    String text = appState.getSL(appState.getProjectName()).getDefaultEmailText() + "\n\n" + getString(R.string.sent_through);
	    intent.putExtra(Intent.EXTRA_TEXT, text);

	    try {
	        startActivity(Intent.createChooser(intent, "Send mail..."));
	    } catch (ActivityNotFoundException ex) {
	        Toast.makeText(getActivity(), getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
	    }
	}

	@Override
	public void onResume() {
		// The adapter is null until onCreateView has run sortList, so the refresh is skipped
		// before then.
		if (adapter != null) adapter.notifyDataSetChanged();
		super.onResume();
	}
}
