/*
 * Shows a month calendar where the user records, for each day, a number of training sessions and a
 * comment, and marks days that have an entry with a red dot. onCreate binds the views and builds
 * the set of marked days from TrainingCalendarHelper.getTrainings. It then attaches a date
 * listener that stores mSelectedDate and fills the input panel from any existing entry. The save
 * and delete handlers act on that stored date through TrainingCalendarHelper, keep the set of
 * marked days in step, and redraw the decorators. onPause and onResume share appState's pause
 * time: after a long enough gap, onResume starts either a SplashScreen or a BackgroundThread.
 */
package com.aldadex.general.operation.trainingCalendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class TrainingCalendarActivity extends SlidingMenuActivity {

    /**
     * Tag passed to every LogHelper.debug call on this screen.
     */
    private final String TAG = "TrainingCalendarAct";

    @BindView(R.id.operation_calendar_view) MaterialCalendarView mCalendar;
    @BindView(R.id.operation_activity_input) EditText mActivityInput;
    @BindView(R.id.operation_comment_input) EditText mCommentInput;
    @BindView(R.id.operation_input_date_text_value) TextView mDateText;
    @BindView(R.id.operation_input_holder) RelativeLayout mInputHolder;
    @BindView(R.id.operation_save) TextView mSaveButton;
    @BindView(R.id.operation_activity_save_divider) RelativeLayout mSaveDivider;
    @BindView(R.id.operation_delete) TextView mDeleteButton;

    private Global appState;
    /**
     * Date last picked in the calendar, null until the first selection; the save and delete
     * handlers use it to find the entry they act on.
     */
    private Date mSelectedDate;
    /**
     * Formats the selected date as year-month-day for mDateText.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Days drawn with a dot, compared by CalendarDay equality; save and delete update it directly
     * so the decorator needs no new read from storage.
     */
    private HashSet<CalendarDay> mDaysWithActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.operation_training_calendar);
        ButterKnife.bind(this);

        // The application object is cast to Global, which supplies the screen width, storage
        // access and the pause bookkeeping used below.
        appState = (Global) getApplicationContext();
        ActionBar ab = getSupportActionBar();

        Intent intent = getIntent();
        intent.setAction(Intent.ACTION_VIEW);

        // Show back button in action bar
        ab.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(ab, this);
        setActionBarTitle("");

        // Weeks start on Monday; the state change only takes effect once commit is called.
        mCalendar.state().edit()
                .setFirstDayOfWeek(Calendar.MONDAY)
                .commit();

        ViewGroup.LayoutParams lp = mCalendar.getLayoutParams();
        // The calendar width becomes 80% of the screen width in pixels, truncated by the int cast:
        // a 1080-pixel-wide screen gives 864.
        lp.width = (int) (appState.getScreenPixelsX()*0.8);

        mCalendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                LogHelper.debug(TAG, "onDateSelected: " + date);

                // The picked CalendarDay is turned into a Date that both button handlers reuse.
                mSelectedDate = date.getDate();
                mDateText.setText(sdf.format(mSelectedDate));

                // If the day already has an entry, its values are loaded and the delete button and
                // divider are shown; otherwise the fields are cleared and both are hidden.
                OperationTraining tmpTraining = TrainingCalendarHelper.getTrainingWithDate(mSelectedDate, appState);

                if(tmpTraining != null){
                    // Concatenating with "" turns the stored count into text for the EditText.
                    mActivityInput.setText("" + tmpTraining.getTrainingActivity());
                    mCommentInput.setText(tmpTraining.getComment());
                    mDeleteButton.setVisibility(View.VISIBLE);
                    mSaveDivider.setVisibility(View.VISIBLE);
                }else{
                    mActivityInput.setText("");
                    mCommentInput.setText("");
                    mDeleteButton.setVisibility(View.GONE);
                    mSaveDivider.setVisibility(View.GONE);
                }

                // The input panel becomes visible on the first selection and stays visible after
                // that.
                mInputHolder.setVisibility(View.VISIBLE);

            }
        });

        mDaysWithActivity = new HashSet<>();

        // Each stored training adds its day; two entries on one day produce a single set member.
        for(OperationTraining operationTraining :  TrainingCalendarHelper.getTrainings(appState)){
            mDaysWithActivity.add(CalendarDay.from(operationTraining.getDate()));
        }

        DayViewDecorator activityDayDecorator = new DayViewDecorator(){
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return mDaysWithActivity.contains(day);
            }
            @Override
            public void decorate(DayViewFacade day) {
                // Marks the day with a red dot of radius 5.
                day.addSpan(new DotSpan(5, Color.RED));
            }
        };

        mCalendar.addDecorator(activityDayDecorator);

        // The input panel starts hidden until a date is picked.
        mInputHolder.setVisibility(View.GONE);

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.debug(TAG, "onClick, save()");

                int numberOfTimesTrainedInput;
                try{
                    // parseInt throws on empty text, non-digits or values beyond int range; in
                    // each case a toast is shown and nothing is saved.
                    numberOfTimesTrainedInput = Integer.parseInt(""+ mActivityInput.getText());
                }catch (Exception e){
                    Toast.makeText(TrainingCalendarActivity.this, "Du måste ange antalet gånger du tränat.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Zero is accepted and negative counts are rejected, so "0" saves while "-1" shows
                // a toast.
                if(numberOfTimesTrainedInput < 0){
                    Toast.makeText(TrainingCalendarActivity.this, "Antal gånger du tränat måste vara större eller lika med 0", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The entry is looked up again at save time, so saving the same day twice updates
                // the first entry instead of adding a second one.
                OperationTraining tmpTraining = TrainingCalendarHelper.getTrainingWithDate(mSelectedDate, appState);

                // A new entry adds its day to the set, and invalidateDecorators redraws the
                // calendar so the dot appears.
                if(tmpTraining == null){
                    TrainingCalendarHelper.addTraining(new OperationTraining(numberOfTimesTrainedInput, ""+ mCommentInput.getText(), mSelectedDate), appState);
                    mDaysWithActivity.add(CalendarDay.from(mSelectedDate));
                    mCalendar.invalidateDecorators();
                }else{
                    // An existing entry is changed in place and passed to updateTraining; its day
                    // is already in the set, so the decorators are not redrawn.
                    tmpTraining.setComment(""+ mCommentInput.getText());
                    tmpTraining.setDate(mSelectedDate);
                    tmpTraining.setTrainingActivity(numberOfTimesTrainedInput);
                    TrainingCalendarHelper.updateTraining(tmpTraining, appState);
                }
                // Records a save event through appState.
                appState.addEvent(Global.GAClickName.PATIENT, "Activity calendar", "Save");

                // An entry now exists for the day, so the delete button and divider are shown.
                mDeleteButton.setVisibility(View.VISIBLE);
                mSaveDivider.setVisibility(View.VISIBLE);
                Toast.makeText(TrainingCalendarActivity.this, "Sparades", Toast.LENGTH_SHORT).show();


            }
        });
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.debug(TAG, "onClick, delete()");

                // removeTraining runs only when an entry is found, but the fields, the dot and the
                // buttons are cleared in every case.
                OperationTraining tmpTraining = TrainingCalendarHelper.getTrainingWithDate(mSelectedDate, appState);

                if(tmpTraining != null){
                    TrainingCalendarHelper.removeTraining(tmpTraining.getId(), appState);
                    appState.addEvent(Global.GAClickName.PATIENT, "Activity calendar", "Delete");
                }

                mActivityInput.setText("");
                mCommentInput.setText("");
                // Removes the day's dot, and the redraw that follows makes the change visible.
                mDaysWithActivity.remove(CalendarDay.from(mSelectedDate));
                mCalendar.invalidateDecorators();

                mDeleteButton.setVisibility(View.GONE);
                mSaveDivider.setVisibility(View.GONE);
                Toast.makeText(TrainingCalendarActivity.this, "Raderades", Toast.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause time is stored in milliseconds so onResume can measure how long the app was
        // away.
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Milliseconds since the last pause.
        long timeAfterLastPause = System.currentTimeMillis() - appState.getLatestPause();

        // The branch runs only when the gap exceeds the splash time: with a splash time of 60000
        // and a gap of 90000 ms it runs, and with a gap of 30000 it does not.
        if(timeAfterLastPause > appState.getSplashTime()){
            appState.addBecameActive();
            // The project's isUseSplash flag decides whether a SplashScreen is shown or a
            // BackgroundThread is started directly.
            if(appState.getSL(appState.getProjectName()).isUseSplash()){
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("","");
                startActivity(intent);
            }else{
                new BackgroundThread(getBaseContext(), appState).start();
            }
        }
    }

}
