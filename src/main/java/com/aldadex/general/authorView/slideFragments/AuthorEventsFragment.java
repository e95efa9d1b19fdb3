/*
 * Fills pdfList from the project's schedule by matching the argument person's id, sorts it with
 * TimeComparator in sortList, and binds it to a TableAdapterAuthorInner. Taps arrive by two paths.
 * The listeners made in sortList read the event stored on the view under R.id.program_cell_title.
 * The public methods called by the host instead index pdfList by the view's id or plain tag, so
 * those positions refer to the sorted list. pdfList must be filled before sortList runs, because
 * sortList creates the adapter. Both paths open events through openEvent and change favourites
 * through appState.
 */
package com.aldadex.general.authorView.slideFragments;

import android.content.Intent;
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
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The events page of the speaker detail (argument "no"): every schedule entry the person is
 * among the authors or moderators of, in time order. Tapping a row opens the event, the star
 * toggles it as a favourite. The host AuthorSlideView forwards the layout's click methods
 * cellOnClick, seeMapOnClick and favoritesOnClick here.
 */
public class AuthorEventsFragment extends Fragment {

	public static final String TAG = "AuthorEventsFragment";

	private NameObject no;
	private Global appState;
	private ListView listView;
	private ArrayList<PdfObject> pdfList;
	private TableAdapterAuthorInner adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.slide_abstract_events, container, false);
		Helper.setBackgroundColorToView(view.findViewById(R.id.slide_abstract_events_holder));

		appState = (Global) getActivity().getApplicationContext();
		no = (NameObject) getArguments().get("no");

		appState.loadFavoriteStarsAndDisclosure();

		listView = (ListView) view.findViewById(R.id.slide_abstract_list);

		pdfList = new ArrayList<PdfObject>();
		// Matching is by id, so an equal person in another object still counts. The break adds an
		// event only once even when the person appears in its name list several times.
		for (PdfObject pdf : appState.getSchemeList(appState.getProjectName())) {
			for (NameObject person : pdf.getNameObjects()) {
				if (person.getId() == no.getId()) {
					pdfList.add(pdf);
					break;
				}
			}
		}
		LogHelper.debug(TAG, "Events of " + no.getId() + ": " + pdfList.size());

		sortList();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items of other pages out of this page's empty menu.
		menu.clear();
		inflater.inflate(R.menu.menu_empty, menu);
		ActionBarHelper.setImageFilter(menu, getActivity());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up in the action bar closes the whole host activity, not just this page.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sorts in place and then builds a fresh adapter with both listeners, so row positions always
	 * follow the time order.
	 */
	private void sortList() {
		Collections.sort(pdfList, new TimeComparator());

		View.OnClickListener cellListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row carries its own PdfObject under this id, so this listener needs no
				// position.
				PdfObject pdfObject = (PdfObject) v.getTag(R.id.program_cell_title);
				openEvent(pdfObject);
			}
		};

		View.OnClickListener starListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PdfObject pdfObject = (PdfObject) v.getTag(R.id.program_cell_title);
				appState.addOrDeletePdfToFavorites(pdfObject, appState.getProjectName());
				// Redraws the rows so the changed favourite shows.
				adapter.notifyDataSetChanged();
			}
		};

		adapter = new TableAdapterAuthorInner(getActivity(), R.layout.custom_row_view, R.id.title, pdfList, starListener, cellListener);
		listView.setAdapter(adapter);
	}

	private void openEvent(PdfObject pdfObject) {
		appState.removeUpdatedFromSchedule(pdfObject.getId());

		Intent i = new Intent(getActivity(), AbstractSlideView.class);
		i.putExtra("pdf", pdfObject);
		startActivity(i);

		// Logged after the event screen is started, under PROGRAM, with the event title as the
		// label.
		appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdfObject.getTitle());
	}

	/**
	 * The view carries the row position as its plain tag and 0 or 1 under R.string.selected; its
	 * parent holds abstract_cell_star_text, the favourite counter.
	 */
	public void favoritesOnClick(View view) {
		appState.checkIfFirstTimeFavourising(getActivity(), appState.getProjectName());
		PdfObject po = pdfList.get((Integer) view.getTag());

		appState.addOrDeletePdfToFavorites(po, appState.getProjectName());

		// The star's state before this tap: 0 means the event becomes a favourite now, and 1 means
		// it is removed.
		int selected = (Integer) view.getTag(R.string.selected);
		TextView text = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.abstract_cell_star_text);

		// The count map from appState is changed in place, keyed by the event id as a string. On
		// select, a missing key starts at 1, and an existing one rises, for example "42" from 3 to
		// 4. On deselect, only keys already present are lowered, so a missing key stays absent.
		HashMap<String, Integer> map = appState.getUnconferenceMap(appState.getProjectName());
		if (selected == 0) {
			view.setTag(R.string.selected, 1);
			view.setBackgroundDrawable(appState.getStarSelected());
			text.setTextColor(getResources().getColor(R.color.starCounterSelected));

			// The boolean tells the upload whether the event was selected (true) or deselected
			// (false).
			new UploadUnconferenceThread("" + po.getId(), appState, true).uploadUnconference();
			if (map.containsKey("" + po.getId()))
				map.put("" + po.getId(), map.get("" + po.getId()) + 1);
			else
				map.put("" + po.getId(), 1);
		} else {
			view.setTag(R.string.selected, 0);
			view.setBackgroundDrawable(appState.getStar());
			text.setTextColor(getResources().getColor(R.color.starCounterNormal));

			new UploadUnconferenceThread("" + po.getId(), appState, false).uploadUnconference();
			if (map.containsKey("" + po.getId()))
				map.put("" + po.getId(), map.get("" + po.getId()) - 1);
		}

		// The shown count goes up on select and down on deselect, never below 0.
		if (po.getUseCount()) {
			// Stays 0 when the shown text is not a number, so an empty counter shows 1 after a
			// select.
			int val = 0;
			try {
				val = Integer.parseInt(text.getText().toString());
			} catch (Exception e) {
			}
			// For example, "5" becomes 6 on select, while "0" stays 0 on deselect.
			if (selected == 0)
				val++;
			else if (val > 0)
				val--;
			text.setText("" + val);

			Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
			// Resetting and clearing first restarts the scale animation even while an earlier one
			// is still running.
			a.reset();
			text.clearAnimation();
			text.startAnimation(a);
		}
	}

	public void seeMapOnClick(View view) {
		// The plain tag is the row position. The map object is found in two lookups from the room
		// id, and the room id is also passed on its own.
		PdfObject po = pdfList.get((Integer) view.getTag());

		Intent i = new Intent(getActivity(), MapMain.class);
		MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(po.getRoomId(), appState.getProjectName()), appState.getProjectName());
		i.putExtra("map_object", mo);
		i.putExtra("room", po.getRoomId());
		startActivity(i);
	}

	/**
	 * The view id is the row's position.
	 */
	public void cellOnClick(View view) {
		openEvent(pdfList.get(view.getId()));
	}

	@Override
	public void onResume() {
		// Favourites may have changed on the event's own screen.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		super.onResume();
	}
}
