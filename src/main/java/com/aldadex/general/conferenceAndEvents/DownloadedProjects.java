/*
 * Lists the projects held by the application state as a grid of tappable icons. If shared
 * preferences hold a saved active project, onCreate instead makes it the logged-in user and jumps
 * straight to its home screen. Tapping an icon saves that project as active and opens its home
 * screen. Long-pressing starts a drag that reveals a trash area, and dropping on it removes the
 * project from the list and deletes its files. The column count and item sizes computed in
 * onCreate are shared by the adapter, the view holders and the spacing decoration, so they must be
 * set before the adapter is attached.
 */
package com.aldadex.general.conferenceAndEvents;

import android.animation.Animator;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarerio.sof2018.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.notifyer.Notifyer;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.projects.Project;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadedProjects extends SlidingMenuActivity {

    private final String TAG = "DownloadedProjects";

    @BindView(R.id.cae_add_project_holder)
    RelativeLayout mAddProjectHolder;
    @BindView(R.id.cae_projects_recycler_view)
    RecyclerView    projectsGrid;
    @BindView(R.id.cae_projects_trash_holder)
    RelativeLayout  trashHolder;
    @BindView(R.id.cae_background_image)
    ImageView backgroundImage;

    /**
     * The adapter reads this list on every call. deleteProject replaces it with the list the
     * application state returns after the removal, then notifies the adapter.
     */
    private ArrayList<AppUser>  mProjectAppUsers;
    private Global              appState;
    private ProjectsAdapter     adapter;
    /**
     * Set once in onCreate from the screen width. The view holders read these values, so the grid
     * keeps the sizes computed at creation.
     */
    private int                 columns, columnWidth, iconSize;
    /**
     * Set by the long-click listener when a drag starts and read by deleteProject when the item is
     * dropped on the trash area.
     */
    private AppUser             longClickedProject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action bar stays (SlidingMenuActivity and the code below use it) and is hidden below.
        super.onCreate(savedInstanceState);
        appState = (Global) getApplicationContext();
        Bundle extras = getIntent().getExtras();
        Log.d(TAG, "onCreate() - DownloadedProjets");
        setContentView(R.layout.cae_downloaded_projects);
        ButterKnife.bind(this);

        // ACTION BAR
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.setup(actionBar, DownloadedProjects.this);
        actionBar.setTitle("");
        actionBar.hide();

        // BACKGROUND IMAGE
        ImageHelper.setImageToView("downloaded_projects_background.jpg", "", null, backgroundImage, appState.getScreenPixelsX(), appState.getScreenPixelsY(), -1, false, appState);

        mAddProjectHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddProjectView();
            }
        });

        // A stored active user short-circuits the list: the activity opens that project's home
        // screen and returns before the grid, the drag listener and the push handling are set up.
        SharedPreferences setup = appState.getSharedPreferencesRoot();
        String activeAppUserStr = setup.getString("ACTIVE_APP_USER", "");
        LogHelper.debug(TAG, "onCreate, active user: " + activeAppUserStr + ", length: " + activeAppUserStr.length());

        if (activeAppUserStr.length() > 0) {
            try {
                JSONObject activeAppUserObject = new JSONObject(activeAppUserStr);
                AppUser project = new AppUser(activeAppUserObject);

                Global.setLoggedInAppUser(project);
                CAEHelper.showHomeScreen(project.getProject(), this);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mProjectAppUsers = appState.getDownloadedProjectListAppUsers();

        for (AppUser appUser : mProjectAppUsers) {
            Log.d(TAG, "onCreate, downloaded project: " + appUser.getProject().getName());
        }

        // Example: on a 1080-pixel-wide screen where getDip(10) is 30 and getDip(90) is 270,
        // columns = 1080 / 300 = 3, columnWidth = 1080 / 3 - 30 = 330 and iconSize = (int) 214.5 =
        // 214.
        int paddingPixels = appState.getDip(10);
        columns = appState.getScreenPixelsX() / (appState.getDip(90) + paddingPixels);
        columnWidth = appState.getScreenPixelsX() / columns - paddingPixels;
        iconSize = (int) (columnWidth * 0.65);

        Log.d(TAG, "ProjectsAdapter, screen pixels: " + appState.getScreenPixelsX());
        Log.d(TAG, "ProjectsAdapter, columns: " + columns);
        Log.d(TAG, "ProjectsAdapter, columnWidth: " + columnWidth);
        Log.d(TAG, "ProjectsAdapter, iconSize: " + iconSize);

        // The adapter's view holders read columnWidth and iconSize, so the sizing above has to run
        // first.
        adapter = new ProjectsAdapter(this);

        GridLayoutManager manager = new GridLayoutManager(this, columns);
        projectsGrid.setLayoutManager(manager);
        // The spacing equals paddingPixels, the same amount subtracted from each column width
        // above.
        projectsGrid.addItemDecoration(new GridSpacingItemDecoration(columns, appState.getDip(10), true));
        projectsGrid.setItemAnimator(new DefaultItemAnimator());
        projectsGrid.setAdapter(adapter);

        // LISTENER
        trashHolder.setOnDragListener(new MyDragListener());

        // PUSH
        if (extras != null) {
            if (extras.containsKey("notificationTitle")) {
                String pushTitle = extras.getString("notificationTitle");
                String pushMessage = extras.getString("notificationMessage");
                String project = extras.getString("notificationProject");
                String infoList = extras.getString("notificationInfoList", "");
                int infoId = extras.getInt("notificationInfoId",-1);
                LogHelper.debug(TAG, "onCreate, infoList: " + infoList + ", infoId: " + infoId);

                Pushable pushable = null;
                // An info target is attached only when both a non-empty list name and a
                // non-negative id arrive; otherwise the message is shown without one.
                if (infoList.length() > 0 && infoId >= 0) {
                    pushable = new Pushable(pushTitle, "INFO_INNER", infoList, "" + infoId);
                }

                LogHelper.debug(TAG, "ConferenceHomeActivity - push title: " + pushTitle);

                // The push message is shown only if Notifyer accepts the project name passed in
                // the extras.
                if (Notifyer.hasProjectName(project, project, this)) {
                    appState.showPushMessage(pushTitle, pushMessage, pushable, this);
                }
            }
        }
    }

    private void showAddProjectView() {
        Log.d(TAG, "showAddProjectView()");
        startActivity(new Intent(this, AddProjectView.class));
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Long-pressing an item records its AppUser tag and starts a system drag with the item view as
     * local state. It then hides the original item and fades in the trash area. Returning true
     * consumes the long press, so no click follows.
     */
    private final class ProjectLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            Log.d(TAG, "onLongClick, project: " + view.getTag());
            longClickedProject = (AppUser) view.getTag();

            // The clip data is empty because the drop handler uses longClickedProject rather than
            // the dragged payload.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            view.startDrag(data, shadowBuilder, view, 0);
            // INVISIBLE rather than GONE keeps the grid cell in place. MyDragListener shows the
            // item again if the drag ends without a drop.
            view.setVisibility(View.INVISIBLE);

            // The trash area is GONE between drags, so its visibility must be restored before the
            // fade-in can be seen.
            trashHolder.setVisibility(View.VISIBLE);
            trashHolder.animate().alpha(1f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            return true;
        }
    }

    public class ProjectsAdapter extends RecyclerView.Adapter<ProjectsAdapter.MyViewHolder> {
        private Context     mContext;

        /**
         * Each holder sizes its cell from the activity's columnWidth and iconSize once, so every
         * recycled holder keeps the grid computed in onCreate.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView             title, badge;
            public ImageView            icon;
            public RelativeLayout       mainHolder;

            public MyViewHolder(View view) {
                super(view);
                title           = (TextView) view.findViewById(R.id.win8_button_text);
                badge           = (TextView) view.findViewById(R.id.win8_button_badge);
                icon            = (ImageView) view.findViewById(R.id.win8_button_image);
                mainHolder      = (RelativeLayout) view.findViewById(R.id.win8_button_layout);

                int iconPadding = appState.getDip(3);

                title.setLines(2);
                title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                title.setPadding(iconPadding, 0, iconPadding, 0);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                title.setTextColor(Color.WHITE);

                icon.getLayoutParams().width = iconSize;
                icon.getLayoutParams().height = iconSize;

                mainHolder.getLayoutParams().width = columnWidth;
                mainHolder.getLayoutParams().height = columnWidth;
            }
        }


        public ProjectsAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public ProjectsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.win8_button, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Reads the activity field directly, so the list swapped in by deleteProject is used
            // after notifyDataSetChanged.
            AppUser appUser = mProjectAppUsers.get(position);
            final Project project = appUser.getProject();

            holder.title.setText(project.getTitle());
            holder.badge.setVisibility(View.GONE);

            // Reset to visible because a holder reused after a long press may still be INVISIBLE.
            holder.mainHolder.setVisibility(View.VISIBLE);
            // Both the click and the long-click listeners read this AppUser tag back to know which
            // project was touched.
            holder.mainHolder.setTag(appUser);
            holder.mainHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUser appUser = (AppUser) v.getTag();

                    Global.setLoggedInAppUser(appUser);
                    // Saving the choice as ACTIVE_APP_USER means the next onCreate skips this list
                    // and opens the project directly.
                    SharedPreferences.Editor editor = appState.getSharedPreferencesRoot().edit();
                    editor.putString("ACTIVE_APP_USER", appUser.toJSON().toString());
                    editor.commit();

                    Log.d(TAG, "onClick: " + appUser.getProject().getTitle());
                    CAEHelper.showHomeScreen(project, DownloadedProjects.this);
                }
            });

            // Clearing first keeps a recycled holder from showing the previous project's icon
            // while the new one loads.
            holder.icon.setImageBitmap(null);
            // Loads icon_152.png from the project's storage folder and passes aic_mini.png as the
            // backup image.
            ImageHelper.setImageToViewWithFullPathWithBackup(appState.getStoragePath(project.getName()) + File.separator + "icon_152.png", "aic_mini.png", holder.icon,
                    iconSize, iconSize, 30, appState);

            holder.mainHolder.setOnLongClickListener(new ProjectLongClickListener());
        }

        @Override
        public int getItemCount() {
            return mProjectAppUsers.size();
        }
    }

    /**
     * Splits the spacing so that, with includeEdge true, the outer edges and the gaps between
     * columns each get the full spacing, while every item keeps the same total horizontal inset.
     * Example with spanCount 3 and spacing 30: columns 0, 1 and 2 get left/right insets of 30/10,
     * 20/20 and 10/30. Each adjacent pair then sums to 30, and every item loses 40 pixels.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The divisions below are integer divisions. When spacing is not a multiple of
            // spanCount, the insets can differ by a pixel.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, while every item gets bottom spacing, which
                // supplies the gap between rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the same example gives 0/20, 10/10 and 20/0, so the outer edges
                // are flush and only rows after the first get top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Handles drags over the trash area. Entering and exiting switch its red shade, and a drop
     * deletes longClickedProject. When the drag ends, the hidden item is restored if nothing was
     * dropped, and the trash area fades out.
     */
    class MyDragListener implements View.OnDragListener {
        /**
         * Carries the drop result from ACTION_DROP to ACTION_DRAG_ENDED. It is reset there so the
         * next drag starts clean.
         */
        private boolean deleted = false;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // The local state is the item view that the long-click listener passed to startDrag.
            final View view = (View)event.getLocalState();
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    trashHolder.setBackgroundColor(Helper.getColor(R.color.holo_red_dark));
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    trashHolder.setBackgroundColor(Helper.getColor(R.color.holo_red_light));
                    break;
                case DragEvent.ACTION_DROP:
                    deleted = true;
                    Log.d(TAG, "onDrag, dropped: " + longClickedProject);
                    deleteProject();
                    Toast.makeText(DownloadedProjects.this, getString(R.string.cae_successfully_deleted), Toast.LENGTH_SHORT).show();
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // After a drop the item view stays hidden. It becomes visible again only when
                    // onBindViewHolder reuses it.
                    if (!deleted) {
                        view.setVisibility(View.VISIBLE);
                    }
                    deleted = false;

                    trashHolder.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The area is hidden only once the fade finishes, so it disappears
                            // smoothly and takes no touches while GONE.
                            trashHolder.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * The list is updated first, so the grid refreshes even if locating the files fails. A
     * FileNotFoundException from getRootFile is only logged, and the files stay in place.
     */
    private void deleteProject() {
        appState.removeDownloadedProjectListAppUser(longClickedProject);
        mProjectAppUsers = appState.getDownloadedProjectListAppUsers();
        adapter.notifyDataSetChanged();

        try {
            File rootWebsite = appState.getRootFile(longClickedProject.getProjectStr());
            LogHelper.debug(TAG,"Delete: " + rootWebsite.getAbsolutePath());
            // Context.deleteFile removes the app-private file named by the project string. This is
            // separate from the project's root folder, which is removed next.
            deleteFile(longClickedProject.getProjectStr());
            deleteRecursive(rootWebsite);
            LogHelper.debug(TAG,"Deleted?: " + rootWebsite.exists());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Children are deleted before their folder because File.delete does not remove a non-empty
     * directory. A failed delete is ignored.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
}
