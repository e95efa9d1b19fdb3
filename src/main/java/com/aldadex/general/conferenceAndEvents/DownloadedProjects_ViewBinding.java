/*
 * Fills the four bound view fields of DownloadedProjects by looking up required views by id under
 * a root view, and clears them again on unbind.
 */
package com.aldadex.general.conferenceAndEvents;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldadex.general.R;

public class DownloadedProjects_ViewBinding implements Unbinder {
  private DownloadedProjects target;

  @UiThread
  public DownloadedProjects_ViewBinding(DownloadedProjects target) {
    // Uses the window's decor view as the search root, so the views are found only after
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownloadedProjects_ViewBinding(DownloadedProjects target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing or the view has
    // another type.
    target.mAddProjectHolder = Utils.findRequiredViewAsType(source, R.id.cae_add_project_holder, "field 'mAddProjectHolder'", RelativeLayout.class);
    target.projectsGrid = Utils.findRequiredViewAsType(source, R.id.cae_projects_recycler_view, "field 'projectsGrid'", RecyclerView.class);
    target.trashHolder = Utils.findRequiredViewAsType(source, R.id.cae_projects_trash_holder, "field 'trashHolder'", RelativeLayout.class);
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.cae_background_image, "field 'backgroundImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadedProjects target = this.target;
    // A second unbind throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddProjectHolder = null;
    target.projectsGrid = null;
    target.trashHolder = null;
    target.backgroundImage = null;
  }
}
