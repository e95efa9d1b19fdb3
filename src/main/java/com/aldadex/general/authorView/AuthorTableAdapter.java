/*
 * Supplies rows or grid cells for a list of people (authors, attenders or scanned contacts),
 * grouped into lettered or hourly sections that a fast-scroll index can jump between. The
 * constructor can append flagged copies of favorites to the shared list, then builds the section
 * arrays with updateSectionList. getView reads those arrays to decide which rows show a header
 * bar. The SectionIndexer methods translate between section numbers and list positions using the
 * same arrays, so any change to the list or the sort has to be followed by updateSectionList,
 * which setData does.
 */
package com.aldadex.general.authorView;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.NameObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Adapterklasse zur Verwaltung von Namen
 */
public class AuthorTableAdapter extends ArrayAdapter<NameObject> implements
        SectionIndexer {
    private final String TAG = "AuthorTableAdapter";
    // Objekt um Layout zu infladen
    private LayoutInflater mInflater;
    /**
     * Application object cast to Global; it supplies the settings, favorites lists, star
     * drawables, dip conversion and the fallback list type used in getView.
     */
    private Global appState;

    private SettingsList sl;
    // Liste der Autoren
    private ArrayList<NameObject> nameList;
    /**
     * Maps each section key to the index where that key's section starts; if a key appears in two
     * separate runs, the later start index replaces the earlier one.
     */
    private HashMap<String, Integer> azIndexer;
    /**
     * Section labels in list order; parallel to sectionPos, so sections[k] is the label of the run
     * starting at sectionPos[k].
     */
    private String[] sections;
    /**
     * Start index of each section, strictly ascending because updateSectionList appends indices in
     * increasing order; getView relies on this for Arrays.binarySearch.
     */
    private int[] sectionPos;
    private AuthorSort currentSort;
    private ListType listType;
    private HashMap<String, Integer> attenders;
    /**
     * Identifies which attender favorites list is read in the constructor and checked when drawing
     * attender stars.
     */
    private String filename;
    /**
     * Column count; one or less selects row layouts, more selects the waterfall cell layouts.
     */
    private int colCount;
    /**
     * Hour precision only, so every scan in the same hour gets the same SCAN_TIME key.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
    private SimpleDateFormat sdfWithMinutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private boolean useOnlyList;
    /**
     * Konstruktor initialisiert diverse Objekte
     *
     * @param context:
     *            Aktuelle Activity
     * @param resourceId:
     *            Layout-Element indem sich unsere Elemente befinden
     * @param textViewResourceId:
     *            Label-Element innerhalb des Layout-Elements
     * @param objects:
     *            Liste der anzuzeigenden Werte
     */
    public AuthorTableAdapter(Context context, int resourceId,
                              int textViewResourceId, List<NameObject> objects, AuthorSort currentSort, ListType type, String filename, int colCount, boolean useOnlyList) {
        // The same list object is handed to the superclass and kept in nameList, so anything
        // appended below is also in ArrayAdapter's data.
        super(context, resourceId, textViewResourceId, objects);
        this.listType = type;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast requires callers to pass an ArrayList; any other List implementation fails here
        // with a ClassCastException.
        nameList = (ArrayList<NameObject>) objects;
        this.currentSort = currentSort;
        appState = (Global) context.getApplicationContext();
        sl = appState.getSL();
        attenders = appState.getUnconferenceMap(appState.getProjectName());
        this.filename = filename;
        this.colCount = colCount;
        this.useOnlyList = useOnlyList;
        // Favorites are appended only when the caller asks for it and only for author or attender
        // lists.
        if(useOnlyList && (type == ListType.AUTHORS || type == ListType.ATTENDERS)) {
            ArrayList<NameObject> authorFavorites = null;
            if (type == ListType.AUTHORS) {
                authorFavorites = appState.getAuthorFavoritesList();
            } else if (type == ListType.ATTENDERS) {
                // Iteration runs over a clone of the attender favorites list rather than the list
                // returned by appState.
                authorFavorites = (ArrayList<NameObject>) appState.getAttenderFavoritesList(filename).clone();
            }

            for (int i = 0; i < authorFavorites.size(); i++) {
                NameObject nameObject = authorFavorites.get(i);
                //favorit nur einfügen, wenn er in der Liste enthalten ist
                if (nameList.contains(nameObject)) {
                    // A copy is appended with the favorited flag set, so the person appears twice:
                    // once in the normal section and once at the end under the star section that
                    // getKeyBySort gives favorited objects.
                    NameObject fav = new NameObject(nameObject);
                    fav.setFavorited(true);
                    nameList.add(fav);
                }
            }
        }

        // Runs after the favorites are appended so the star section gets its entry in sections and
        // sectionPos.
        updateSectionList(currentSort);
    }

    /**
     * Derives the section key for one item: a star for favorited copies, otherwise the uppercased
     * first letter of the field chosen by the sort, or the scan hour. For LAST, "miller" gives
     * "M"; with an empty last name and first name "anna" it gives "A"; with both empty it gives
     * "". A SCAN_TIME key for a scan at 14:37 is the day followed by "14:00".
     */
    private String getKeyBySort(AuthorSort sort, NameObject object) {
        String key = "";
        //favorites get their own star section
        if (object.isFavorited()) {
            return  "\u2605";
        }
        // Any sort value not listed here leaves the key as the empty string, as do empty names, an
        // empty city or a missing scan date.
        switch (sort) {
            case FIRST:
                if (object.getFirstName().length() > 0) {
                    key = object.getFirstName().substring(0, 1).toUpperCase();
                } else if(object.getLastName().length() > 0) {
                    key = object.getLastName().substring(0, 1).toUpperCase();
                }
                break;
            case LAST:
                if (object.getLastName().length() > 0) {
                    key = object.getLastName().substring(0, 1).toUpperCase();
                } else if (object.getFirstName().length() > 0) {
                    key = object.getFirstName().substring(0, 1).toUpperCase();
                }
                break;
            case CITY:
                if (object.getCity().length() > 0) {
                    key = object.getCity().substring(0, 1).toUpperCase();
                }
                break;
            case SCAN_TIME:
                if (object.getScanDate() != null) {
                    key = sdf.format(object.getScanDate().toDate()) + ":00";
                }
                break;
        }
        return key;
    }

    /**
     * Rebuilds the section arrays from nameList by starting a new section whenever an item's key
     * differs from the key of the item before it. The list must already be ordered by the same key
     * for each letter to form one run. With keys A, A, B, B, C it produces sections [A, B, C] and
     * sectionPos [0, 2, 4].
     */
    public void updateSectionList(AuthorSort key) {
        azIndexer = new HashMap<String, Integer>();
        currentSort = key;
        ArrayList<String> sectionList = new ArrayList<String>();
        ArrayList<Integer> sectionPosList = new ArrayList<Integer>();
        // Starting value that is not expected to equal a real key, so the first item always opens
        // a section; an empty key also opens one because it differs from this value.
        String header = "12dmi2134908sdfnm234";
        for (int i = 0; i < nameList.size(); i++) {
            NameObject name = nameList.get(i);
            String current = getKeyBySort(key, name);
            // Compares only with the previous key, so a key that comes back later in the list
            // becomes a second section with the same label.
            if (!current.equals(header)) {
                azIndexer.put(current, i);
                sectionList.add(current);
                sectionPosList.add(i);
                header = current;
            }
        }

        sections = new String[sectionList.size()];
        for (int i = 0; i < sectionList.size(); ++i) {
            sections[i] = sectionList.get(i);
        }

        sectionPos = new int[sectionPosList.size()];
        for (int j = 0; j < sectionPosList.size(); j++) {
            sectionPos[j] = sectionPosList.get(j);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two layout families: single-column rows and multi-column waterfall cells.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Keying the view type on colCount keeps a recycled row from being handed to cell code and
        // vice versa, which the holder casts and field accesses below depend on.
        return colCount <= 1 ? 0 : 1;
    }

    /**
     * View Holder Klasse die pro Element angelegt wird
     *
     */
    static class AuhtorsViewHolder {
        /**
         * Holder for author views; the cell layout fills only the author, institution, star and
         * photo fields, while the row layout also fills the header and disclosure fields.
         */
        TextView author;
        TextView institution;
        LinearLayout cellHeaderLayout;
        TextView cellHeader;
        ImageView starButton;
        ImageView photo;
        ImageView disclosure;
    }

    /**
     * Holder for attender and scan views; the extra dividers exist only in the attender row
     * layout.
     */
    static class AttenderViewHolder {
        TextView author;
        TextView institution;
        ImageView photo;
        LinearLayout cellHeaderLayout;
        TextView cellHeader;
        LinearLayout cellHeaderDivider;
        ImageView starButton;
        ImageView disclosure;
        LinearLayout cellDivider;
    }



    /**
     * Hauptmethode des Adapters die die idividuelle Darstellung pro Element
     * regelt
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Returns convertView when it is recycled, otherwise the newly inflated layout.
        View vi = convertView;
        AuhtorsViewHolder holder = null;
        AttenderViewHolder attenderViewHolder = null;

        // Without a type from the constructor, the app's current search type is used and kept for
        // every later call.
        if (listType == null) {
            listType = appState.getSearchType();
        }

        // falls Element nicht schon vorhanden entsprechendes View-Objekt
        // anlegen
        if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES) {
                if (colCount > 1) {
                    //cell with 200x150 image
                    if (convertView == null) {
                        // Waterfall cell for authors: photos are requested at 200x150 dip and no
                        // section headers are shown.
                        vi = mInflater.inflate(
                                R.layout.author_cell_waterfall, parent, false);

                        holder = new AuhtorsViewHolder();
                        holder.author = (TextView) vi.findViewById(R.id.my_event_waterfall_text);
                        holder.institution = (TextView) vi.findViewById(R.id.author_cell_institution);
                        holder.starButton = (ImageView) vi.findViewById(R.id.cell_star_button);
                        holder.photo = (ImageView) vi.findViewById(R.id.my_event_waterfall_cell_picture);

                        vi.setTag(holder);
                    } else {
                        holder = (AuhtorsViewHolder) convertView.getTag();
                    }
                    final NameObject object = nameList.get(position);

                    // Text zusammensetzen udn anzeigen
                    holder.author.setText(object.getFirstLastName());

                    // Institut
                    String institutionText = object.getSubtitle();
                    if (institutionText.length() > 0) {
                        holder.institution.setText(institutionText);
                        holder.institution.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the line's space, so cells with and
                        // without an institution keep the same height.
                        holder.institution.setVisibility(View.INVISIBLE);
                    }

                    // Starbildehandling
                    holder.starButton.setTag(position);
                    // Stores the row position as the button's plain tag and the state 1 or 0 under
                    // the R.string.selected key, so both travel with the recycled button.
                    if (appState.authorIsInAuthorList(object.getId())) {
                        holder.starButton.setImageDrawable(appState.getStarSelected());
                        holder.starButton.setTag(R.string.selected, 1);
                    } else {
                        holder.starButton.setImageDrawable(appState.getStar());
                        holder.starButton.setTag(R.string.selected, 0);
                    }

                    //image
                    if (object.getPhoto().length() != 0) {
                        holder.photo.setVisibility(View.VISIBLE);
                        ImageHelper.setImageToViewWithHideIfNotFound(object.getPhoto(), "", holder.photo, appState.getDip(200), appState.getDip(150), appState);
                    } else {
                        holder.photo.setVisibility(View.GONE);
                    }

                    // The view id is set to the row position on every bind, so recycled views
                    // carry their current position.
                    vi.setId(position);
                } else {
                    if (convertView == null) {

                        vi = mInflater.inflate(
                                R.layout.author_cell, parent, false);

                        holder = new AuhtorsViewHolder();
                        holder.author = (TextView) vi.findViewById(R.id.my_event_waterfall_text);
                        holder.institution = (TextView) vi.findViewById(R.id.author_cell_institution);
                        holder.cellHeaderLayout = (LinearLayout) vi.findViewById(R.id.cell_header_layout);
                        holder.cellHeader = (TextView) vi.findViewById(R.id.cell_header);
                        holder.starButton = (ImageView) vi.findViewById(R.id.cell_star_button);
                        holder.photo = (ImageView) vi.findViewById(R.id.my_event_waterfall_cell_picture);
                        holder.disclosure = (ImageView) vi.findViewById(R.id.disclosure);
                        // A LightingColorFilter with multiply 0 and the given add color turns
                        // every pixel of the arrow into the disclosure color while keeping its
                        // alpha.
                        int color = vi.getResources().getColor(R.color.disclosure);
                        LightingColorFilter filter = new LightingColorFilter(0x000000, color);
                        // Header colors come from the settings and are applied once at inflation,
                        // since they do not change per row.
                        holder.cellHeaderLayout.setBackgroundColor(sl.colorTableHeaderBack);
                        holder.cellHeader.setBackgroundColor(sl.colorTableHeaderBack);
                        holder.cellHeader.setTextColor(sl.colorTableHeaderFront);
                        holder.disclosure.getDrawable().setColorFilter(filter);

                        vi.setTag(holder);
                    } else {
                        holder = (AuhtorsViewHolder) convertView.getTag();
                    }
                    final NameObject object = nameList.get(position);

                    // Text zusammensetzen udn anzeigen
                    holder.author.setText(object.getFirstLastName());

                    // Institut
                    String institutionText = object.getSubtitle();
                    if (institutionText.length() > 0) {
                        holder.institution.setText(institutionText);
                        holder.institution.setVisibility(View.VISIBLE);
                    } else {
                        // In rows the institution line collapses, so rows without one are shorter.
                        holder.institution.setVisibility(View.GONE);
                    }


                    // Starbildehandling
                    holder.starButton.setTag(position);
                    if (appState.authorIsInAuthorList(object.getId())) {
                        holder.starButton.setImageDrawable(appState.getStarSelected());
                        holder.starButton.setTag(R.string.selected, 1);
                    } else {
                        holder.starButton.setImageDrawable(appState.getStar());
                        holder.starButton.setTag(R.string.selected, 0);
                    }

                    //image
                    if (object.getPhoto().length() != 0) {
                        holder.photo.setVisibility(View.VISIBLE);
                        ImageHelper.setImageToViewWithHideIfNotFound(object.getPhoto(), "", holder.photo, appState.getDip(100), appState.getDip(70), appState);
                    } else {
                        holder.photo.setVisibility(View.GONE);
                    }

                    vi.setId(position);

                    // Leiste mit Titel anzeigen
                    int sectionPosition = Arrays.binarySearch(sectionPos, position);
                    // Position 0 never shows a header, so the first section has no label bar.
                    if (position > 0 && sectionPosition >= 0) {
                        holder.cellHeaderLayout.setVisibility(View.VISIBLE);
                        holder.cellHeader.setVisibility(View.VISIBLE);
                        holder.cellHeader.setText(sections[sectionPosition]);
                    } else {
                        holder.cellHeaderLayout.setVisibility(View.GONE);
                        holder.cellHeader.setVisibility(View.GONE);
                    }
                }
        } else if (listType == ListType.ATTENDERS || listType == ListType.QR_SCANS || listType == ListType.EXHIBITOR_SCANS) {
                // Attender settings are read per project and shadow the sl field in this branch.
                SettingsList sl = appState.getSL(appState.getProjectName());
                if (colCount > 1) {
                    //show cells
                    if (convertView == null) {
                        vi = mInflater.inflate(R.layout.author_cell_waterfall, parent, false);

                        attenderViewHolder = new AttenderViewHolder();
                        attenderViewHolder.author = (TextView) vi.findViewById(R.id.my_event_waterfall_text);
                        attenderViewHolder.institution = (TextView) vi.findViewById(R.id.author_cell_institution);
                        attenderViewHolder.starButton = (ImageView) vi.findViewById(R.id.cell_star_button);
                        attenderViewHolder.photo = (ImageView) vi.findViewById(R.id.my_event_waterfall_cell_picture);

                        vi.setTag(attenderViewHolder);
                    } else {
                        attenderViewHolder = (AttenderViewHolder) convertView.getTag();
                    }
                    final NameObject object = nameList.get(position);

                    // Text zusammensetzen udn anzeigen
                    String text = object.getFirstLastName();
                    attenderViewHolder.author.setText(text);

                    // Institut
                    String institutionText = object.getSubtitle();
                    if (institutionText.length() > 0) {
                        attenderViewHolder.institution.setText(institutionText);
                        attenderViewHolder.institution.setVisibility(View.VISIBLE);
                    } else {
                        attenderViewHolder.institution.setVisibility(View.INVISIBLE);
                    }

                    // Starbildehandling
                    attenderViewHolder.starButton.setTag(position);
                    // Scan lists and projects with stars disabled hide the star entirely; the star
                    // is only drawn for attender lists.
                    if (listType == ListType.QR_SCANS || listType == ListType.EXHIBITOR_SCANS || sl.isUseDisableStarsInPeople()) {
                        attenderViewHolder.starButton.setVisibility(View.GONE);
                    } else {
                        if (appState.attenderIsInAttenderList(object, filename)) {
                            attenderViewHolder.starButton.setImageDrawable(appState.getStarSelected());
                            attenderViewHolder.starButton.setTag(R.string.selected, 1);
                        } else {
                            attenderViewHolder.starButton.setImageDrawable(appState.getStar());
                            attenderViewHolder.starButton.setTag(R.string.selected, 0);
                        }
                    }

                    //image
                    if (object.getPhoto().length() != 0) {
                        attenderViewHolder.photo.setVisibility(View.VISIBLE);
                        ImageHelper.setImageToViewWithHideIfNotFound(object.getPhoto(), "", attenderViewHolder.photo, appState.getDip(200), appState.getDip(150), appState);
                    } else {
                        attenderViewHolder.photo.setVisibility(View.GONE);
                    }

                    vi.setId(position);
                } else {
                    //show rows
                    if (convertView == null) {

                        // Attender row layout, with its own photo and institution views plus
                        // header and cell dividers.
                        vi = mInflater.inflate(R.layout.attender_cell, parent, false);

                        attenderViewHolder = new AttenderViewHolder();
                        attenderViewHolder.author = (TextView) vi.findViewById(R.id.my_event_waterfall_text);
                        attenderViewHolder.institution = (TextView) vi.findViewById(R.id.attender_cell_institution);
                        attenderViewHolder.cellHeaderLayout = (LinearLayout) vi.findViewById(R.id.cell_header_layout);
                        attenderViewHolder.cellHeader = (TextView) vi.findViewById(R.id.cell_header);
                        attenderViewHolder.cellHeaderDivider = (LinearLayout) vi.findViewById(R.id.cell_header_divider);
                        attenderViewHolder.photo = (ImageView) vi.findViewById(R.id.attender_cell_photo);
                        attenderViewHolder.starButton = (ImageView) vi.findViewById(R.id.cell_star_button);
                        attenderViewHolder.disclosure = (ImageView) vi.findViewById(R.id.disclosure);
                        attenderViewHolder.cellDivider = (LinearLayout) vi.findViewById(R.id.cell_divider);

                        int color = vi.getResources().getColor(R.color.disclosure);
                        LightingColorFilter filter = new LightingColorFilter(0x000000, color);

                        attenderViewHolder.cellHeaderLayout.setBackgroundColor(sl.colorTableHeaderBack);
                        attenderViewHolder.cellHeader.setBackgroundColor(sl.colorTableHeaderBack);
                        attenderViewHolder.cellHeader.setTextColor(sl.colorTableHeaderFront);
                        attenderViewHolder.disclosure.getDrawable().setColorFilter(filter);

                        vi.setTag(attenderViewHolder);
                    } else {
                        attenderViewHolder = (AttenderViewHolder) convertView.getTag();
                    }
                    final NameObject object = nameList.get(position);

                    // Text zusammensetzen udn anzeigen
                    attenderViewHolder.author.setText(object.getFirstLastName());

                    // Institut
                    attenderViewHolder.institution.setText(object.getInstitution());


                    // Starbildehandling
                    attenderViewHolder.starButton.setTag(position);
                    if (listType == ListType.QR_SCANS || listType == ListType.EXHIBITOR_SCANS || sl.isUseDisableStarsInPeople()) {
                        attenderViewHolder.starButton.setVisibility(View.GONE);
                    } else {
                        if (listType == ListType.ATTENDERS) {
                            attenderViewHolder.starButton.setVisibility(View.VISIBLE);
                            if (appState.attenderIsInAttenderList(object, filename)) {
                                attenderViewHolder.starButton.setImageDrawable(appState.getStarSelected());
                                attenderViewHolder.starButton.setTag(R.string.selected, 1);
                            } else {
                                attenderViewHolder.starButton.setImageDrawable(appState.getStar());
                                attenderViewHolder.starButton.setTag(R.string.selected, 0);
                            }
                        }
                    }

                    // Padding is reset on every bind because a recycled row may still carry the
                    // top padding set below.
                    attenderViewHolder.author.setPadding(0, 0, 0, 0);
                    String subtitle = object.getSubtitle();
                    if (subtitle.length() > 0) {
                        attenderViewHolder.institution.setText(subtitle);
                        attenderViewHolder.institution.setVisibility(View.VISIBLE);

                    } else {
                        // Without a subtitle the single name line gets 3 dip of top padding.
                        attenderViewHolder.institution.setVisibility(View.GONE);
                        int paddingTop = appState.getDip(3);
                        attenderViewHolder.author.setPadding(0, paddingTop, 0, 0);
                    }

                    //image
                    if (object.getPhoto().length() != 0) {
                        attenderViewHolder.photo.setVisibility(View.VISIBLE);
                        ImageHelper.setImageToViewWithHideIfNotFound(object.getPhoto(), "", attenderViewHolder.photo, appState.getDip(100), appState.getDip(70), appState);
                    } else {
                        attenderViewHolder.photo.setVisibility(View.GONE);
                    }

                    // Am rechten Rand ein Pfeil
                    attenderViewHolder.disclosure.setVisibility(View.VISIBLE);

                    // Divider and left padding only in RK design
                    if (!sl.isUseRKDesign()) {
                        attenderViewHolder.cellDivider.setVisibility(View.GONE);
                    } else {
                        attenderViewHolder.cellDivider.setVisibility(View.VISIBLE);
                        attenderViewHolder.author.setPadding(appState.getDip(10), 0, 0, 0);
                        attenderViewHolder.institution.setPadding(appState.getDip(10), 0, 0, 0);
                    }

                    // For exhibitor scans with a date, the second line shows the scan time to the
                    // minute, replacing the subtitle or institution and showing the line even when
                    // the subtitle was empty.
                    if (listType == ListType.EXHIBITOR_SCANS && object.getScanDate() != null) {
                        attenderViewHolder.institution.setVisibility(View.VISIBLE);
                        String formattedDate = sdfWithMinutes.format(object.getScanDate().toDate());
                        attenderViewHolder.institution.setText(formattedDate);
                    }

                    vi.setId(position);
                    // Leiste mit Titel anzeigen
                    int sectionPosition = Arrays.binarySearch(sectionPos, position);
                    // Headers are hidden when the list has ten or fewer items, on the first row
                    // except in exhibitor scan lists, and on any row that does not start a
                    // section. A list of eight attenders therefore shows no headers at all, while
                    // an exhibitor scan list of twelve shows a header on row 0.
                    if ((getCount() <= 10 || (position <= 0 && listType != ListType.EXHIBITOR_SCANS)) || sectionPosition < 0) {
                        attenderViewHolder.cellHeaderLayout.setVisibility(View.GONE);
                        attenderViewHolder.cellHeader.setVisibility(View.GONE);
                    } else {
                        attenderViewHolder.cellHeaderLayout.setVisibility(View.VISIBLE);
                        attenderViewHolder.cellHeader.setVisibility(View.VISIBLE);
                        attenderViewHolder.cellHeader.setText(sections[sectionPosition]);
                        if (listType == ListType.EXHIBITOR_SCANS) {
                            // The smaller text fits the longer hour keys used in scan lists.
                            attenderViewHolder.cellHeader.setTextSize(10);
                        }

                        if (!sl.isUseRKDesign()) {
                            attenderViewHolder.cellHeaderDivider.setVisibility(View.GONE);
                        } else {
                            attenderViewHolder.cellHeader.setPadding(appState.getDip(10), appState.getDip(25), 0, 0);
                        }
                    }
                }
        }


        return vi;
    }

    @Override
    public int getCount() {
        // Counts nameList rather than the superclass storage, so the list installed by setData
        // determines the number of rows.
        return nameList.size();
    }

    @Override
    public int getPositionForSection(int section) {
        // A section number past the end maps to position 1; otherwise the result is that section's
        // start index.
        if (section >= sections.length) {
            return 1;
        }
        return sectionPos[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;

        // Linear scan for the section whose range from its start up to the next start contains the
        // position. With sectionPos [0, 2, 4], position 3 gives 1, and any position from 4 on
        // gives the last section, 2. With zero sections the loop never runs and 0 is returned.
        while (section < sectionPos.length - 1 && !(position >= sectionPos[section] && position < sectionPos[section + 1])) {
            section++;
        }

        return section;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    public int[] getSectionPos() {
        return sectionPos;
    }

    /**
     * Replaces the list and rebuilds sections with the current sort; unlike the constructor, no
     * favorite copies are appended, and no change notification is sent to the adapter here.
     */
    public void setData(ArrayList<NameObject> list) {
        this.nameList = list;
        updateSectionList(currentSort);
    }

    public void setColumnCount(int columns) {
        // getItemViewType reads this, so views bound after the change use the other layout family.
        colCount = columns;
    }

    public void authorViewOnClick(Object a) {
    }
}
