/*
 * Assigns the activity's four view fields from the views with the matching ids in the inflated
 * layout, and sets them back to null on unbind. Each lookup goes through findRequiredViewAsType,
 * which fails with the field's name in the message when a view is missing or has another type.
 */
package com.aldadex.general.conferenceAndEvents;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldadex.general.R;

public class AddProjectView_ViewBinding implements Unbinder {
    private AddProjectView target;

    @UiThread
    public AddProjectView_ViewBinding(AddProjectView target) {
        // The window's decor view is used as the root, so views are only found once setContentView
        // has run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddProjectView_ViewBinding(AddProjectView target, View source) {
        this.target = target;

        target.downloadHolder = Utils.findRequiredViewAsType(source, R.id.cae_fetch_project_holder, "field 'downloadHolder'", RelativeLayout.class);
        target.codeInput = Utils.findRequiredViewAsType(source, R.id.cae_project_code, "field 'codeInput'", EditText.class);
        target.loginProgress = Utils.findRequiredViewAsType(source, R.id.cae_progress, "field 'loginProgress'", ProgressBar.class);
        target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.cae_background_image, "field 'backgroundImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddProjectView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a second unbind throws instead of clearing
        // them twice.
        this.target = null;

        target.downloadHolder = null;
        target.codeInput = null;
        target.loginProgress = null;
        target.backgroundImage = null;
    }
}
