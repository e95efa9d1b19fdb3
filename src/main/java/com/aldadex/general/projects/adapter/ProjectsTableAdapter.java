/*
 * Builds the rows of a projects list from Project objects, and also supplies sticky headers and
 * swipe-to-undo rows for the list libraries it implements. Each row shows title, location and date
 * range, plus a logo loaded through the shared Universal Image Loader from a local file or a
 * remote path. The right-hand indicator depends on three things: whether the project is in the
 * app's downloaded list, whether it has an entry in mActiveDownloads, or neither. Callers drive
 * download progress through setActiveDownload and removeActiveDownload, and edit mode swaps every
 * logo for a trash icon.
 */
package com.aldadex.general.projects.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.projects.Project;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProjectsTableAdapter extends ArrayAdapter<Project> implements UndoAdapter, StickyListHeadersAdapter {
    private static final String TAG = "ProjectsTableAdapter";
    /**
     * Two formats share one instance each across all adapters: the short one serves row dates and
     * sticky headers, the long one the header text inside each cell.
     */
    private static final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat mFormatLong = new SimpleDateFormat("d MMM yyyy");
    private final Context mContext;
    private ArrayList<Project> mList;
    /**
     * Maps project name to download percentage on a 0 to 100 scale, matching the progress bar max
     * set in getView; a key being present is what marks a download as in progress.
     */
    private HashMap<String, Integer> mActiveDownloads;
    private boolean mIsDownloaded;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private Global appState;
    private LayoutInflater mInflater;
    private boolean mIsInEditMode;

    public ProjectsTableAdapter(Context context, int resource,
                                int textViewResourceId, List<Project> list, boolean isDownloaded) {
        super(context, resource, textViewResourceId, list);
        LogHelper.debug(TAG, "ProjectsTableAdapter() - mList: " + mList);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appState = (Global) context.getApplicationContext();

        // The cast requires callers to pass an ArrayList, otherwise a ClassCastException is thrown
        // here; the same list also goes to super, so both views of the data match until
        // removeProject or setData replace mList.
        mList = (ArrayList<Project>) list;
        mActiveDownloads = new HashMap<>();
        mIsDownloaded = isDownloaded;


        // Initialises the process-wide ImageLoader singleton with a default configuration; the
        // options turn off memory and disk caching, so each display loads the image again, and
        // apply EXIF orientation.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Project proj = mList.get(position);

        // Fetched once per bind and only used at the end, where List.contains decides whether this
        // project counts as downloaded, relying on Project.equals.
        final ArrayList<Project> list = appState.getDownloadedProjectsList(appState.getRootProjectName());
        final ProjectViewHolder viewHolder;
        // Views are inflated only when no recycled view is given; the holder caches the lookups
        // and the tinted disclosure arrow, so recycled rows skip findViewById and bitmap work.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.project_cell, parent, false);
            viewHolder = new ProjectViewHolder();

            viewHolder.header = (TextView) convertView.findViewById(R.id.project_header_title);
            viewHolder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.project_header_layout);
            viewHolder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.project_main_layout);
            viewHolder.title = (TextView) convertView.findViewById(R.id.project_title);
            viewHolder.location = (TextView) convertView.findViewById(R.id.project_location);
            viewHolder.dates = (TextView) convertView.findViewById(R.id.project_dates);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.project_icon);
            viewHolder.downloadArrow = (ImageView) convertView.findViewById(R.id.project_download_arrow);
            viewHolder.disclosureArrow = (ImageView) convertView.findViewById(R.id.project_disclosure_arrow);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.project_progress_bar);

            final int color = convertView.getResources().getColor(R.color.disclosure);
            // Multiplying by 0 and adding the colour replaces every pixel's RGB with the
            // disclosure colour while alpha is kept, so the arrow is drawn in that one colour.
            LightingColorFilter lightingColorFilter = new LightingColorFilter(0, color);
            final Bitmap disclosureBitmap = appState.bitmapWithKeptRatio(R.drawable.icon_arrow_right_trim, 30, 30);
            viewHolder.disclosureArrow.setImageBitmap(disclosureBitmap);
            viewHolder.disclosureArrow.getDrawable().setColorFilter(lightingColorFilter);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProjectViewHolder) convertView.getTag();
        }

        LogHelper.debug(TAG, "proj.starts(): " + proj.getStarts());

        viewHolder.header.setText(mFormatLong.format(proj.getStarts()));


        // In clinic mode the header and date lines are hidden, and the main layout gets an 8 top
        // margin and 10 bottom padding, both converted through getDip; this runs on every bind
        // while the mode holds.
        if (appState.getSL(appState.getProjectName()).isClinic()) {
            viewHolder.headerLayout.setVisibility(View.GONE);
            viewHolder.dates.setVisibility(View.GONE);


            RelativeLayout.LayoutParams params;
            params = (RelativeLayout.LayoutParams) viewHolder.mainLayout.getLayoutParams();
            params.topMargin = appState.getDip(8);
            viewHolder.mainLayout.setLayoutParams(params);
            viewHolder.mainLayout.setPadding(0, 0, 0, appState.getDip(10));

        }

        LogHelper.debug(TAG, "proj.getLocation(): " + proj.getLocation());

        viewHolder.title.setText(proj.getTitle());
        viewHolder.location.setText(proj.getLocation());
        viewHolder.location.setVisibility(View.VISIBLE);
        // Produces text of the form yyyy-MM-dd - yyyy-MM-dd from the project's start and end
        // dates.
        String datesString = mFormat.format(proj.getStarts()) + " - "
                + mFormat.format(proj.getEnds());
        viewHolder.dates.setText(datesString);

        LogHelper.debug(TAG, "Project.logo(): " + proj.getLogo());

        if (mIsInEditMode) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            mImageLoader.displayImage("drawable://" + R.drawable.ic_trash_icon, viewHolder.icon, mOptions);
        } else {
            // An empty logo string hides the icon entirely; getLogo must not return null here.
            if (proj.getLogo().length() > 0) {
                viewHolder.icon.setVisibility(View.VISIBLE);
                File logoFile = null;
                // A failed file lookup is only printed, which leaves logoFile null and sends the
                // code to the remote path built from the project name followed by the logo path.
                try {
                    logoFile = appState.getFile(proj.getLogo());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (logoFile != null) {
                    mImageLoader.displayImage("file://" + logoFile.getAbsolutePath(), viewHolder.icon, mOptions);
                } else {
                    String imageURL = "https://www.projects-host.example/servers/" + proj.getName() + proj.getLogo();
                    LogHelper.debug(TAG, "icon url: " + imageURL);
                    mImageLoader.displayImage(imageURL, viewHolder.icon, mOptions);
                }

            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }
        }

        // The three states are checked in order, so a project already in the downloaded list shows
        // the disclosure arrow even if a progress entry remains. Otherwise an entry shows the bar
        // at its stored percentage, and with neither the download arrow appears.
        if (list.contains(proj)) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.downloadArrow.setVisibility(View.GONE);
            viewHolder.disclosureArrow.setVisibility(View.VISIBLE);
        } else if (mActiveDownloads.containsKey(proj.getName())) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.downloadArrow.setVisibility(View.GONE);
            viewHolder.disclosureArrow.setVisibility(View.GONE);
            viewHolder.progressBar.setMax(100);
            viewHolder.progressBar.setProgress(mActiveDownloads.get(proj.getName()));
        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.downloadArrow.setVisibility(View.VISIBLE);
            viewHolder.disclosureArrow.setVisibility(View.GONE);
        }

        // The row view's id is set to its list position.
        convertView.setId(position);


        return convertView;
    }

    /**
     * Adds or overwrites the percentage but does not refresh; the bar changes only when getView
     * next runs for that row.
     */
    public void setActiveDownload(String projName, int progress) {
        mActiveDownloads.put(projName, progress);
    }

    public HashMap<String, Integer> getActiveDownloads() {
        return mActiveDownloads;
    }

    public void removeActiveDownload(String projName) {
        mActiveDownloads.remove(projName);
    }

    /**
     * Deletes the project at this position from the app's downloaded store by name, then replaces
     * mList with the freshly fetched downloaded list and redraws, so afterwards the rows come from
     * that list.
     */
    public void removeProject(int position) {

        appState.removeDownloadedProjectFromList(mList.get(position).getName());
        final ArrayList<Project> list = appState.getDownloadedProjectsList(appState.getRootProjectName());
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Swaps the backing list without notifying; getCount and getView read mList, so the caller
     * must call notifyDataSetChanged to see it.
     */
    public void setData(ArrayList<Project> result) {
        mList = result;
    }

    /**
     * The count follows mList rather than the list given to super, so it tracks setData and
     * removeProject.
     */
    @Override
    public int getCount() {
        return mList.size();
    }

    // below is the undo visual settings
    @NonNull
    @Override
    public View getUndoView(int i, View view, @NonNull ViewGroup viewGroup) {
        // A recycled undo row is reused as is; otherwise undo_row is inflated without being
        // attached to the parent.
        return view != null ? view
                : LayoutInflater.from(getContext()).inflate(
                R.layout.undo_row,
                viewGroup,
                false);
    }

    @NonNull
    @Override
    public View getUndoClickView(@NonNull View view) {
        // The button inside the undo row that the swipe-dismiss library uses to restore the item.
        return view.findViewById(R.id.undo_row_undobutton);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The cast assumes recycled header views are the TextView inflated from list_header below.
        TextView tv = (TextView) convertView;

        if (tv == null) {
            tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.list_header, parent, false);
        }


        Project proj = mList.get(position);

        tv.setText(mFormat.format(proj.getStarts()));
        return tv;
    }

    /**
     * Using the position as header id gives every row its own header, so no two rows are grouped
     * under one date.
     */
    @Override
    public long getHeaderId(int position) {
        return position;
    }

    public void setIsInEditMode(boolean isInEditMode) {
        mIsInEditMode = isInEditMode;
    }

    static class ProjectViewHolder {
        TextView title;
        TextView header;
        TextView location;
        TextView dates;
        ImageView icon;
        ImageView downloadArrow;
        ImageView disclosureArrow;
        ProgressBar progressBar;
        RelativeLayout mainLayout;
        RelativeLayout headerLayout;

    }
}
