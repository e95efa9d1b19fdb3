/*
 * Binds map rooms to list cells and groups them into sections for a fast-scroll index.
 * updateSectionList walks the list in order and starts a new section whenever the sort key differs
 * from the previous row's key. Each section's key goes into sections and its first row into
 * sectionPos. getView shows a header on rows that start a section, and the SectionIndexer methods
 * translate between sections and rows using those two arrays. The list should already be ordered
 * by the key, because equal keys that are not adjacent each open a new section; setData swaps the
 * list but keeps the old sections until updateSectionList runs again.
 */
package com.aldadex.general.mapView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.MapRoomObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MapSearchTableAdapter extends ArrayAdapter<MapRoomObject> implements SectionIndexer {
	
	private ArrayList<MapRoomObject> mapList;
	
	private LayoutInflater mInflater;
	private String [] sections;
	private HashMap<String, Integer> azIndexer;
	private HashMap<String, Integer> sectionIndexer;
	private Global appState;
	private int[] sectionPos;
	private Sort currentSort;
	private SettingsList sl;
	
	private View.OnClickListener mCellOnClick;

	public MapSearchTableAdapter (Context context, int resource, int textViewResoruceId, List<MapRoomObject> objects, Sort sort, ListType currentListType, View.OnClickListener mCellOnClick)
	{
		super(context, resource, textViewResoruceId, objects);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The list given to the superclass must be an ArrayList, or this cast throws a
		// ClassCastException; the same list object backs both this adapter and ArrayAdapter.
		mapList = (ArrayList<MapRoomObject>) objects;
		
		this.currentSort = sort;
		
		this.appState = (Global)context.getApplicationContext();
		this.sl = appState.getSL();
		
		this.mCellOnClick = mCellOnClick;
		
		updateSectionList(sort);
	}
	
	/**
	 * ROOM uses the full room string and ROOM_MAP_EXHIBITOR uses the first character of the
	 * exhibitor name, which fails on an empty name; every other sort yields "".
	 */
	private String getKeyBySort(Sort sort, MapRoomObject mo) {
		
		String key = "";
		
		switch (sort) {
		case ROOM:
			key = mo.getRoomFull();
			break;
		case ROOM_MAP_EXHIBITOR:
			key = mo.getExhibitorName().substring(0, 1);
			break;
		default: break;
		}
		return key;
	}
	
	public void updateSectionList(Sort sort) {
		
		azIndexer = new HashMap<String, Integer>();
		
		currentSort = sort;

		ArrayList<String> sectionList = new ArrayList<String>();
		ArrayList<Integer> sectionIndex = new ArrayList<Integer>();
		// Starting from "" means a row whose key is "" never opens a section, so sorts other than
		// the two handled produce no sections at all.
		String currentStartLetter = "";
		
		for (int i = 0; i < mapList.size(); i++) {
			
			String key = getKeyBySort(sort, mapList.get(i));
			
			if (!key.equals(currentStartLetter))
			{
				// With keys A, A, B the result is sections [A, B] and sectionPos [0, 2]; a key
				// that reappears later is overwritten in azIndexer with its later row.
				azIndexer.put(key, i);
				sectionList.add(key);
				sectionIndex.add(i);
			}
			currentStartLetter = key;
		}
		
		//Convert key sections to String
		sections = new String[sectionList.size()];
		for (int i = 0; i < sectionList.size(); i++) {
			sections[i] = sectionList.get(i);
		}
		
		//Convert section pos to int
		sectionPos = new int[sectionIndex.size()];
		for (int i = 0; i < sectionIndex.size(); i++) {
			sectionPos[i] = sectionIndex.get(i);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MapViewHolder holder;
		
		if(convertView == null) {

			convertView = mInflater.inflate(R.layout.program_cell, parent, false);
			
			holder = new MapViewHolder();
			
			holder.title = (TextView)convertView.findViewById(R.id.program_cell_title);
			holder.subTitle = (TextView)convertView.findViewById(R.id.program_cell_sub_title);
			holder.header = (TextView)convertView.findViewById(R.id.program_cell_header_text);
			holder.headerHolder = (RelativeLayout)convertView.findViewById(R.id.program_cell_header_holder);
			holder.star = (ImageView)convertView.findViewById(R.id.program_cell_star);
			holder.disclosure = (ImageView)convertView.findViewById(R.id.program_cell_disclosure_arrow);
			holder.colorLayout = (RelativeLayout)convertView.findViewById(R.id.program_cell_category_color);
			
			convertView.setTag(holder);
		}
		else {
			holder = (MapViewHolder)convertView.getTag();
		}
		
		MapRoomObject mo = mapList.get(position);
		
		holder.title.setText(mo.getExhibitorName());
		holder.title.setPadding (0, appState.getDip(10), 0, appState.getDip(20));
		
		// The room id is stored on the row so the shared mCellOnClick, which receives the clicked
		// row, can tell which room was chosen.
		convertView.setTag (R.string.info, mo.getId());
		
		
		// binarySearch finds a row only if it is a section start, and the check excludes index 0;
		// with starts [0, 2], row 2 gets the "B" header while rows 0 and 1 get none.
		int sectionPosition = Arrays.binarySearch(sectionPos, position);
		if (sectionPosition > 0) {
			holder.headerHolder.setVisibility(View.VISIBLE);
			if (currentSort == Sort.ROOM) {
				// Under ROOM sort, the header shows getRoom rather than the section key.
				holder.header.setText(" " + mo.getRoom());
			}
			else {
				holder.header.setText(" " + sections[sectionPosition]);
			}
		}
		else {
			holder.headerHolder.setVisibility(View.GONE);
		}
		// Colours and visibilities are set on every bind because recycled rows keep whatever the
		// previous row set.
		holder.headerHolder.setBackgroundColor(sl.colorTableHeaderBack);
		holder.header.setBackgroundColor(sl.colorTableHeaderBack);
		holder.header.setTextColor(sl.colorTableHeaderFront);
		
		holder.subTitle.setVisibility(View.GONE);
		holder.star.setVisibility(View.GONE);
		holder.colorLayout.setVisibility(View.GONE);

		convertView.setOnClickListener(mCellOnClick);
		
		return convertView;
	}

	@Override
	public int getCount() {

		return mapList.size();
	}

	@Override
	public int getPositionForSection(int section) {
		// A section index past the end maps to row 1.
		if (section >= sections.length) {
			return 1;
		}
		return sectionPos[section];
	}

	@Override
	public int getSectionForPosition(int pos) {

		// A position from a section start up to the next start returns that section, e.g. pos 1 with
		// starts [0,2,3] gives 0. Any other position returns the last index, or 0 when there are
		// no sections.
		for (int i = 0; i < sectionPos.length - 1; i++)
		{
			if (pos >= sectionPos[i] && pos < sectionPos[i+1])
				return i;
		}
		return Math.max(0, sectionPos.length - 1);
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
	
	public int[] getSectionPos() {
		return sectionPos;
	}


	public void setData(ArrayList<MapRoomObject> list) {
		
		mapList = list;
	}

	
	class MapViewHolder {
		TextView title;
		TextView subTitle;
		
		TextView header;
		RelativeLayout headerHolder;
		
		ImageView star;
		ImageView disclosure;
		RelativeLayout colorLayout;
	}
	
	public void authorViewOnClick(Object view) {
	}
	
	/**
	 * Decodes an image file on a worker thread, then hands the ImageView and drawable to
	 * onProgressUpdate, which runs on the UI thread. A failed decode publishes null, which clears
	 * the image.
	 */
	static class MyAsyncTask extends AsyncTask<Object, Object, Long> {

		@Override
		protected void onCancelled() {
		}
	
		@Override
		protected void onPreExecute() {
		}
	
		protected void onPostExecute() {
		}
	
		@Override
		protected void onProgressUpdate(Object... o) {
			ImageView iv = (ImageView)o[0];
			iv.setImageDrawable((Drawable) o[1]);
		}
	
		@Override
		public Long doInBackground(Object... o) {
	
			String imageLocation = (String)o[0];
			ImageView iv= (ImageView)o[1];
	
			Bitmap bi = BitmapFactory.decodeFile(imageLocation);
			
			if (bi != null) {
				BitmapDrawable bd = new BitmapDrawable(iv.getResources(), bi);
				this.publishProgress(iv, bd);
			}
			else {
				this.publishProgress(iv,null);
			}
			return 1L;
		}
	}
}
