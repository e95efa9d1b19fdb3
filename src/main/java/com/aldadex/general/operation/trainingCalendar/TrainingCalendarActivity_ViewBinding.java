/*
 * Connects each view field of TrainingCalendarActivity to its layout view by id, and sets those
 * fields back to null on unbind. The one-argument constructor takes the activity window's decor
 * view as the root and passes it to the two-argument constructor. unbind can succeed only once per
 * binding.
 */
package com.aldadex.general.operation.trainingCalendar;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldadex.general.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class TrainingCalendarActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in; unbind sets it to null, and that null is what marks
   * the bindings as cleared.
   */
  private TrainingCalendarActivity target;

  @UiThread
  public TrainingCalendarActivity_ViewBinding(TrainingCalendarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrainingCalendarActivity_ViewBinding(TrainingCalendarActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has a different type, and it
    // names the quoted field in the error.
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.operation_calendar_view, "field 'mCalendar'", MaterialCalendarView.class);
    target.mActivityInput = Utils.findRequiredViewAsType(source, R.id.operation_activity_input, "field 'mActivityInput'", EditText.class);
    target.mCommentInput = Utils.findRequiredViewAsType(source, R.id.operation_comment_input, "field 'mCommentInput'", EditText.class);
    target.mDateText = Utils.findRequiredViewAsType(source, R.id.operation_input_date_text_value, "field 'mDateText'", TextView.class);
    target.mInputHolder = Utils.findRequiredViewAsType(source, R.id.operation_input_holder, "field 'mInputHolder'", RelativeLayout.class);
    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.operation_save, "field 'mSaveButton'", TextView.class);
    target.mSaveDivider = Utils.findRequiredViewAsType(source, R.id.operation_activity_save_divider, "field 'mSaveDivider'", RelativeLayout.class);
    target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.operation_delete, "field 'mDeleteButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before it is nulled, and a second unbind throws
    // IllegalStateException.
    TrainingCalendarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity keeps no references to its views.
    target.mCalendar = null;
    target.mActivityInput = null;
    target.mCommentInput = null;
    target.mDateText = null;
    target.mInputHolder = null;
    target.mSaveButton = null;
    target.mSaveDivider = null;
    target.mDeleteButton = null;
  }
}
