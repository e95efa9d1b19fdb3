/*
 * Adapts a list of PdfObject items to list rows and groups them into sections for the fast-scroll
 * index. updateSectionList walks the list in its current order and opens a new section whenever
 * the key from getKeyBySort changes, recording each key and its first row in parallel arrays.
 * getView shows a header on each section's start row, and the SectionIndexer methods map between
 * sections and rows. Sections are contiguous only if the list is already ordered by that sort.
 */
package com.aldadex.general.TableView;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TableAdapter extends ArrayAdapter<PdfObject> implements SectionIndexer {

    private LayoutInflater mInflater;
    /**
     * Read by getView and getCount. setData replaces it but leaves the section arrays untouched.
     */
    private ArrayList<PdfObject> pdfList;
    private Global appState;
    private ListType listType;
    protected HashSet<Integer> filtersSelected;
	private Sort currentSort;
	/**
	 * Maps each section key to its first row. If a key comes back later in an unsorted list, the
	 * later row overwrites the earlier one.
	 */
	private HashMap<String, Integer> azIndexer;
	/**
	 * Parallel with sectionPos: sections[i] is a key and sectionPos[i] the row where it starts.
	 * Positions therefore ascend, which the binary search in getView relies on.
	 */
	private String[] sections;
	private int[] sectionPos;
	private HashMap<String, Integer> sectionIndexer;
	private HashMap<String, Integer> attenders;


    public TableAdapter(Context context, int resource, int textViewResourceId, List<PdfObject> objects, Sort currentSort, ListType listType) {
		super(context, resource, textViewResourceId, objects);
        this.listType = listType;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast needs the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        pdfList = (ArrayList<PdfObject>) objects;
        this.currentSort = currentSort;
        appState = (Global)context.getApplicationContext();
        attenders = appState. getUnconferenceMap(appState.getProjectName());

        // Builds the section arrays before the first getView or index lookup reads them.
        updateSectionList(currentSort);
	}

	/**
	 * Returns the text that decides an object's section. An empty key comes back for empty guarded
	 * text and for any sort value without a case.
	 */
	private String getKeyBySort(Sort currentSort, PdfObject object) {
		String key = "";
		switch (currentSort) {
			case ROOM:
				key = object.getRoomShort();
				break;
			case AUTHOR_TYPE:
				key = object.getTypeShort();
				break;
			case TIME:
				// The key is the text before the "-", e.g. "09:00-10:30" gives "09:00". A time
				// without one, such as an empty time, is its own key.
				key = object.getTime().contains("-") ? object.getTime().substring(0, object.getTime().indexOf("-")) : object.getTime();
				break;
			case AUTHOR_SCHEME:
				if (object.getPeopleToShowInCellLastFirst().length() > 0)
					key = object.getPeopleToShowInCellLastFirst().substring(0,1);
				break;
			case AUTHOR:
				if (object.getAuthorLastFirst().length()>0)
				key = object.getAuthorLastFirst().substring(0,1).toUpperCase();
				break;
			case TITLE:
				key = object.getTitle().substring(0,1);
				try {
					// Only a one-character string that parses as an int, a digit, reaches the next
					// line. Titles starting with "1" or "9" therefore share section "#".
					Integer.parseInt(key);
					key = "#";
				} catch (NumberFormatException e) {
					// not a digit, keep the first character as key
				}
				break;
        	case TYPE:
        		key = object.getTypeShort();
        		break;
			case CATEGORY:
				key = object.getCategoriesShortText();
				break;
			case INSTITUTION:
				if (object.getInstitution().length() > 0)
					key = object.getInstitution().substring(0,1);
				break;
		}
		return key;
	}
	/**
	 * Example: keys A, A, B, C, C give sections [A, B, C] and sectionPos [0, 2, 3]. An unsorted
	 * run A, B, A gives three sections, with A twice.
	 */
	public void updateSectionList(Sort currentSort) {
		azIndexer = new HashMap<String, Integer>();
		this.currentSort = currentSort;
		ArrayList<String> tempSections = new ArrayList<String>();
        ArrayList<Integer> tempSectionPos = new ArrayList<Integer>();
        // Starting from an empty lastKey means leading items with an empty key open no section.
        // Keys "", "", A give sections [A] and sectionPos [2].
        String lastKey = "";
        for (int x=0; x<pdfList.size(); x++) {
	        PdfObject o = pdfList.get(x);
	        String key = getKeyBySort(currentSort, o);
	        if (!key.equals(lastKey)) {
	        	azIndexer.put(key, x);
	        	tempSections.add(key);
				tempSectionPos.add(x);
				lastKey = key;
	        }
        }
        /*
         * convert the arraylist to array for section indexer
         */
        sections = new String[tempSections.size()];
        for(int x=0; x < tempSections.size(); x++) {
        	sections[x] = tempSections.get(x);
        }
       
        sectionPos = new int[tempSectionPos.size()];
        for (int i=0; i<tempSectionPos.size(); i++) {
        	sectionPos[i] = tempSectionPos.get(i);
        }
	}
	
	

	// =====================================================================================================================
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Global appState = ((Global) getContext().getApplicationContext());
        if (listType == null) listType = appState.getSearchType();

        // Only these four list types get a row. For any other, convertView is returned as passed
        // in, possibly null.
        if (listType==ListType.ABSTRACTS ||listType==ListType.ABSTRACTS_FAVORITES
				||listType==ListType.SCHEDULE||listType==ListType.SCHEDULE_FAVORITES) {

        	AbstractsViewHolder holder;

        	// Rows are recycled: a new view is inflated with its child views cached in a holder
        	// tag, and a reused view returns its holder. A reused row keeps the previous item's
        	// state, so each visibility and text below is set in both branches.
        	if (convertView == null) {
        		convertView = mInflater.inflate(R.layout.custom_row_view, parent, false);

        		holder = new AbstractsViewHolder();
        		holder.title = (TextView) convertView.findViewById(R.id.title);
        		holder.author = (TextView) convertView.findViewById(R.id.author_old);
        		holder.time = (TextView) convertView.findViewById(R.id.time);
        		holder.category = (TextView) convertView.findViewById(R.id.category);
        		holder.room = (TextView) convertView.findViewById(R.id.room);
        		holder.type = (TextView) convertView.findViewById(R.id.type);
        		holder.cellHeader = (TextView) convertView.findViewById(R.id.cell_header);
				holder.seeMapButton = (Button) convertView.findViewById(R.id.cell_see_map_button);
				holder.badge = (Button) convertView.findViewById(R.id.cell_badge);
				holder.starButton = (Button) convertView.findViewById(R.id.abstract_cell_star_button);
				holder.starText = (TextView) convertView.findViewById(R.id.abstract_cell_star_text);

				holder.starLayout = (RelativeLayout) convertView.findViewById(R.id.abstract_cell_star_layout);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.moderator_layout);
				holder.colorBar = (LinearLayout) convertView.findViewById(R.id.cell_left_bar_layout);
				holder.categoryAndRoom = (LinearLayout) convertView.findViewById(R.id.categoryAndRoomLinearLayout);

                holder.disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);
                int color_arrow = convertView.getResources().getColor(R.color.disclosure);
                // Multiplies each colour channel by 0 and adds the disclosure colour, so the
                // arrow's pixels take that colour while keeping their alpha.
                LightingColorFilter cf_arrow = new LightingColorFilter(0, color_arrow);
				holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator,
                        30, 30));
                holder.disclosure.getDrawable().setColorFilter(cf_arrow);
                
				holder.starButton.setPadding(2, 10, 2, 2); // top
				holder.starText.setPadding(2, 10, 2, 2); // top


                convertView.setTag(holder);
        	} else {
        		holder = (AbstractsViewHolder) convertView.getTag();
        	}


        	PdfObject object = pdfList.get(position);


        	holder.title.setText(object.getTitle());


        	holder.author.setText(object.getPeopleToShowInCell());
        	holder.colorBar.setVisibility(View.GONE);

            // Checks the text as set, so an empty people string hides both the author line and the
            // moderator layout.
            if (holder.author.getText().length() == 0) {
            	holder.author.setVisibility(View.GONE);
            	holder.ll.setVisibility(View.GONE);
            } else {

				holder.author.setVisibility(View.VISIBLE);
            	holder.ll.setVisibility(View.VISIBLE);
            }

			if (object.getType().equals("BLOCK")) {
				holder.starButton.setVisibility(View.GONE);
				holder.starText.setVisibility(View.GONE);
				holder.starLayout.setVisibility(View.GONE);
			} else {
				holder.starButton.setVisibility(View.VISIBLE);
				holder.starText.setVisibility(View.VISIBLE);
				holder.starLayout.setVisibility(View.VISIBLE);
			}

            holder.disclosure.setVisibility(View.VISIBLE);
        	
        	
        	holder.time.setText(object.getDayAndTime(getContext()));

        	holder.room.setText(object.getRoomName()+" ");

            holder.seeMapButton.setTag(position);
            holder.starButton.setTag(position);
			holder.starText.setTag(position);
			holder.starLayout.setTag(position);


            // With category colours on and highlight mode off, the text comes from the variant
            // that is given the selected categories. Otherwise the plain long text is shown.
            if (appState.getSL(appState.getProjectName()).isUseCategoryColors()) {

                if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {

                    holder.category.setText(object.getCategoriesLongText());
                } else {

                    holder.category.setText(object.getCategoriesLongTextWithSelected(appState.getSelectedCategoriesLong()));
                }

			} else {

                holder.category.setText(object.getCategoriesLongText());
            }	

            if (holder.category.getText().length() == 0) {
            	holder.category.setVisibility(View.GONE);
            } else {
            	
            	holder.category.setVisibility(View.VISIBLE);
            }

	
            // A room name of "#" hides the room label. The category-and-room container is hidden
            // only when there are also no categories.
            if (object.getRoomName().equals("#")) {
            	holder.room.setVisibility(View.GONE);
            	
            } else holder.room.setVisibility(View.VISIBLE);

            if(object.getCategories().size()==0&&object.getRoomName().equals("#")){
				holder.categoryAndRoom.setVisibility(View.GONE);
			}else{
				holder.categoryAndRoom.setVisibility(View.VISIBLE);
			}


        	
        	// set correct image to favorite button
				if (appState.pdfIsInFavorites(object)){
					holder.starButton.setBackgroundDrawable(appState.getStarSelected());
					holder.starButton.setTag(R.string.selected, 1);
					holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterSelected));
				} else {
					holder.starButton.setBackgroundDrawable(appState.getStar());
					holder.starButton.setTag(R.string.selected, 0);
					holder.starText.setTextColor(appState.getResources().getColor(R.color.starCounterNormal));

				}


			
        	// show seemap button if its placed in a room with a map


                if (appState.getMapRoomIds().contains(object.getRoomId()))  {
					holder.seeMapButton.setVisibility(View.VISIBLE);
				} else {
					holder.seeMapButton.setVisibility(View.GONE);
				}


			// The badge shows only when the updated-notification setting is on and this object's
			// id is in the updated scheme ids.
			if (appState.getSL(appState.getProjectName()).isUseUpdatedNotification()) {
				if (appState.getUpdatedSchemeIDs().contains(object.getId())) {
					holder.badge.setVisibility(View.VISIBLE);
				} else {
					holder.badge.setVisibility(View.GONE);
				}
			} else {
				holder.badge.setVisibility(View.GONE);
			}


        	convertView.setId(position);
        	
        	
			
        		    
				// set / get header
				int pos = Arrays.binarySearch(sectionPos, position);
				
				if (position > 0 && pos >= 0) {
					holder.cellHeader.setVisibility(View.VISIBLE);

						// Header text for these sorts comes from the object's longer fields rather
						// than the short key. A TIME without "-" falls through to sections[pos],
						// which is then the whole time.
						if (currentSort == Sort.TIME && object.getTime().contains("-")) {
							holder.cellHeader.setText(" "+object.getTime().substring(0,object.getTime().indexOf("-")));
						} else if (currentSort == Sort.CATEGORY) {
							holder.cellHeader.setText(" "+object.getCategoriesLongText());
						} else if (currentSort == Sort.TYPE){
							holder.cellHeader.setText(" " + object.getAbstractType());
						} else if( currentSort == Sort.ROOM){
							holder.cellHeader.setText(" " + object.getRoomName().replace(":", ""));
						} else {
							holder.cellHeader.setText(" "+sections[pos]);
						}
				} else {
					holder.cellHeader.setVisibility(View.GONE);
				}
        		
			// The counter shows only for objects that use counts and have an entry. Otherwise it
			// is cleared, so a recycled row shows no old count.
			if (object.getUseCount()) {
				if (attenders.get(""+object.getId()) != null) {
					holder.starText.setText("" + attenders.get("" + object.getId()));
				} else {
					holder.starText.setText("");
				}
			} else {
				holder.starText.setText("");
			}

        } 
		// add code here for other layouts

        return convertView;
    }

	@Override
	public int getCount() {
		// Counts pdfList, which setData can replace; ArrayAdapter's getItem still reads the list
		// given to the constructor.
		return pdfList.size();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// An index past the last section returns row 1; for example, with three sections, index 3
		// gives 1.
		if (sectionIndex >= sections.length) {
			return 1;
		}
		int position = sectionPos[sectionIndex];
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// falls back to the last section when no range matches
		int section = 0;
		// Finds the range [sectionPos[s], sectionPos[s+1]) that holds position. With sectionPos
		// [0, 2, 3], position 1 gives 0, position 2 gives 1, and position 9 ends the loop at 2.
		// With zero or one sections it returns 0.
		while (section < sectionPos.length - 1) {
			if (position >= sectionPos[section] && position < sectionPos[section + 1]) {
				break;
			}
			section++;
		}
		
		return (section);
	}

	@Override
	public Object[] getSections() {
	 return sections;
	}

	public int[] getSectionPos() {
		return sectionPos;
	}

    public void authorViewOnClick(Object i) {
    }

	
	// ===========================
       
	static class AuhtorsViewHolder {
		TextView cellHeader;
    	TextView author;
    	TextView category;
    	TextView institution;
        ImageView disclosure;
        Button starButton;
    }

	static class ExhibitorsViewHolder {
		Button seeMapButton;
		ImageView exhibitorLogo;
		ImageView disclosure;
		TextView title;
		TextView category;
		TextView room;
		TextView cellHeader;
		Button badge;
		Button starButton;
	}

    static class AbstractsViewHolder {
        TextView title;
        TextView time;
        TextView author;
        TextView category;
        TextView room;
        TextView type;
        TextView cellHeader;
        Button badge;
        Button seeMapButton;
        Button authorViewButton;
	    ImageView disclosure;
		Button starButton;
	    TextView starText;
		RelativeLayout starLayout;
		LinearLayout categoryAndRoom;

		LinearLayout ll;
		LinearLayout colorBar;
    }

	public void setSelectedCategories(HashSet<Integer> filtersSelected) {
        this.filtersSelected = filtersSelected;
    }

    /**
     * Call updateSectionList after this; otherwise the headers and the index still describe the
     * old list.
     */
    public void setData(ArrayList<PdfObject> pdfList) {
        this.pdfList = pdfList;
    }
    

}
