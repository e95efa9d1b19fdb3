/*
 * Shows a detail screen for one author taken from the hosting activity's intent: name, city and
 * institution, an optional photo, an HTML info block, a toggle that adds the author to or removes
 * them from the favorite-author list, and optionally rows for every schedule entry that names this
 * author. onCreateView builds the fixed parts from the shared Global application object, which
 * holds favorites, schedule and settings. fillEvents rebuilds the entry rows from that schedule;
 * it runs from onCreateView, again on every onResume, and after a row's star is tapped, so stars
 * follow favorite changes made elsewhere. Tapping a row opens AbstractSlideView with that entry.
 * ChoiceListAdapter is a separate list adapter whose rows are keyed by constant ids.
 */
package com.aldadex.general.authorView.slideFragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.HashSet;

public class AuthorGeneralFragment extends Fragment {

    private static final String TAG = "AuthorGeneralFragment";
    /**
     * Application context cast to Global; every favorite, schedule and setting read in this
     * fragment comes from it.
     */
    private Global appState;

    /**
     * Author shown on this screen, read from the intent extra "no" in onCreateView; fillEvents and
     * the click handlers rely on it being set first.
     */
    private NameObject no;
    private TextView starText;
    private ImageView starButton;
    private RelativeLayout starLayout;
    private LinearLayout mEventsLayout;

    private ScrollView scrollview;
    private ImageView toggleArrow;
    private ChoiceListAdapter adapter;

    /**
     * Entries of the current project's schedule whose name objects include this author's id;
     * rebuilt from scratch on each fillEvents call.
     */
    private ArrayList<PdfObject> mEventsList;

