/*
 * Lets the user edit one Operation from the launching intent and append it to the
 * chosen-operations list of an OperationConfig, which also comes from the intent. onCreate copies
 * the operation's title, time after operation, repeat interval, start and end hours and duration
 * into the bound views. It shows or hides the repeat, time and duration sections by the
 * operation's advanced-settings flag. Choosing the save menu item runs onOptionsItemSelected,
 * which checks the inputs, writes them back to the same Operation, stores the longer list and
 * finishes with result code 100. Spinner positions map to hours and days by fixed offsets that
 * loading and saving must keep in step.
 */
package com.aldadex.general.operation.addActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

public class OperationEditActivity extends SlidingMenuActivity
{
    private static final String TAG = "OperationAddActivity";

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.operation_edit_activity_title_value) EditText mTitle;
    @BindView(R.id.operation_edit_activity_days_title) TextView mDaysAfterTitle;
    @BindView(R.id.operation_edit_activity_days) EditText mDaysAfter;
    @BindView(R.id.operation_edit_activity_repeat_radio_group) RadioGroup mRadioGroup;
    @BindView(R.id.radio_repeat_1) RadioButton mRadioOne;
    @BindView(R.id.radio_repeat_2) RadioButton mRadioTwo;
    @BindView(R.id.radio_repeat_3) RadioButton mRadioThree;
    @BindView(R.id.radio_repeat_4) RadioButton mRadioFour;
    @BindView(R.id.radio_repeat_5) RadioButton mRadioFive;
    @BindView(R.id.radio_repeat_6) RadioButton mRadioSix;
    @BindView(R.id.radio_repeat_7) RadioButton mRadioSeven;
    @BindView(R.id.radio_repeat_8) RadioButton mRadioEight;
    @BindView(R.id.operation_edit_activity_start_time) Spinner mTimeStart;
    @BindView(R.id.operation_edit_activity_end_time) Spinner mTimeEnd;
    @BindView(R.id.operation_edit_activity_duration) Spinner mDuration;

    @BindView(R.id.operation_edit_activity_repeat_holder) RelativeLayout mRepeatHolder;
    @BindView(R.id.operation_edit_activity_repeat_divider) RelativeLayout mRepeatDivider;
    @BindView(R.id.operation_edit_activity_time_holder) RelativeLayout mTimeHolder;
    @BindView(R.id.operation_edit_activity_time_divider) RelativeLayout mTimeDivider;
    @BindView(R.id.operation_edit_activity_duration_holder) RelativeLayout mDurationHolder;
    @BindView(R.id.operation_edit_activity_duration_divider) RelativeLayout mDurationDivider;

    public static final String OPERATION_ACTIVITY = "OPERATION_ACTIVITY";
    public static final String OPERATION_CONFIG = "OPERATION_CONFIG";
    
    /**
     * Converts between the operation's repeat interval, kept in seconds, and the whole hours
     * offered by the eight radio buttons.
     */
    private final int SECONDS_IN_HOUR = 3600;
    /**
     * The Operation being edited. It is taken from the intent extras and changed in place on save,
     * then appended to the config's list.
     */
    private Operation activity;
    /**
     * Supplies and stores the list of chosen operations. It must be present in the extras, because
     * saving calls it without a null check.
     */
    private OperationConfig oc;
    private Global appState;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operation_edit_activity);

        // Binding must come after setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        appState = Global.getAppState();
        
        // Setup action bar
        ActionBar actionBar = getSupportActionBar();

        getIntent().setAction(Intent.ACTION_VIEW);

        actionBar.setDisplayHomeAsUpEnabled(true);

        ActionBarHelper.setup(actionBar, this);

        setActionBarTitle("");
        
        // Getting extras
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            if (extras.containsKey(OPERATION_CONFIG))
            {
                oc = (OperationConfig) extras.get(OPERATION_CONFIG);
            }
        }

        // onCreate expects an Operation under OPERATION_ACTIVITY. Everything below reads activity
        // without a null check.
        if (extras != null)
        {
            if (extras.containsKey(OPERATION_ACTIVITY))
            {
                activity = (Operation) extras.get(OPERATION_ACTIVITY);
            }
        }

        LogHelper.debug(TAG, "onCreate, mTitle: " + mTitle + ", activity: " + activity);

        // Update title
        mTitle.setText(activity.getTitle());

        // Only one unit is shown, with years before months and months before days. If none of the
        // three is positive, the label and field keep their layout defaults.
        if (activity.getYearPlus() > 0)
        {
            mDaysAfterTitle.setText("År efter operation:");
            mDaysAfter.setText("" + activity.getYearPlus());
        }
        else if (activity.getMonthPlus() > 0)
        {
            mDaysAfterTitle.setText("Månader efter operation:");
            mDaysAfter.setText("" + activity.getMonthPlus());
        }
        else if (activity.getDayPlus() > 0)
        {
            mDaysAfterTitle.setText("Dagar efter operation:");
            mDaysAfter.setText("" + activity.getDayPlus());
        }

       // Populate start and end time
        populateStartAndEndTime(activity.getStartHour(), activity.getEndHour());

        // Populate duration
        populateDurationSpinner(activity.getNbrOfDays());
        
        // Show advanced settings
        if (activity.isUseAdvancedSettings())
        {
            mRepeatHolder.setVisibility(View.VISIBLE);
            mRepeatDivider.setVisibility(View.VISIBLE);
            mTimeHolder.setVisibility(View.VISIBLE);
            mTimeDivider.setVisibility(View.VISIBLE);
            mDurationHolder.setVisibility(View.VISIBLE);
            mDurationDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            mRepeatHolder.setVisibility(View.GONE);
            mRepeatDivider.setVisibility(View.GONE);
            mTimeHolder.setVisibility(View.GONE);
            mTimeDivider.setVisibility(View.GONE);
            mDurationHolder.setVisibility(View.GONE);
            mDurationDivider.setVisibility(View.GONE);
        }

        // Update repeat interval
        int repeatHour = activity.getRepeatEachXSecond() / SECONDS_IN_HOUR;

        LogHelper.debug(TAG, "onCreate, repeatHour: " + repeatHour);

        if (repeatHour == 1)
        {
            mRadioOne.setChecked(true);
        }
        else if (repeatHour == 2)
        {
            mRadioTwo.setChecked(true);
        }
        else if (repeatHour == 3)
        {
            mRadioThree.setChecked(true);
        }
        else if (repeatHour == 4)
        {
            mRadioFour.setChecked(true);
        }
        else if (repeatHour == 5)
        {
            mRadioFive.setChecked(true);
        }
        else if (repeatHour == 6)
        {
            mRadioSix.setChecked(true);
        }
        else if (repeatHour == 7)
        {
            mRadioSeven.setChecked(true);
        }
        else if (repeatHour == 8)
        {
            mRadioEight.setChecked(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_operation_edit_activity, menu);
        
        ActionBarHelper.setImageFilter(menu, this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();

        // Each failed check below shows a toast and returns true, so the activity stays open and
        // nothing is stored.
        if (id == R.id.action_save_activity)
        {
            LogHelper.debug(TAG, "saveActivityOnClick()");
            
            // Title
            if (mTitle.getText().length() > 0)
            {
                activity.setTitle("" + mTitle.getText());
            }
            else
            {
                Toast.makeText(this, "Var god ange en titel för aktiviteten.", Toast.LENGTH_SHORT).show();

                // Stop
                return true;
            }

            // Get days after
            int daysAfter = 0;

            try
            {
                // An empty field or text such as "abc" makes parseInt throw, which is caught here.
                // Negative numbers parse and pass.
                daysAfter = Integer.parseInt("" + mDaysAfter.getText());
            }
            catch (Exception e)
            {
                Toast.makeText(this, "Var god ange ett giltigt värde på tid efter operation.", Toast.LENGTH_SHORT).show();

                // Stop
                return true;
            }

            // Remember which unit was used before resetting
            int oldDayPlus = activity.getDayPlus();
            int oldMonthPlus = activity.getMonthPlus();
            int oldYearPlus = activity.getYearPlus();

            // Year, month and day after operation
            activity.setDayPlus(-1);
            activity.setMonthPlus(-1);
            activity.setYearPlus(-1);
            
            // Save days after
            if (oldDayPlus > 0)
            {
                activity.setDayPlus(daysAfter);
            }
            else if (oldMonthPlus > 0)
            {
                activity.setMonthPlus(daysAfter);
            }
            else if (oldYearPlus > 0)
            {
                activity.setYearPlus(daysAfter);
            }
            
            // Advanced settings
            boolean hasAdvancedSettings = activity.isUseAdvancedSettings();

            if (hasAdvancedSettings)
            {
                // Repeat
                int repeatId = mRadioGroup.getCheckedRadioButtonId();
                
                if (repeatId == -1)
                {
                    Toast.makeText(this, "Var god välj ett upprepningsintervall.", Toast.LENGTH_SHORT).show();
                    // The -1 reset above has already changed activity, so the old units are
                    // restored. A later save attempt can then find the original unit again.
                    activity.setDayPlus(oldDayPlus);
                    activity.setMonthPlus(oldMonthPlus);
                    activity.setYearPlus(oldYearPlus);

                    return true;
                } 
                
                int repeatHour = 1;
                
                // Starts at 1 and changes only for buttons two to eight, so mRadioOne needs no
                // branch of its own.
                if (mRadioTwo.isChecked())
                {
                    repeatHour = 2;
                }
                else if (mRadioThree.isChecked())
                {
                    repeatHour = 3;
                }
                else if (mRadioFour.isChecked())
                {
                    repeatHour = 4;
                }
                else if (mRadioFive.isChecked())
                {
                    repeatHour = 5;
                }
                else if (mRadioSix.isChecked())
                {
                    repeatHour = 6;
                }
                else if (mRadioSeven.isChecked())
                {
                    repeatHour = 7;
                }
                else if (mRadioEight.isChecked())
                {
                    repeatHour = 8;
                }
                
                int repeatSecond = SECONDS_IN_HOUR * repeatHour;
                activity.setRepeatEachXSecond(repeatSecond);

                // Start time and end time
                Hour start = (Hour) mTimeStart.getSelectedItem();
                Hour end = (Hour) mTimeEnd.getSelectedItem();
                
                // Equal hours pass, for example 08:00 to 08:00. Only an end hour earlier than the
                // start hour is rejected.
                if (end.hour < start.hour)
                {
                    Toast.makeText(this, "Sluttid måste vara efter starttid.", Toast.LENGTH_SHORT).show();
                    activity.setDayPlus(oldDayPlus);
                    activity.setMonthPlus(oldMonthPlus);
                    activity.setYearPlus(oldYearPlus);
                    return true;                
                }
                
                activity.setStartHour(start.hour);
                // The spinners offer whole hours only, so both minute fields are always reset to
                // 0.
                activity.setStartMinute(0);
                activity.setEndHour(end.hour);
                activity.setEndMinute(0);

                // Duration
                int nbrOfDays = mDuration.getSelectedItemPosition() + 1;
                activity.setNbrOfDays(nbrOfDays);
            }
            
            // Add to GA-statistics
            appState.addEvent(Global.GAClickName.PATIENT, "Training activity", "Add - " + activity.getId());

            // Local ID
            activity.setLocalId(System.currentTimeMillis());

            // Save activity
            ArrayList<Operation> choosedActivities = oc.getChoosedOperations();
            choosedActivities.add(activity);
            oc.storeChoosedOperations(choosedActivities);

            Toast.makeText(this, "Aktiviteten sparades.", Toast.LENGTH_SHORT).show();
            
            // The caller receives 100 as the result code once a save succeeds.
            setResult(100);

            finish();

            return true;
        }
        else
        {
           return super.onOptionsItemSelected(item);    
        }
    }

    /**
     * Only logs the clicked view. The checked button is read from the radio buttons when saving.
     */
    public void onRepeatRadioClicked(View v)
    {
        LogHelper.debug(TAG, "onRepeatRadioClicked(), v: " + v);
    }

    private void populateStartAndEndTime(int startHour, int endHour)
    {
        // Start hours are 0-23, end hours are 1-24
        Hour[] startHours = new Hour[24];
        Hour[] endHours = new Hour[24];

        // Runs 25 times, for 0 through 24. Each Hour goes to startHours at index i when i is below
        // 24, and to endHours at index i-1 when i is above 0. So startHours runs 00:00 to 23:00
        // and endHours runs 01:00 to 24:00, and the same Hour object is shared by both arrays for
        // 1 to 23.
        for (int i = 0; i <= 24; i++)
        {
            Hour hour = new Hour(i);

            if (i < 24)
            {
                startHours[i] = hour;
            }
            
            if (i > 0)
            {
                endHours[i-1] = hour;
            }
        }

        ArrayAdapter<Hour> startAdapter = new ArrayAdapter<Hour>(this.getApplicationContext(), android.R.layout.simple_spinner_item, startHours);
        ArrayAdapter<Hour> endAdapter = new ArrayAdapter<Hour>(this.getApplicationContext(), android.R.layout.simple_spinner_item, endHours);

        mTimeStart.setAdapter(startAdapter);
        mTimeEnd.setAdapter(endAdapter);
        
        // A start hour maps directly to its position, for example 9 to position 9. It must lie in
        // 0 to 23 for the setSelection call to pick an item.
        mTimeStart.setSelection(startHour);
        // End positions are shifted by one, so an end hour of 17 selects position 16, shown as
        // 17:00. An end hour of 0 or less clamps to position 0, shown as 01:00.
        mTimeEnd.setSelection(Math.max(0, endHour - 1));
    }

    private void populateDurationSpinner(int nbrOfDays)
    {
        Integer[] days = new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this.getApplicationContext(), android.R.layout.simple_spinner_item, days);
        mDuration.setAdapter(adapter);

        
        // Day n sits at position n-1. A count of 0 or less clamps to position 0, so the spinner
        // shows 1 day.
        mDuration.setSelection(Math.max(0, nbrOfDays - 1));
    }

    /**
     * Spinner item for a whole hour. ArrayAdapter displays each item through toString, and saving
     * reads the hour field back after casting the selected item.
     */
    private static class Hour
    {
        private int hour;

        public Hour(int hour)
        {
            this.hour = hour;
        }

        @Override
        public String toString()
        {
            // Pads single digits to two, so 7 shows as "07:00" while 24 shows as "24:00".
            if (hour <= 9)
            {
                return "0" + hour + ":00";
            }

            return hour + ":00";
        }
    }
}
