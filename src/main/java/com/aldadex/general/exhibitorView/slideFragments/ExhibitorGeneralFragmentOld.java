/*
 * Builds one slide of an exhibitor's detail screen from the ExhibitorObject passed in the host
 * intent's "eo" extra: two collapsible lists, the logos, the title and an HTML description.
 * ChoiceListAdapter gives each option row its option code as the view id, and the fragment's
 * option listener switches on that id to toggle the favorite, jump to the note page, share or open
 * the map. ContactListAdapter makes one row per contact entry and tags it with its LongShortCombo;
 * the contact listener reads that tag and passes the long string to sendMail, makeCall or
 * openBrowser. Each of those three first clears the host ExhibitorSlideView's shouldShowSplash
 * before starting an outside activity. The host activity must be an ExhibitorSlideView and the
 * application context a Global, since both are cast without checks.
 */
package com.aldadex.general.exhibitorView.slideFragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.relativeLayout.AnimatingRelativeLayout;

import java.util.ArrayList;

public class ExhibitorGeneralFragmentOld extends Fragment {

	public static final String TAG = "ExhibitorGeneralFragmentOld";
	/**
	 * Set once in onCreateView and read by both listeners, the launch methods and their analytics
	 * labels.
	 */
	private ExhibitorObject eo;
	private Global appState;
	/**
	 * Kept as a field so the option listener can call notifyDataSetChanged after the favorite
	 * state changes.
	 */
	private ChoiceListAdapter adapter;
	private ImageView toggleArrowContact;
	private ImageView toggleArrow;
	private ContactListAdapter contactAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.slide_exhibitor_general, container, false);
		Bundle b = getActivity().getIntent().getExtras();
		// The launching intent must carry the exhibitor under the key "eo"; every later step
		// dereferences it.
		eo = (ExhibitorObject) b.get("eo");
		appState = ((Global) getActivity().getApplicationContext());
		// Needed for onOptionsItemSelected to receive the home button.
		setHasOptionsMenu(true);

		View.OnClickListener optionListener = new View.OnClickListener() {

			public void onClick(View v) {
				// ChoiceListAdapter.getView sets each row's id to its option code, so the click is
				// routed by view id; HEADER and ASK_MODERATOR fall to default and do nothing.
				switch (v.getId()) {
					case ChoiceListAdapter.ADD_TO_EVENT:
						appState.addOrDeleteExhibitorToExhibitorFavorites(eo);
						// Redraws the rows so the favorite row flips between the add and remove
						// label and star.
						adapter.notifyDataSetChanged();
						break;
					// Selecting the navigation item moves the host to the note slide instead of
					// starting a new activity.
					case ChoiceListAdapter.EDIT_NOTE:
						// 101 is the page id of the note page
						((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(((ExhibitorSlideView) getActivity()).getPages().indexOf(101));
						break;
					case ChoiceListAdapter.SHARE:
						LogHelper.debug(TAG, "Share");
						appState.share(eo.getTitle(), eo.getExtraInfo(), getActivity());
						break;
					case ChoiceListAdapter.SEE_MAP:
						LogHelper.debug(TAG, "See map");
						Intent i = new Intent(getActivity(), MapMain.class);
						// The room id is first resolved to a map room object and then to the
						// MapObject the map screen needs; the raw room id is passed as well.
						MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(eo.getRoomId(), appState.getProjectName()), appState.getProjectName());
						i.putExtra("map_object", mo);
						i.putExtra("room", eo.getRoomId());
						LogHelper.debug(TAG, "seeMapOnClick() - Schedule. MO: " + mo + ", roomId: " + eo.getRoomId());
						startActivity(i);
						break;
					default:
						break;
				}
			}
		};

		View.OnClickListener contactListener = new View.OnClickListener() {

			public void onClick(View v) {
				// The key is a resource id only because keyed view tags require one;
				// ContactListAdapter.getView stores the entry under the same key.
				LongShortCombo lsc = (LongShortCombo) v.getTag(R.string.ok);
				String url = lsc.getLongStr();
				if (url.contains("@")) {
					sendMail(url);
				} else if (url.contains("tel:")) {
					makeCall(url);
				} else {
					openBrowser(url);
				}
			}
		};

		final ListView choiceList = (ListView) v.findViewById(R.id.slide_exhibitor_general_options_list);
		// With "fromMap" true the adapter leaves out the SEE_MAP row, so the map is not reopened
		// from itself.
		adapter = new ChoiceListAdapter(getActivity(), R.layout.slide_option_cell, eo, optionListener, getActivity().getIntent().getBooleanExtra("fromMap", false));
		choiceList.setAdapter(adapter);
		// Runs after setAdapter so the adapter already has rows to size the list from.
		Utility.setListViewHeightBasedOnChildren(choiceList);

		final AnimatingRelativeLayout choiceListHolder = (AnimatingRelativeLayout) v.findViewById(R.id.slide_exhibitor_general_options_list_holder);
		// Both sections start expanded, so the arrow starts as arrow_open; the top-bar listener
		// keeps arrow and visibility in step.
		choiceListHolder.show();
		toggleArrow = (ImageView) v.findViewById(R.id.slide_exhibitor_general_options_arrow);
		toggleArrow.setImageResource(R.drawable.arrow_open);

		LinearLayout topBar = (LinearLayout) v.findViewById(R.id.slide_exhibitor_general_options_layout);
		topBar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (choiceListHolder.isVisible()) {
					choiceListHolder.hide();
					toggleArrow.setImageResource(R.drawable.arrow);
				} else {
					choiceListHolder.show();
					toggleArrow.setImageResource(R.drawable.arrow_open);
				}
			}
		});

		final ListView contactList = (ListView) v.findViewById(R.id.slide_exhibitor_general_contact_list);
		contactAdapter = new ContactListAdapter(getActivity(), R.layout.slide_option_cell, eo, contactListener);
		contactList.setAdapter(contactAdapter);
		Utility.setListViewHeightBasedOnChildren(contactList);

		final AnimatingRelativeLayout contactListHolder = (AnimatingRelativeLayout) v.findViewById(R.id.slide_exhibitor_general_contact_list_holder);
		contactListHolder.show();
		toggleArrowContact = (ImageView) v.findViewById(R.id.slide_exhibitor_general_contact_arrow);
		toggleArrowContact.setImageResource(R.drawable.arrow_open);

		LinearLayout topBarContact = (LinearLayout) v.findViewById(R.id.slide_exhibitor_general_contact_layout);
		topBarContact.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (contactListHolder.isVisible()) {
					contactListHolder.hide();
					toggleArrowContact.setImageResource(R.drawable.arrow);
				} else {
					contactListHolder.show();
					toggleArrowContact.setImageResource(R.drawable.arrow_open);
				}
			}
		});

		// With no contacts the whole contact section, header included, is hidden; its adapter then
		// reports zero rows.
		if (eo.getContactArray().size() == 0) {
			v.findViewById(R.id.slide_exhibitor_general_contact_list_holder_all).setVisibility(View.GONE);
		}

		ImageView logo = (ImageView) v.findViewById(R.id.slide_exhibitor_general_logo);
		ImageView miniLogo = (ImageView) v.findViewById(R.id.slide_exhibitor_general_logo_mini);
		Bitmap logoBitmap = appState.getBitmapFromStringWithoutDefault(eo.getLogo(), appState.getProjectName());
		Bitmap miniLogoBitmap = appState.getBitmapFromStringWithoutDefault(eo.getMiniLogo(), appState.getProjectName());
		// A null bitmap hides the view instead of showing a placeholder; each logo is handled on
		// its own.
		if (logoBitmap != null) {
			logo.setVisibility(View.VISIBLE);
			// The two numbers are fractions of the screen size; the mini logo below gets half the
			// first fraction and 0.15 for the second.
			logo.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(logoBitmap, .8f, 0.35f));
		} else {
			logo.setVisibility(View.GONE);
		}
		if (miniLogoBitmap != null) {
			miniLogo.setVisibility(View.VISIBLE);
			miniLogo.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(miniLogoBitmap, .4f, 0.15f));
		} else {
			miniLogo.setVisibility(View.GONE);
		}
		TextView exhibitorTitle = (TextView) v.findViewById(R.id.slide_exhibitor_general_exhibitor_text);

		// strip soft hyphens
		String title = eo.getTitle().replace("\u00ad", "");

		// Only one leading space is removed: " Foo" becomes "Foo", while "  Foo" becomes " Foo".
		if (title.startsWith(" ")) {
			title = title.substring(1);
		}

		exhibitorTitle.setText(title);
		final WebView exhibitorExtra = (WebView) v.findViewById(R.id.slide_exhibitor_general_web_view);
		LogHelper.debug(TAG, "Einfo:" + eo.getExtraInfo().replace("\n", "<br/>"));
		// The text is loaded as HTML, where plain newlines collapse, so each one is turned into
		// <br/>; empty text hides the WebView.
		if (eo.getExtraInfo().length() > 0) {
			exhibitorExtra.loadDataWithBaseURL(null, eo.getExtraInfo().replace("\n", "<br/>"), "text/html", "utf-8", "about:blank");
		} else {
			exhibitorExtra.setVisibility(View.GONE);
		}

		return v;
	}

	public void sendMail(String mail) {

		final ExhibitorSlideView es = (ExhibitorSlideView) getActivity();
		es.shouldShowSplash = false;

		// fromParts builds a mailto URI with the address encoded, and ACTION_SENDTO with that
		// scheme limits handlers to mail apps.
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mail, null));
		i.putExtra(Intent.EXTRA_SUBJECT, eo.getTitle());
		// The body begins with blank lines so the user types above the closing signature line.
		i.putExtra(Intent.EXTRA_TEXT, "\n\n\nSkickat via ExampleCo's kongressapplikation");

		// The mail and call launches catch a missing handler. The toast tells the user no mail client
		// is installed.
		try {
			startActivity(Intent.createChooser(i, "Skicka mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(es, "Det finns ingen email-klient installerad.", Toast.LENGTH_SHORT).show();
		}

		// Logged even when no mail client was found; the label joins title and address, such as
		// "Foo_a@b".
		appState.addEvent(Global.GAClickName.EXHIBITOR, "sendMail", eo.getTitle() + "_" + mail);
	}

	public void makeCall(String number) {

		ExhibitorSlideView es = (ExhibitorSlideView) getActivity();
		es.shouldShowSplash = false;
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call; the
		// string already holds the "tel:" scheme, so parse keeps it as a tel URI.
		Intent i = new Intent(Intent.ACTION_DIAL);
		i.setData(Uri.parse(number));
		try {
			startActivity(i);
		} catch (ActivityNotFoundException ex) {
			LogHelper.debug(TAG, "makeCall() - no dialer found for " + number);
		}
	}

	public void openBrowser(String url) {

		ExhibitorSlideView es = (ExhibitorSlideView) getActivity();
		es.shouldShowSplash = false;

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url.startsWith("http") ? url : "http://" + url));
		startActivity(i);
		appState.addEvent(Global.GAClickName.EXHIBITOR, "openBrowser", eo.getTitle() + "_" + url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The action bar's up button closes the whole host activity, not just this slide, and
			// the true return consumes the event.
			case android.R.id.home:

				getActivity().finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The ArrayAdapter's own item list is never filled; rows come from ids, and each option code
	 * serves as both the row's kind and its view id.
	 */
	public static class ChoiceListAdapter extends ArrayAdapter<String> {
		public static final int HEADER = 0;
		public static final int ADD_TO_EVENT = 1;
		public static final int EDIT_NOTE = 2;
		public static final int SEE_MAP = 3;
		public static final int ASK_MODERATOR = 4;
		public static final int SHARE = 5;
		private ExhibitorObject eo;
		private Global appState;
		private LayoutInflater mInflater;
		private Drawable mapIcon;
		private Drawable noteIcon;
		private Drawable noteIconSelected;
		private Drawable moderatorIcon;
		private Drawable shareIcon;
		private View.OnClickListener listener;
		private ArrayList<Integer> ids;

		static class ViewHolder {
			TextView title;
			TextView subTitle;
			ImageView image;
			ProgressBar progress;
		}

		public ChoiceListAdapter(Context context, int textViewResourceId, ExhibitorObject eo, View.OnClickListener listener, boolean isFromMap) {

			super(context, textViewResourceId);
			this.eo = eo;
			this.listener = listener;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			appState = ((Global) context.getApplicationContext());
			// Rows are always ADD_TO_EVENT then EDIT_NOTE, plus SEE_MAP as a third row only when
			// the exhibitor's room is on a map and the screen was not opened from the map.
			ids = new ArrayList<Integer>();
			ids.add(ADD_TO_EVENT);
			ids.add(EDIT_NOTE);

			if (appState.getMapRoomIds().contains(eo.getRoomId()) && !isFromMap) {
				ids.add(SEE_MAP);
			}

			LogHelper.debug(TAG, "RoomId: " + eo.getRoomId() + ", contains: " + appState.getMapRoomIds().contains(eo.getRoomId()));

			int color = context.getResources().getColor(R.color.starNormal);
			// newDrawable().mutate() gives a separate copy, so the color filter does not tint
			// other users of the same resource; the two note icons differ only in color.
			noteIcon = context.getResources().getDrawable(R.drawable.note_icon).getConstantState().newDrawable().mutate();
			noteIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			int colorSelected = context.getResources().getColor(R.color.starSelected);
			noteIconSelected = context.getResources().getDrawable(R.drawable.note_icon).getConstantState().newDrawable().mutate();
			noteIconSelected.setColorFilter(colorSelected, PorterDuff.Mode.SRC_ATOP);
			color = context.getResources().getColor(R.color.starNormal);
			mapIcon = context.getResources().getDrawable(R.drawable.map_icon).getConstantState().newDrawable().mutate();
			mapIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			moderatorIcon = context.getResources().getDrawable(R.drawable.author_icon).getConstantState().newDrawable();
			moderatorIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			shareIcon = context.getResources().getDrawable(R.drawable.share_icon).getConstantState().newDrawable();
			shareIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A new cell is inflated only when nothing is recycled; its child lookups are cached
			// in a ViewHolder kept as the view's tag.
			if (v == null) {
				v = mInflater.inflate(R.layout.slide_option_cell, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(R.id.slide_option_cell_title);
				holder.subTitle = (TextView) v.findViewById(R.id.slide_option_cell_sub_title);
				holder.image = (ImageView) v.findViewById(R.id.slide_option_cell_image);
				holder.progress = (ProgressBar) v.findViewById(R.id.progressBar);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			String title = "";

			// Position maps to an option code through ids; the code picks label and icon.
			int id = ids.get(position);
			switch (id) {

				case ADD_TO_EVENT:
					if (appState.exhibitorIsInFavorites(eo)) {
						title = appState.getString(R.string.remove_from_my_Event);
						// A fresh drawable per bind keeps rows from sharing one star instance.
						holder.image.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
					} else {
						holder.image.setImageDrawable(appState.getStar().getConstantState().newDrawable());
						title = appState.getString(R.string.add_to_my_event);
					}
					break;
				case EDIT_NOTE:
					title = appState.getString(R.string.note_edit);
					Note note = appState.getNoteFromNoteListWithExhibitor(eo);
					LogHelper.debug(TAG, "Note: " + note + ", note!=null: " + (note!=null));
					// An existing note for this exhibitor shows the highlighted icon.
					if (note != null) {
						holder.image.setImageDrawable(noteIconSelected);
					} else {
						holder.image.setImageDrawable(noteIcon);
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
				default:
					break;

			}

			holder.title.setText(title);
			// The shared cell layout has a subtitle and a progress bar that these rows never use,
			// so both are hidden on every bind.
			holder.subTitle.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);

			// Set on every bind because a recycled view may have held another option; the
			// fragment's listener routes by this id.
			v.setId(ids.get(position));
			v.setOnClickListener(listener);

			return v;
		}

		@Override
		public int getCount() {
			// The row count follows ids, so it is two or three rows.
			return ids.size();
		}
	}

	/**
	 * One row per entry in the exhibitor's contact array, with an icon chosen from the entry's
	 * long string.
	 */
	public static class ContactListAdapter extends ArrayAdapter<String> {
		public static final int HEADER = 0;
		public static final int ADD_TO_EVENT = 1;
		public static final int EDIT_NOTE = 2;
		public static final int SEE_MAP = 3;
		public static final int ASK_MODERATOR = 4;
		public static final int SHARE = 5;
		private ExhibitorObject eo;
		private Global appState;
		private LayoutInflater mInflater;
		private View.OnClickListener listener;
		private Drawable mailIcon;
		private Drawable telIcon;
		private Drawable wwwIcon;

		static class ViewHolder {
			TextView title;
			TextView subTitle;
			ImageView image;
			ProgressBar progress;
		}

		public ContactListAdapter(Context context, int textViewResourceId, ExhibitorObject eo, View.OnClickListener listener) {

			super(context, textViewResourceId);
			this.eo = eo;
			this.listener = listener;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			appState = ((Global) context.getApplicationContext());

			// These drawables are used as loaded, with no copy or color filter.
			wwwIcon = context.getResources().getDrawable(R.drawable.www_icon);
			mailIcon = context.getResources().getDrawable(R.drawable.email_icon);
			telIcon = context.getResources().getDrawable(R.drawable.phone_icon);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			if (v == null) {
				v = mInflater.inflate(R.layout.slide_option_cell, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(R.id.slide_option_cell_title);
				holder.subTitle = (TextView) v.findViewById(R.id.slide_option_cell_sub_title);
				holder.image = (ImageView) v.findViewById(R.id.slide_option_cell_image);
				holder.progress = (ProgressBar) v.findViewById(R.id.progressBar);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// Each entry is a LongShortCombo: the long string is the target used on click, the
			// short string is the shown label.
			LongShortCombo lsc = (LongShortCombo) eo.getContactArray().get(position);
			String url = lsc.getLongStr();

			// A "tel:" prefix shows the phone icon, any "@" the mail icon, and anything else the
			// web icon.
			if (url.startsWith("tel:")) {
				holder.image.setImageDrawable(telIcon);
			} else if (url.contains("@")) {
				holder.image.setImageDrawable(mailIcon);
			} else {
				holder.image.setImageDrawable(wwwIcon);
			}
			holder.title.setText(lsc.getShortStr());
			holder.subTitle.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);

			v.setId(position);
			// A keyed tag is stored apart from the unkeyed ViewHolder tag, so both live on the
			// same view.
			v.setTag(R.string.ok, lsc);
			v.setOnClickListener(listener);

			return v;
		}

		@Override
		public int getCount() {
			// Read from the contact array on every call, so an empty array gives an empty list.
			return eo.getContactArray().size();
		}
	}

}