    /**
     * Category ids the user selected as filters for the current project, read once in onCreateView
     * and used to prefer a selected category when a row's color is picked.
     */
    private HashSet<Integer> mFiltersSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.slide_author_general, container, false);

        //change background color
        Helper.setBackgroundColorToView(view.findViewById(R.id.main_background));

        // The activity must be started with an extras bundle holding a NameObject under "no",
        // otherwise this line fails.
        no = ((NameObject)getActivity().getIntent().getExtras().get("no"));

        appState = ((Global)getActivity().getApplicationContext());

        mFiltersSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());

        // Needed so onOptionsItemSelected receives the Up/Home item.
        setHasOptionsMenu(true);


        TextView authorText = ((TextView)view.findViewById(R.id.slide_author_general_author_text));
        authorText.setText(no.getFirstLastName());

        TextView authorExtra = ((TextView)view.findViewById(R.id.slide_author_general_author_extra));
        // getCity and getInstitution must not return null, since length() is called on both. City
        // "Berlin" with institution "Example University" gives "Berlin, Example University"; city
        // only gives "Berlin"; both empty hides the line.
        if(no.getCity().length() > 0 && no.getInstitution().length() > 0){
            authorExtra.setText(no.getCity() + ", " + no.getInstitution());
        }
        else if(no.getCity().length() > 0){
            authorExtra.setText(no.getCity());
        }
        else if(no.getInstitution().length() > 0) {
            authorExtra.setText(no.getInstitution());
        }
        else{
            authorExtra.setVisibility(View.GONE);
        }

        ImageView authorImage = ((ImageView)view.findViewById(R.id.slide_author_general_author_image));

        // An empty photo path hides the image; otherwise it is requested at 150 by 150 dp.
        if(no.getPhoto().length() == 0){
            authorImage.setVisibility(View.GONE);
        }
        else{
            ImageHelper.setImageToViewWithHideIfNotFound(no.getPhoto(), "", authorImage, appState.getDip(150), appState.getDip(150), appState);
        }


        starText = ((TextView)view.findViewById(R.id.slide_author_add_to_event_text));
        // ORs the underline flag into the existing flags so the other paint flags are kept.
        starText.setPaintFlags(starText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        starButton = ((ImageView)view.findViewById(R.id.slide_author_add_to_event_image));
        starLayout = ((RelativeLayout)view.findViewById(R.id.slide_author_add_to_event_layout));

        // Initial icon and label match current membership. newDrawable gives this ImageView its
        // own Drawable instance instead of the one held by appState.
        if(appState.authorIsInAuthorList(no.getId())){
            starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
            starText.setText(getString(R.string.remove_from_my_Event).toUpperCase());
        }
        else{
            starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());
            starText.setText(getString(R.string.add_to_my_event).toUpperCase());
        }

        // The if tests membership before the toggle call on the last line, so each branch shows
        // the state the author will have after the toggle. Moving the toggle above the if would
        // show the opposite state.
        starLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(appState.authorIsInAuthorList(no.getId())){
                    starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());
                    starText.setText(getString(R.string.add_to_my_event).toUpperCase());

                }
                else{
                    starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
                    starText.setText(getString(R.string.remove_from_my_Event).toUpperCase());
                }

                appState.addOrDeleteNameObjectToAuthorFavorites(no.getId());
            }
        });

        WebView webView = (WebView)view.findViewById(R.id.slide_author_general_web_view);

        LogHelper.debug(TAG, "Einfo:" + no.geteInfo());
        // Non-empty info is wrapped in a body with zero margin and padding and loaded as HTML with
        // no base URL and about:blank as history URL; empty info hides the WebView.
        if(no.geteInfo().length() > 0){
            webView.loadDataWithBaseURL(null, "<body style='margin:0;padding:0;'>" + no.geteInfo() + "</body>", "text/html", "utf-8", "about:blank");
        }
        else{
            webView.setVisibility(View.GONE);
        }

        LogHelper.debug(TAG, "Events in general tab: " + appState.getSL(appState.getProjectName()).isEventsInGeneral());

        mEventsLayout = (LinearLayout)view.findViewById(R.id.slide_author_events_layout);
        // The entry rows are built here only when the events-in-general setting is on; otherwise
        // the section is hidden. onResume still refills it, but the layout stays GONE.
        if(appState.getSL(appState.getProjectName()).isEventsInGeneral()){
            fillEvents();
        }
        else {
            mEventsLayout.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Rebuilds the rows on each return to this screen so favorite stars reflect changes made in
     * the opened detail activity. It relies on onCreateView having set mEventsLayout, no and
     * appState.
     */
    @Override
    public void onResume() {
        fillEvents();
        super.onResume();
    }

    /**
     * Returns true as soon as any of the entry's name objects has this author's id; an entry with
     * no name objects gives false.
     */
    private boolean isAuthorEqual(NameObject no, PdfObject pdf) {
        for(NameObject loop : pdf.getNameObjects()){
            if(loop.getId() == no.getId()) return true;
        }
        return false;
    }

    private void fillEvents() {
        // View.setAlpha exists only from Honeycomb on, so this version gates every alpha call
        // below; older devices show full opacity.
        int version = Build.VERSION.SDK_INT;

        // Clearing first keeps repeated calls from stacking duplicate rows.
        mEventsLayout.removeAllViews();

        ArrayList<PdfObject> pdfList = appState.getSchemeList(appState.getProjectName());
        mEventsList = new ArrayList<PdfObject>();

        // Day labels indexed by each entry's getSchemeDetail value.
        ArrayList<String> days =  appState.getDayStringsToSchedule(appState.getProjectName());


        for(PdfObject pdf : pdfList){

            if(isAuthorEqual(no, pdf)){
                mEventsList.add(pdf);
            }
        }

        // With no matching entries the layout is left empty but not hidden.
        if(mEventsList.size() > 0){

            // One listener of each kind per rebuild, shared by all rows. Each row and star carries
            // its PdfObject as a keyed tag under R.id.program_cell_title, which the listeners read
            // back.
            OnClickListener cellOnClick = new OnClickListener() {
                @Override
                public void onClick(View v) {

                    LogHelper.debug(TAG, "Cell on click");
                    PdfObject pdf =  (PdfObject)v.getTag(R.id.program_cell_title);
                    LogHelper.debug(TAG, "onClick, pdf: " + pdf.getTitle() + ", type: " + pdf.getType());

                    // Clears the entry's updated mark before the detail screen opens; the entry is
                    // passed as the "pdf" extra, then the click is recorded through addEvent.
                    appState.removeUpdatedFromSchedule(pdf.getId());
                    Intent i = new Intent(getActivity(), AbstractSlideView.class);
                    i.putExtra("pdf", pdf);
                    startActivity(i);

                    appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdf.getTitle());

                }
            };

            OnClickListener starOnClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {

                    LogHelper.debug(TAG, "Star on click");
                    PdfObject pdf = (PdfObject)v.getTag(R.id.program_cell_title);
                    // After toggling, the whole list is rebuilt so the tapped star shows the new
                    // state; the tapped view itself is discarded.
                    appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
                    fillEvents();

                }
            };

            LayoutInflater inflater = this.getActivity().getLayoutInflater();
            for (int i = 0; i < mEventsList.size(); i++) {

                // one program_cell per event
                View ll;
                // Inflated without a parent, so the row has no layout params until addView
                // supplies LinearLayout params; that is why the margin below is set after addView.
                ll = inflater.inflate(R.layout.program_cell, null, false);

                ViewHolder holder = new ViewHolder();
                holder.title = (TextView)ll.findViewById(R.id.program_cell_title);
                holder.subTitle = (TextView)ll.findViewById(R.id.program_cell_sub_title);
                holder.headerHolder = (RelativeLayout)ll.findViewById(R.id.program_cell_header_holder);
                holder.star = (ImageView)ll.findViewById(R.id.program_cell_star);
                holder.colorLayout = (RelativeLayout)ll.findViewById(R.id.program_cell_category_color);

                // The holder goes in the plain tag while the entry goes in a keyed tag, so the two
                // do not overwrite each other.
                ll.setTag(holder);

                PdfObject pdf = mEventsList.get(i);

                holder.title.setText(pdf.getTitle());

                // A negative value means the entry has no day, so only the time is shown.
                // Otherwise, with days ["Mon", "Tue"], value 1 and time "10:00", the subtitle is
                // "TUE 10:00"; the value must be below days.size().
                if(pdf.getSchemeDetail() < 0){
                    holder.subTitle.setText(pdf.getTime());
                }
                else{
                    holder.subTitle.setText((days.get(pdf.getSchemeDetail()) + " " + pdf.getTime()).toUpperCase());
                }

                if(appState.pdfIsInFavorites(pdf)){
                    holder.star.setImageDrawable(appState.getStarSelected());
                }
                else{
                    holder.star.setImageDrawable(appState.getStar());
                }

                // Picks the row's category stripe. The color of the first category among the
                // selected filters wins; if that is 0, the entry's first category color is used
                // instead.
                if(appState.getSL().isUseCategoryColors()){
                    holder.colorLayout.setVisibility(View.VISIBLE);
                    LogHelper.debug(TAG, "isUseCategoryColors: true");

                    // In highlight mode a matching selected category is drawn fully opaque. A
                    // fallback color is dimmed to alpha 0.2, and with no color at all the layout's
                    // own background stays, also at 0.2.
                    if(appState.getSL().isUseFilterAsHighlight()){

                        int color = appState.getSL().getCategoryColor(pdf.getCategoryFirstIdWithSelected(mFiltersSelected));
                        if(color == 0){
                            color = appState.getSL().getCategoryColor(pdf.getCategoryFirstId());
                            if(color != 0){
                                holder.colorLayout.setBackgroundColor(color);

                                if (version >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    holder.colorLayout.setAlpha(0.2f);
                                }
                            }
                            else{
                                if (version >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    holder.colorLayout.setAlpha(0.2f);
                                }
                            }
                        }
                        else{
                            holder.colorLayout.setBackgroundColor(color);

                            if (version >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                holder.colorLayout.setAlpha(1f);
                            }
                        }
                    }
                    else{

                        // Outside highlight mode the same fallback applies and alpha is always
                        // 0.8. If both lookups give 0, the background is set to 0, which is a
                        // fully transparent ARGB value.
                        int color = appState.getSL().getCategoryColor(pdf.getCategoryFirstIdWithSelected(mFiltersSelected));

                        if(color == 0){
                            color = appState.getSL().getCategoryColor(pdf.getCategoryFirstId());
                        }

                        LogHelper.debug(TAG, "Color: " + color);

                        holder.colorLayout.setBackgroundColor(color);
                        if (version >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            holder.colorLayout.setAlpha(0.8f);
                        }
                    }
                }
                else{
                    holder.colorLayout.setVisibility(View.GONE);
                }

                // Rows here are not grouped under headers, so the header part of the cell is
                // hidden.
                holder.headerHolder.setVisibility(View.GONE);
                holder.star.setOnClickListener(starOnClickListener);
                holder.star.setTag(R.id.program_cell_title, pdf);

                ll.setOnClickListener(cellOnClick);
                ll.setTag(R.id.program_cell_title, pdf);

                // Füge die InhaltsView in die übergeordnete View
                mEventsLayout.addView(ll);

                // Adds a 1 dp gap below every row except the last; three rows get it on rows 0 and
                // 1.
                if(i != (mEventsList.size()- 1)){
                    LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams)ll.getLayoutParams());
                    params.bottomMargin = appState.getDip(1);
                    ll.setLayoutParams(params);
                }
            }
        }

    }




    /**
     * Holds the looked-up child views of one program_cell row while it is filled in fillEvents.
     */
    class ViewHolder{
        TextView title;
        TextView subTitle;
        ImageView star;
        RelativeLayout headerHolder, colorLayout;
    }


    /**
     * Up/Home closes the hosting activity; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rows come from the ids list, not from ArrayAdapter's own items, because getCount returns
     * ids.size() and getView indexes ids by position. The constants are row kinds; each row's view
     * id is set to its kind so one shared listener can tell rows apart with getId(). The
     * constructor adds only ADD_TO_EVENT, so the list has one row.
     */
    public static class ChoiceListAdapter extends ArrayAdapter<String> {
        public static final int HEADER = 0;
        public static final int ADD_TO_EVENT = 1;
        public static final int EDIT_NOTE = 2;
        public static final int SEE_MAP = 3;
        public static final int ASK_MODERATOR = 4;
        public static final int SHARE = 5;

        private LayoutInflater mInflater;
        private Global appState;
        private NameObject no;
        private ArrayList<Integer> ids;
        private OnClickListener listener;
        private Drawable noteIcon;
        private Drawable noteIconSelected;
        private Drawable mapIcon;
        private Drawable moderatorIcon;
        private Drawable shareIcon;

        public ChoiceListAdapter(Context context, int textViewResourceId, NameObject no, OnClickListener listener) {
            super(context, textViewResourceId);
            this.no = no;
            this.listener = listener;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            appState = ((Global) context.getApplicationContext());

            ids = new ArrayList<Integer>();
            ids.add(ADD_TO_EVENT);

            // Each icon is a mutated copy of its resource, so its color filter does not tint other
            // users of the same drawable; SRC_ATOP keeps the icon's shape and replaces its color.
            // The map, moderator and share icons all use the starNormal color, since noteColor is
            // reset to it before them.
            int noteColor = context.getResources().getColor(R.color.starNormal);
            noteIcon = context.getResources().getDrawable(R.drawable.note_icon).getConstantState().newDrawable();
            noteIcon = noteIcon.mutate();
            noteIcon.setColorFilter(noteColor, PorterDuff.Mode.SRC_ATOP);

            noteColor = context.getResources().getColor(R.color.starSelected);
            noteIconSelected = context.getResources().getDrawable(R.drawable.note_icon).getConstantState().newDrawable();
            noteIconSelected = noteIconSelected.mutate();
            noteIconSelected.setColorFilter(noteColor, PorterDuff.Mode.SRC_ATOP);

            noteColor = context.getResources().getColor(R.color.starNormal);
            mapIcon = context.getResources().getDrawable(R.drawable.map_icon).getConstantState().newDrawable();
            mapIcon = mapIcon.mutate();
            mapIcon.setColorFilter(noteColor, PorterDuff.Mode.SRC_ATOP);

            moderatorIcon = context.getResources().getDrawable(R.drawable.author_icon).getConstantState().newDrawable().mutate();
            moderatorIcon.setColorFilter(noteColor, PorterDuff.Mode.SRC_ATOP);

            shareIcon = context.getResources().getDrawable(R.drawable.share_icon).getConstantState().newDrawable().mutate();
            shareIcon.setColorFilter(noteColor, PorterDuff.Mode.SRC_ATOP);
        }

        /**
         * Reuses convertView when given and takes its holder from the tag; only new views are
         * inflated and looked up.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            ViewHolder holder;

            if(v == null){
                v = mInflater.inflate(R.layout.slide_option_cell, parent, false);
                holder = new ViewHolder();
                holder.title = ((TextView) v.findViewById(R.id.slide_option_cell_title));

                holder.subTitle = ((TextView) v.findViewById(R.id.slide_option_cell_sub_title));
                holder.image = ((ImageView) v.findViewById(R.id.slide_option_cell_image));
                holder.progress = ((ProgressBar)v.findViewById(R.id.progressBar));

                v.setTag(holder);
            }else{
                holder = ((ViewHolder)v.getTag());
            }


            // Stays empty if the id matches no case, leaving a blank title.
            String text = "";
            switch (ids.get(position)) {
                case ADD_TO_EVENT:
                    // Membership is checked on every bind, so the row follows toggles made
                    // elsewhere whenever the list redraws.
                    if(appState.authorIsInAuthorList(no.getId())){
                        text = appState.getString(R.string.remove_from_my_Event);
                        holder.image.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
                    }
                    else{
                        holder.image.setImageDrawable(appState.getStar().getConstantState().newDrawable());
                        text = appState.getString(R.string.add_to_my_event);
                    }
                    break;
                case EDIT_NOTE:
                    text = appState.getString(R.string.note_edit);
                    Note note = appState.getNoteFromNoteListWithNO(no);

                    LogHelper.debug(TAG, "Note: " + note + ", note!=null: " + (note != null));

                    // The selected note icon marks that a note already exists for this author.
                    if (note!=null){
                        holder.image.setImageDrawable(noteIconSelected);
                    } else {
                        holder.image.setImageDrawable(noteIcon);
                    }

                    break;
                case SEE_MAP:
                    text = appState.getString(R.string.cell_button_see_map);
                    holder.image.setImageDrawable(mapIcon);
                    break;
                case ASK_MODERATOR:
                    text = appState.getString(R.string.ask_moderator);
                    holder.image.setImageDrawable(moderatorIcon);
                    break;
                case SHARE:
                    text = appState.getString(R.string.share);
                    holder.image.setImageDrawable(shareIcon);
                    break;
            }

            holder.title.setText(text);
            holder.subTitle.setVisibility(View.GONE);

            holder.progress.setVisibility(View.GONE);
            // The row kind becomes the view id so the shared listener can tell which option was
            // tapped.
            v.setId(ids.get(position));


            v.setOnClickListener(listener);
            return v;
        }

        @Override
        public int getCount() {
            return ids.size();
        }

        /**
         * Static, so holders do not keep a reference to an adapter instance; one is stored per
         * recycled row view.
         */
        static class ViewHolder{
            TextView title;
            TextView subTitle;
            ImageView image;
            ProgressBar progress;
        }
    }
}
