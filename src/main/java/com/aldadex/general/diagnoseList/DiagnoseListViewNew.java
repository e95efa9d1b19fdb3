/*
 * Shows diagnoses grouped by category in an expandable, animated list. The diagnoses come either
 * from a parsed plist file or from the favorites held by the Global application object, and a
 * search query can narrow them. onCreate reads the intent extras, builds the group list mList,
 * wraps it in the adapter and reopens the expanded groups, whose positions onSaveInstanceState
 * writes under "expanded_groups". Tapping a diagnose row toggles it in the favorites and redraws
 * the list. In favorites mode the sort menu item flips mInEdit, which turns on drag and drop of
 * groups. Each group swap rewrites the stored favorites order.
 */
package com.aldadex.general.diagnoseList;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
public class DiagnoseListViewNew extends SlidingMenuActivity implements Filterable {
    public static final String LIST_TYPE = "listType";
    // constants
    private static final String TAG = "DiagnoseListViewNew";
    // variables
    public boolean shouldShowSplash = true;
    // Shared by the star click listener, the sort menu handling, state saving and the
    // expand/collapse clicks inside its own title views.
    private MyExpandableListItemAdapter adapter;
    private Bitmap dragIcon;
    // The arrow bitmaps are loaded once in onCreate at 28dip square and reused by every group row;
    // getTitleView swaps between them to show whether a group is open.
    private Bitmap arrowRight;
    private Bitmap arrowDown;
    // Caches diagnose row views by diagnose id, so getContentView hands the same row view back for
    // a diagnose on every call instead of inflating a new one.
    private HashMap<Integer, View> mContentViews = new HashMap<Integer, View>();
    /**
     * An array of ListView items.
     */
    private ArrayList<GroupItem> mList;
    /**
     * The view.
     */
    private DynamicListView mListView;
    /**
     * Whether the list is in manual sort mode.
     */
    private boolean mInEdit;
    // Application-wide state: favorites list, project name, pause time, star drawables and dip
    // conversion all go through it.
    private Global appState;
    private String titleText;   // NAVBAR Title
    private boolean isFavorites; // Boolean for isFavorites
    // Plist file that the non-favorites list is parsed from; it is also copied into search intents
    // so a search instance parses the same file.
    private String filename;
    /**
     * True if the activity was started by a search intent
     */
    private boolean isSearching;

    /**
     * The search query
     */
    private String searchString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViewById further down, or the DynamicListView lookup returns null.
        setContentView(R.layout.diagnose_list_view_new);
        appState = (Global) getApplicationContext();

        //************** LOAD PASSED EXTRAS **************
        Bundle extras = getIntent().getExtras();

