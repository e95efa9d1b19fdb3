/*
 * Fills each view field of an OperationEditActivity with the view that has the matching id under a
 * given root view. unbind later sets those fields back to null. The one-argument constructor
 * searches the activity's whole window by using its decor view as the root. Binding has to happen
 * after the layout is set. After unbind, the activity's view fields must not be used, and a second
 * unbind is refused.
 */
package com.aldadex.general.operation.addActivity;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldadex.general.R;

public class OperationEditActivity_ViewBinding implements Unbinder {
  /**
   * Keeps the bound activity so unbind can clear its fields. It is set to null by unbind, which
   * marks this binding as used up.
   */
  private OperationEditActivity target;

  @UiThread
  public OperationEditActivity_ViewBinding(OperationEditActivity target) {
    // The decor view covers the whole window, so each id below is searched for in everything the
    // activity has inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OperationEditActivity_ViewBinding(OperationEditActivity target, View source) {
    this.target = target;

    // Each lookup casts the view to the field's widget type. The quoted field name labels the
    // error raised when the id is missing or the view has another type. A layout change that drops
    // or retypes one of these views therefore fails here at bind time rather than later when the
    // field is used.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.operation_edit_activity_title_value, "field 'mTitle'", EditText.class);
    target.mDaysAfterTitle = Utils.findRequiredViewAsType(source, R.id.operation_edit_activity_days_title, "field 'mDaysAfterTitle'", TextView.class);
    target.mDaysAfter = Utils.findRequiredViewAsType(source, R.id.operation_edit_activity_days, "field 'mDaysAfter'", EditText.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.operation_edit_activity_repeat_radio_group, "field 'mRadioGroup'", RadioGroup.class);
    target.mRadioOne = Utils.findRequiredViewAsType(source, R.id.radio_repeat_1, "field 'mRadioOne'", RadioButton.class);
    target.mRadioTwo = Utils.findRequiredViewAsType(source, R.id.radio_repeat_2, "field 'mRadioTwo'", RadioButton.class);
    target.mRadioThree = Utils.findRequiredViewAsType(source, R.id.radio_repeat_3, "field 'mRadioThree'", RadioButton.class);
    target.mRadioFour = Utils.findRequiredViewAsType(source, R.id.radio_repeat_4, "field 'mRadioFour'", RadioButton.class);
    target.mRadioFive = Utils.findRequiredViewAsType(source, R.id.radio_repeat_5, "field 'mRadioFive'", RadioButton.class);
    target.mRadioSix = Utils.findRequiredViewAsType(source, R.id.radio_repeat_6, "field 'mRadioSix'", RadioButton.class);
    target.mRadioSeven = Utils.findRequiredViewAsType(source, R.id.radio_repeat_7, "field 'mRadioSeven'", RadioButton.class);
    target.mRadioEight = Utils.findRequiredViewAsType(source, R.id.radio_repeat_8, "field 'mRadioEight'", RadioButton.class);
    target.mTimeStart = Utils.findRequiredViewAsType(source, R.id.operation_edit_activity_start_time, "field 'mTimeStart'", Spinner.class);
    target.mTimeEnd = Utils.findRequiredViewAsType(source, R.id.operation_edit_activity_end_time, "field 'mTimeEnd'", Spinner.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.operation_edit_activity_duration, "field 'mDuration'", Spinner.class);
    target.mRepeatHolder = Utils.findRequiredViewAsType(source, R.id.operation_edit_activity_repeat_holder, "field 'mRepeatHolder'", RelativeLayout.class);
    target.mRepeatDivider = Utils.findRequiredViewAsType(source, R.id.operation_edit_activity_repeat_divider, "field 'mRepeatDivider'", RelativeLayout.class);
    target.mTimeHolder = Utils.findRequiredViewAsType(source, R.id.operation_edit_activity_time_holder, "field 'mTimeHolder'", RelativeLayout.class);
    target.mTimeDivider = Utils.findRequiredViewAsType(source, R.id.operation_edit_activity_time_divider, "field 'mTimeDivider'", RelativeLayout.class);
    target.mDurationHolder = Utils.findRequiredViewAsType(source, R.id.operation_edit_activity_duration_holder, "field 'mDurationHolder'", RelativeLayout.class);
    target.mDurationDivider = Utils.findRequiredViewAsType(source, R.id.operation_edit_activity_duration_divider, "field 'mDurationDivider'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OperationEditActivity target = this.target;
    // The first unbind sets target to null, so calling unbind again throws here instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the references to the views. After this, the activity's view
    // fields are null until it is bound again.
    target.mTitle = null;
    target.mDaysAfterTitle = null;
    target.mDaysAfter = null;
    target.mRadioGroup = null;
    target.mRadioOne = null;
    target.mRadioTwo = null;
    target.mRadioThree = null;
    target.mRadioFour = null;
    target.mRadioFive = null;
    target.mRadioSix = null;
    target.mRadioSeven = null;
    target.mRadioEight = null;
    target.mTimeStart = null;
    target.mTimeEnd = null;
    target.mDuration = null;
    target.mRepeatHolder = null;
    target.mRepeatDivider = null;
    target.mTimeHolder = null;
    target.mTimeDivider = null;
    target.mDurationHolder = null;
    target.mDurationDivider = null;
  }
}
