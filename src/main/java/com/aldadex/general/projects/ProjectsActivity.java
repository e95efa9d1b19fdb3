package com.aldadex.general.projects;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.projects.slide.ProjectsSlideView;
import com.aldadex.general.projects.slideFragments.PortalProjectsFragment;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

/**
 * The portal's project list: hosts ProjectsSlideView ("All" and "Downloaded" pages). Extras:
 * "title"; "only_projects" or "only_downloaded" to show a single page; "show_side_image" to show
 * projects_side_image.png beside the list (hidden when the image is missing). When a project is
 * downloaded or deleted on one page, both pages reload.
 */
public class ProjectsActivity extends SlidingMenuActivity implements PortalProjectsFragment.OnProjectEventListener {

	private static final String TAG = "ProjectsActivity";
	private static final String FRAGMENT_TAG = "projects_slide_view";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.projects_activity);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		String title = getIntent().getStringExtra("title");
		setActionBarTitle(title != null ? title : "");

		if (getIntent().getBooleanExtra("show_side_image", false)) {
			ImageView sideImage = (ImageView) findViewById(R.id.projects_activity_side_image);
			sideImage.setVisibility(View.VISIBLE);
			ImageHelper.setImageToViewWithHideIfNotFound("projects_side_image.png", "", sideImage,
					appState.getScreenPixelsX() / 3, appState.getScreenPixelsY(), appState);
		}

		if (savedInstanceState == null) {
			ProjectsSlideView slideView = new ProjectsSlideView();
			// The page choice is passed on as is; the slide view only checks which keys exist.
			Bundle args = new Bundle();
			if (getIntent().hasExtra("only_projects")) {
				args.putBoolean("only_projects", true);
			} else if (getIntent().hasExtra("only_downloaded")) {
				args.putBoolean("only_downloaded", true);
			}
			slideView.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.projects_activity_container, slideView, FRAGMENT_TAG)
					.commit();
		}
	}

	@Override
	public void onProjectedDeleted() {
		reloadPages();
	}

	@Override
	public void onProjectedDownloaded() {
		reloadPages();
	}

	private void reloadPages() {
		ProjectsSlideView slideView = (ProjectsSlideView) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if (slideView == null) return;
		for (int page : new int[]{ProjectsSlideView.PAGE_ALL_PROJECTS, ProjectsSlideView.PAGE_DOWNLOADED_PROJECTS}) {
			Fragment fragment = slideView.getRegisteredFragment(page);
			if (fragment instanceof PortalProjectsFragment && fragment.getView() != null) {
				((PortalProjectsFragment) fragment).reloadData();
			}
		}
	}
}