        // NAVBAR
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);

        // Defaults to an empty title so setActionBarTitle receives a non-null value when the
        // "title" extra is absent.
        titleText = "";
        if (extras != null && extras.containsKey("title")) {
            titleText = extras.getString("title");
        }
        if (extras != null && extras.containsKey("filename")) {
            filename = extras.getString("filename");
        }

        if (extras != null && extras.containsKey("isFavorites")) {
            isFavorites = extras.getBoolean("isFavorites");
        }

        // Load images
        dragIcon = ImageHelper.loadImage("icon_reorder.png", "", R.drawable.icon_reorder, appState.getDip(28), appState.getDip(28), appState);
        arrowRight = ImageHelper.loadImage("icon_arrow_right_trim.png", "", R.drawable.icon_arrow_right_trim, appState.getDip(28), appState.getDip(28), appState);
        arrowDown = ImageHelper.loadImage("icon_arrow_down_trim.png", "", R.drawable.icon_arrow_down_trim, appState.getDip(28), appState.getDip(28), appState);

        Intent searchIntent = getIntent();

        // When launched as a search, the query, filename and title come from the search intent and
        // replace the values read from the extras above; searchString is only read while
        // isSearching is true.
        if (Intent.ACTION_SEARCH.equals(searchIntent.getAction())) {
            // Search by clicking hardware search button OR software on ActionBar
            isSearching = true;
            if (Intent.ACTION_SEARCH.equals(searchIntent.getAction())) {
                searchString = searchIntent.getStringExtra(SearchManager.QUERY);
                filename = searchIntent.getStringExtra("filename");
                titleText = searchIntent.getStringExtra("title");
            } else {
                searchString = "";
            }
        }
        LogHelper.debug(TAG, "isSearching: " + isSearching + ", searchString: " + searchString);

        setActionBarTitle(titleText);

        LogHelper.debug(TAG, "Diagnose, filename: " + filename);

        ArrayList<Diagnose> diagnoseList;
        // Favorites mode uses the list kept in appState, in its saved order; otherwise the plist
        // file is parsed for the current project.
        if (isFavorites) {
            diagnoseList = appState.getDiagnoseFavoritesList();
        } else {
            diagnoseList = PlistHelper.parseDiagnoseList(filename, appState.getProjectName(), appState);
        }

        // Groups diagnoses by category. GroupItem equality compares titles only, so contains and
        // indexOf find an existing group with the same category. Groups appear in the order of
        // their first matching diagnose; categories A, B, A give group A holding the first and
        // third diagnose, then group B holding the second.
        ArrayList<GroupItem> mItems = new ArrayList<GroupItem>();
        for (Diagnose d : diagnoseList) {
            GroupItem current_group = new GroupItem();

            // The title has to be set before the contains check below, because equals and hashCode
            // read it.
            current_group.title = d.getCategory();

            // If searching, skip diagnoses that don't match the query
            if (isSearching && !(d.getCategory().toLowerCase().contains(searchString.toLowerCase()) || d.getTitle().toLowerCase().contains(searchString.toLowerCase()) || d.getCode().toLowerCase().contains(searchString.toLowerCase()))) {
                // Case-insensitive substring match on category, title or code; query "ab" keeps a
                // diagnose with code "AB12". A group is only created when one of its diagnoses
                // passes, so search never yields an empty group.
                continue;
            }

            // Check if section already exists
            if (mItems.contains(current_group)) {
                // Switches to the stored group instance and drops the temporary one that was only
                // built for the lookup.
                current_group = mItems.get(mItems.indexOf(current_group));
                current_group.items.add(d);           // Add child to group
            } else {
                // Add group
                current_group.items = new ArrayList<Diagnose>();
                current_group.items.add(d);           // Add child to group
                mItems.add(current_group);            // Add group
            }
        }
        // Must be assigned before the adapter is constructed, since its constructor, getCount and
        // view methods all read mList.
        mList = mItems;

        // Reads the Diagnose that getContentView stored on the row under the
        // R.id.program_cell_title key, toggles its favorite state, then redraws so the star image
        // changes. The adapter field it uses is set a few lines below, before any row exists to be
        // clicked.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.debug(TAG, "Cell on click");

                Diagnose diagnose = (Diagnose) view.getTag(R.id.program_cell_title);
                appState.addOrDeleteDiagnoseToDiagnoseFavorites(diagnose);

                adapter.notifyDataSetChanged();
            }
        };

        mListView = (DynamicListView) findViewById(R.id.activity_dynamiclistview_listview);
        adapter = new MyExpandableListItemAdapter(this, listener);
        mListView.setAdapter(adapter);

        LogHelper.debug(TAG, "onCreate, savedInstanceState: " + savedInstanceState);
        // A fresh favorites screen opens every group; a recreated screen reopens the saved
        // positions instead. Those positions are indexes into mList, so they only point at the
        // same groups when the list is rebuilt in the same order.
        if (savedInstanceState == null && isFavorites) {
            for (int i = 0; i < mList.size(); i++) {
                adapter.expand(i);
            }
        } else if (savedInstanceState != null && savedInstanceState.containsKey("expanded_groups")) {
            ArrayList<Integer> expandedGroups = savedInstanceState.getIntegerArrayList("expanded_groups");
            for (int i : expandedGroups) {
                adapter.expand(i);
            }
        }
    }

    // Turns on dragging through the touch view inside each row and listens for moves, then
    // collapses every group so only titles are moved around.
    private void enableDragAndDrop() {
        mListView.enableDragAndDrop();
        mListView.setDraggableManager(new TouchViewDraggableManager(R.id.list_row_draganddrop_touchview));
        mListView.setOnItemMovedListener(new MyOnItemMovedListener());
        for (int i = 0; i < mList.size(); i++) {
            adapter.collapse(i);
        }
    }

    // Clearing the draggable manager and move listener leaves the list with no drag handling after
    // sorting ends.
    private void disableDragAndDrop() {
        mListView.disableDragAndDrop();
        mListView.setDraggableManager(null);
        mListView.setOnItemMovedListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // onResume measures time away from this moment.
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        // Compares the time since the last pause with the app's splash time. For a splash time of
        // 60000 ms and a pause 90000 ms ago, it either opens SplashScreen or starts a
        // BackgroundThread, depending on the project's useSplash setting.
        super.onResume();

        // Load temporary appState
        Global appState = (Global) getApplicationContext();

        // If left activity a long time, move to splash
        long time = System.currentTimeMillis() - appState.getLatestPause();

        if (time > appState.getSplashTime() && shouldShowSplash) {
            shouldShowSplash = true;

            // Show splash
            boolean useSplash = appState.getSL(appState.getProjectName()).isUseSplash();
            if (useSplash) {
                Intent downloadIntent = new Intent(this, SplashScreen.class);
                downloadIntent.putExtra("", "");
                startActivity(downloadIntent);
            } else {
                BackgroundThread thread = new BackgroundThread(getBaseContext(), appState);
                thread.start();
            }
        }
    }

    // Visibility rules: search is hidden while showing search results or favorites; sort is
    // visible only in favorites mode while not editing.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_diagnoses, menu);

        // Set slide menu icon
        ActionBarHelper.setImageFilter(menu, this);

        MenuItem searchItem = menu.findItem(R.id.action_diagnoses_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Binds the action bar search field to this activity's searchable configuration, so
        // queries are sent as ACTION_SEARCH intents.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false); // not expand, always visible

        ActionBarHelper.setImageFilterToSearchView(searchView, this);

        MenuItem sortItem = menu.findItem(R.id.action_diagnoses_sort);

        if (isSearching || isFavorites) {   // Remove search if searching or showing favorites
            searchItem.setVisible(false);

        }
        if (mInEdit || !isFavorites) {   // Remove sort if editing or not showing favorites
            sortItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        switch (itemId) {
            // Toggles manual sort mode. The item title shows the next action, "done" while
            // editing, and notifyDataSetChanged rebuilds the title rows so they show either drag
            // handles or arrows.
            case R.id.action_diagnoses_sort:
                if (mInEdit) {
                    // End editing
                    item.setTitle(R.string.sort);
                    disableDragAndDrop();
                } else {
                    // Start editing
                    item.setTitle(R.string.done);
                    enableDragAndDrop();
                }
                // Flipped only after drag and drop is switched, and before the refresh, because
                // getTitleView reads mInEdit when it redraws.
                mInEdit = !mInEdit;
                adapter.notifyDataSetChanged();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // Starts the system search with the current title and filename attached as app data, with
    // "search" set to true.
    public boolean onSearchRequested() {
        Bundle appData = new Bundle();
        appData.putString("title", titleText);
        appData.putString("filename", filename);
        appData.putBoolean("search", true);
        startSearch(null, false, appData, false);
        return true;
    }

    // Every outgoing search intent gets the current title and filename, which onCreate reads back
    // from the search intent; other intents pass through unchanged.
    public void startActivity(Intent intent) {
        // check if search intent
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.putExtra("title", titleText);
            intent.putExtra("filename", filename);
            intent.putExtra("search", true);
        }
        super.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Copies the current title, filename and search flag onto the incoming intent before
        // handing it to the superclass.
        intent.putExtra("title", titleText);
        intent.putExtra("filename", filename);
        intent.putExtra("search", true);
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Records the index of each expanded group so onCreate can reopen them after recreation;
        // an empty list is stored when none are open.
        LogHelper.debug(TAG, "onSaveInstanceState()");

        // Check expanded views
        ArrayList<Integer> expandedGroups = new ArrayList<Integer>();
        for (int i = 0; i < mList.size(); i++) {
            boolean isExpanded = adapter.isExpanded(i);
            if (isExpanded) {
                expandedGroups.add(i);
            }
        }

        LogHelper.debug(TAG, "onSaveInstanceState, expandedGroups: " + expandedGroups);

        savedInstanceState.putIntegerArrayList("expanded_groups", expandedGroups);

        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * An {@link com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener} that refreshes the list
     * when an item has been moved.
     */
    private class MyOnItemMovedListener implements OnItemMovedListener {

        /**
         * Only refreshes the views; the groups themselves are reordered in swapItems.
         */
        @Override
        public void onItemMoved(final int originalPosition, final int newPosition) {
            adapter.notifyDataSetChanged();
        }

    }

    private static class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        private final DynamicListView mListView;

        MyOnItemLongClickListener(final DynamicListView listView) {
            mListView = listView;
        }

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            LogHelper.debug(TAG, "onItemLongClick, pos: " + position + ", mListView: " + mListView);
            if (mListView != null) {
                // Adapter positions include header views, so the header count is subtracted to get
                // the index startDragging expects.
                mListView.startDragging(position - mListView.getHeaderViewsCount());
            }
            return true;
        }
    }

    // Supplies each card with a group title row and a content view listing its diagnoses, reading
    // mList directly rather than the library's own item list.
    private class MyExpandableListItemAdapter extends ExpandableListItemAdapter<GroupItem> {

        private final Context mContext;
        private View.OnClickListener starListener;
        private LayoutInflater inflater;

        public MyExpandableListItemAdapter(final Context context, View.OnClickListener starListener) {
            // Uses the library card layout, whose title and content containers receive the views
            // built by getTitleView and getContentView.
            super(context, R.layout.activity_expandablelistitem_card, R.id.activity_expandablelistitem_card_title, R.id.activity_expandablelistitem_card_content);
            mContext = context;
            inflater = LayoutInflater.from(mContext);
            this.starListener = starListener;

            // Registers each group with the base adapter; getCount and getItemId still answer from
            // mList.
            for (GroupItem currentItem : mList) {
                add(currentItem);
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean hasStableIds() {
            // Ids come from the group title's hash, so an id moves with its group when groups are
            // swapped.
            return true;
        }

        @Override
        public long getItemId(final int position) {
            return mList.get(position).title.hashCode();
        }

        @NonNull
        @Override
        public View getTitleView(final int position, final View convertView, @NonNull final ViewGroup parent) {
            final GroupItem item = mList.get(position);
            final GroupHolder holder;
            View root = convertView;
            // Inflates and caches child views in a GroupHolder only for a new row; recycled rows
            // reuse the holder from their tag, so the drag icon bitmap is set once.
            if (convertView == null) {
                holder = new GroupHolder();
                root = inflater.inflate(R.layout.diagnose_group_item, parent, false);
                holder.title = (TextView) root.findViewById(R.id.textTitle);
                holder.manualSort = (ImageView) root.findViewById(R.id.diagnose_group_item_manual_sort);
                holder.manualSort.setImageBitmap(dragIcon);
                holder.arrow = (ImageView) root.findViewById(R.id.diagnose_group_item_arrow);
                root.setTag(holder);

            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.title.setText(item.title);

            // In sort mode the arrow is hidden and the drag handle shown; pressing the handle
            // starts dragging this group, and returning false lets the touch continue to other
            // handlers.
            if (mInEdit) {
                holder.arrow.setVisibility(View.INVISIBLE);
                holder.manualSort.setVisibility(View.VISIBLE);
                holder.manualSort.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // If action down startDragging
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mListView.startDragging(position);
                        }

                        return false;
                    }
                });
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.manualSort.setVisibility(View.GONE);
                holder.manualSort.setOnTouchListener(null);

                // Outside sort mode the arrow shows the group's current expanded state.
                if (isExpanded(position)) {
                    holder.arrow.setImageBitmap(arrowDown);
                } else {
                    holder.arrow.setImageBitmap(arrowRight);
                }
            }

            if (!mInEdit) {
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds this group's on-screen row by subtracting the first visible
                        // position, so position 5 with first visible 3 gives child 2. A row
                        // scrolled out of view returns null and the click is ignored.
                        View vv = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                        if (vv == null) {
                            return;
                        }

                        ImageView arrow = (ImageView) vv.findViewById(R.id.diagnose_group_item_arrow);

                        if (adapter.isExpanded(position)) {
                            adapter.collapse(position);
                            arrow.setImageBitmap(arrowRight);
                        } else {
                            adapter.expand(position);
                            arrow.setImageBitmap(arrowDown);
                        }
                    }
                });
            } else {
                // While sorting, title taps are cleared so groups cannot open during a drag.
                root.setOnClickListener(null);
            }

            return root;
        }

        @NonNull
        @Override
        public View getContentView(final int position, final View convertView, @NonNull final ViewGroup parent) {
            // Fills one LinearLayout with a row per diagnose of the group, clearing it first so
            // repeated calls do not stack rows.
            ArrayList<Diagnose> items = mList.get(position)
                    .items;
            View root = convertView;
            ChildHolder holder;

            if (convertView == null) {
                holder = new ChildHolder();
                root = inflater.inflate(R.layout.diagnose_child_item_holder, parent, false);
                holder.ll = (LinearLayout) root.findViewById(R.id.diagnose_child_item_holder_layout);
            } else {
                // The holder was stored on the tag at the end of the previous call for this view.
                holder = (ChildHolder) root.getTag();
            }

            holder.ll.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                Diagnose diagnose = items.get(i);
                View view;
                ChildInnerHolder innerHolder;
                // A cached row from mContentViews already carries its ChildInnerHolder as its
                // default tag.
                if (mContentViews.containsKey(diagnose.getId())) {
                    // Reuse the cached row for this diagnose
                    view = mContentViews.get(diagnose.getId());
                    innerHolder = (ChildInnerHolder) view.getTag();
                } else {
                    innerHolder = new ChildInnerHolder();
                    view = inflater.inflate(R.layout.diagnose_child_item, parent, false);
                    innerHolder.title = (TextView) view.findViewById(R.id.textTitle);
                    innerHolder.code = (TextView) view.findViewById(R.id.textHint);
                    innerHolder.star = (ImageView) view.findViewById(R.id.diagnose_child_star);
                    view.setTag(innerHolder);
                }

                innerHolder.title.setText(diagnose.getTitle());
                innerHolder.code.setText(diagnose.getCode());


                // Star image reflects the favorites state at draw time, which the star listener
                // changes before calling notifyDataSetChanged.
                if (appState.diagnoseIsInFavorites(diagnose)) {
                    innerHolder.star.setImageDrawable(appState.getStarSelected());
                } else {
                    innerHolder.star.setImageDrawable(appState.getStar());
                }
                view.setOnClickListener(starListener);
                // Keyed tag holding the Diagnose for the star listener; the default tag keeps the
                // ChildInnerHolder, so the two never overwrite each other.
                view.setTag(R.id.program_cell_title, diagnose);
                mContentViews.put(diagnose.getId(), view);
                LogHelper.debug(TAG, "holder.ll: " + holder.ll + ", view: " + view);
                // A cached row can still belong to a container from an earlier call, and Android
                // throws IllegalStateException when a view that has a parent is added again, so it
                // is detached first.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                holder.ll.addView(view);
            }
            root.setTag(holder);
            return root;
        }

        /**
         * Swaps two groups in mList, then rebuilds the favorites list by walking groups in their
         * new order. Groups [A, B] with favorites a1 and b1 become [B, A], giving [b1, a1], which
         * is saved so the next favorites screen is grouped in that order.
         */
        @Override
        public void swapItems(final int positionOne, final int positionTwo) {
            GroupItem temp = mList.get(positionOne);
            mList.set(positionOne, mList.get(positionTwo));
            mList.set(positionTwo, temp);

            // Store the favorites in the new group order
            ArrayList<Diagnose> diagnoseFavorites = new ArrayList<Diagnose>();
            for (GroupItem group : mList) {
                for (Diagnose d : group.items) {
                    if (appState.diagnoseIsInFavorites(d)) {
                        diagnoseFavorites.add(d);
                    }
                }
            }

            appState.setDiagnoseFavoritesList(diagnoseFavorites);

            notifyDataSetChanged();
        }
    }

    // Groups compare and hash by title only; grouping in onCreate relies on this, and title must
    // be non-null before either method runs.
    private static class GroupItem {
        String title;
        ArrayList<Diagnose> items = new ArrayList<Diagnose>();

        @Override
        public int hashCode() {
            return title.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return this.title.equals(((GroupItem) o).title);
        }
    }

    private static class ChildItem {

        String title;
        String hint;

    }

    // Child views of a group title row, stored on the row's tag so recycled rows skip
    // findViewById.
    private static class GroupHolder {
        TextView title;
        ImageView manualSort;
        ImageView arrow;
    }

    // Holds the LinearLayout that getContentView fills with diagnose rows.
    private static class ChildHolder {

        LinearLayout ll;

    }

    // Views of one diagnose row, kept as its default tag so cached rows can be rebound.
    private static class ChildInnerHolder {

        TextView title;
        TextView code;
        ImageView star;

    }

}
