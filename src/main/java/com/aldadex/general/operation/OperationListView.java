/*
 * Shows one operation configuration as a list with sticky section headers: a date row, an optional
 * reminders row and a training-calendar row come first, then one row per chosen operation, then an
 * add-activity row. The first positions map through headerCells to header kinds. Later positions
 * subtract headerCells.size() to index oc.getChoosedOperations(), and the last position is the add
 * row, so the click handler, getView, getItemViewType and the sticky-header methods all share one
 * position mapping. The operation date and the reminders flag are kept in the app's
 * SharedPreferences under keys ending in oc.getId(). putUseReminders stores the flag and rebuilds
 * reminders on a background thread; the date picker, the reminder switch, the reminders dialog,
 * onResume and deletions made while reminders are on all call it.
 */
package com.aldadex.general.operation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.operation.addActivity.OperationAddActivity;
import com.aldadex.general.operation.trainingCalendar.TrainingCalendarActivity;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Expects OPERATION_CONFIG in the starting intent's extras, because oc is dereferenced by almost
 * every method, including while onCreate builds headerCells.
 */
public class OperationListView extends SlidingMenuActivity {

    private final static String TAG = "OperationListView";

    /**
     * Configuration being shown. Its id suffixes every preference key this class reads or writes,
     * and its chosen-operations list is the data behind the operation rows.
     */
    private OperationConfig oc;
    /**
     * Optional objects from the extras, matched by string id against an operation's numeric info
     * id; when null, no row can open details.
     */
    private ArrayList<ExhibitorObject> mInfoList;
    private OperationTableAdapter mAdapter;
    /**
     * Kinds of the header rows, in display order. Its size is the offset between adapter positions
     * and operation indexes.
     */
    private ArrayList<Integer> headerCells;
    /**
     * Toggled from the action bar; while true, operation-row taps and trash icons delete instead
     * of opening details.
     */
    private boolean mEditModeIsActive;

    /**
     * Header kinds stored in headerCells and compared against its entries; they are not positions.
     */
    private final int HEADER_DATE = 1;
    private final int HEADER_TRAINING_CALENDAR = 2;
    private final int HEADER_REMINDER = 3;

    private StickyListHeadersListView mListView;
    private AlertDialog dialog;
    private Global appState;
    /**
     * Serializes oc for preference storage, writing dates in the same yyyy-MM-dd form that sdf
     * uses.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
    /**
     * Storage format for the operation date; getOperationDate relies on its output being exactly
     * ten characters long.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Display format for dates in the date header and in operation rows.
     */
    private SimpleDateFormat sdfRead = new SimpleDateFormat("d MMM yyy");

    /**
     * The three names ending in an underscore get oc.getId() appended when used as preference
     * keys; OPERATION_CONFIG is also the extra that carries oc into this screen.
     */
    public static final String OPERATION_CONFIG = "OPERATION_CONFIG_";
    public static final String OPERATION_INFO_LIST = "OPERATION_INFO_LIST";
    public static final String OPERATION_DATE = "OPERATION_DATE_";
    public static final String OPERATION_USE_REMINDERS_ = "OPERATION_USE_REMINDERS_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operation_list_view);

        appState = Global.getAppState();

        ActionBar actionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);

        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, OperationListView.this);

        setActionBarTitle("");

        // Shared by the header rows and the operation rows. It reads the adapter position from the
        // keyed tag that getView puts on every row.
        View.OnClickListener cellOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                int position = (Integer) v.getTag(R.string.position);

                // In edit mode, header rows give a negative index and are ignored, and operation
                // rows are deleted. For example, with three header rows, position 4 deletes
                // operation 1.
                if (mEditModeIsActive) {
                    int i = (position - headerCells.size());

                    if (i < 0) {
                        return;

                    }

                    // Fetched before removal only to put its id in the analytics event.
                    Operation o = oc.getChoosedOperations().get(i);
                    appState.addEvent(Global.GAClickName.PATIENT, "Training activity", "Delete - " + o.getId());

                    LogHelper.debug(TAG, "onClick, index: " + i);
                    removeActivity(i);
                } else {
                    LogHelper.debug(TAG, "Cell on click: " + position);

                    // Header
                    if (position < headerCells.size() && headerCells.get(position) == HEADER_DATE) {
                        Calendar cal = Calendar.getInstance();
                        Date choosedDate = getOperationDate();

                        if (choosedDate != null) {
                            cal.setTime(choosedDate);
                        }

                        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                appState.addEvent(Global.GAClickName.PATIENT, "Operation", "Date selected");

                                // Read before the new date is stored so the first choice can be
                                // told apart from a later change.
                                Date choosedDate = getOperationDate();
                                Calendar cal = Calendar.getInstance();
                                // DatePicker and Calendar both count months from zero, so the
                                // values pass through unchanged; the time of day is dropped when
                                // sdf stores the date.
                                cal.set(year, monthOfYear, dayOfMonth);
                                putOperationDate(cal.getTime());

                                // The first date asks whether to use reminders. A later change
                                // keeps the stored setting and reruns putUseReminders, so
                                // reminders are rebuilt from the new date.
                                if (choosedDate == null) {
                                    showReminderDialog();
                                } else {
                                    putUseReminders(getUseReminders());
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        };

                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH);
                        int day = cal.get(Calendar.DAY_OF_MONTH);

                        DatePickerDialog dpd = new DatePickerDialog(OperationListView.this, dateSetListener, year, month, day);
                        dpd.show();
                    } else if (position < headerCells.size() && headerCells.get(position) == HEADER_TRAINING_CALENDAR) {
                        appState.addEvent(Global.GAClickName.PATIENT, "Activity calendar", "Show");
                        Intent intent = new Intent(OperationListView.this, TrainingCalendarActivity.class);
                        startActivity(intent);
                    } else {
                        if (position >= headerCells.size()) {
                            ExhibitorObject eo = getInfoObjectInfoList(oc.getChoosedOperations().get(position - headerCells.size()).getInfoId());
                            LogHelper.debug(TAG, "eo: " + eo);

                            if (eo != null) {
                                appState.addEvent(Global.GAClickName.PATIENT, "Training activity", "Show - " + eo.getId());
                                appState.pushInfoObject(eo, OperationListView.this, false);
                            }
                        }
                    }
                }
            }
        };

        // Opens the library screen with oc so more operations can be added; onResume redraws the
        // list and reruns reminders when this screen comes back.
        View.OnClickListener addActivityOnClick = new View.OnClickListener() {
            public void onClick(View v) {

                LogHelper.debug(TAG, "addActivityOnClick()");

                appState.addEvent(Global.GAClickName.PATIENT, "Training activity", "Show library");
                Intent intent = new Intent(OperationListView.this, OperationAddActivity.class);
                intent.putExtra("OPERATION_CONFIG", oc);
                startActivity(intent);
            }
        };

        // The trash icon's tag already holds the operation index, not the adapter position, so no
        // header offset is subtracted here.
        View.OnClickListener trashOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                int i = (Integer) v.getTag(R.string.position);

                LogHelper.debug(TAG, "trashOnClick(), remove index: " + i);

                removeActivity(i);
                Toast.makeText(OperationListView.this, "Aktiviteten raderades", Toast.LENGTH_LONG).show();
            }
        };

        Bundle extras = getIntent().getExtras();

        // Read before headerCells is built, because getOperationDate needs oc's id.
        if (extras != null && extras.containsKey(OPERATION_CONFIG)) {
            oc = (OperationConfig) extras.get(OPERATION_CONFIG);
        }

        if (extras != null && extras.containsKey("title")) {
            setActionBarTitle((String) extras.getString("title"));
        }

        if (extras != null && extras.containsKey(OPERATION_INFO_LIST)) {
            mInfoList = (ArrayList<ExhibitorObject>) extras.get(OPERATION_INFO_LIST);
        }

        // Starts with the date row, so showReminderDialog's insert at index 1 always lands right
        // after it and before the calendar row.
        headerCells = new ArrayList<Integer>();
        headerCells.add(HEADER_DATE);

        // The reminders row appears here only when a date is already stored; otherwise
        // showReminderDialog adds it after the first date is chosen.
        if (getOperationDate() != null) {
            headerCells.add(HEADER_REMINDER);
        }

        headerCells.add(HEADER_TRAINING_CALENDAR);

        mListView = (StickyListHeadersListView) findViewById(R.id.operation_list_view_list);

        // No items are handed to the array adapter; getCount and getView work from headerCells and
        // oc instead.
        mAdapter = new OperationTableAdapter(this, R.layout.operation_cell, cellOnClick, addActivityOnClick, trashOnClick);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Deletes by index into oc's chosen operations and stores the shorter list. With reminders on,
     * putUseReminders(true) clears the old reminders and recreates them for the remaining
     * operations only.
     */
    private void removeActivity(int index) {
        ArrayList<Operation> choosedOps = oc.getChoosedOperations();
        choosedOps.remove(index);
        oc.storeChoosedOperations(choosedOps);

        if (getUseReminders()) {
            putUseReminders(true);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asked after the first date is chosen. Either answer inserts the reminders row at index 1 and
     * stores the choice through putUseReminders, so a no still clears any reminders already
     * scheduled for oc.
     */
    private void showReminderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Påminnelser").setMessage("Vill du använda påminnelser?").setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LogHelper.debug(TAG, "User reminders: Yes");

                // Guarded so headerCells never holds two reminder rows.
                if (!headerCells.contains(HEADER_REMINDER)) {
                    headerCells.add(1, HEADER_REMINDER);
                }

                putUseReminders(true);
                appState.addEvent(Global.GAClickName.PATIENT, "Operation reminder", "YES");

                mAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LogHelper.debug(TAG, "User reminders: No");

                if (!headerCells.contains(HEADER_REMINDER)) {
                    headerCells.add(1, HEADER_REMINDER);
                }

                putUseReminders(false);
                appState.addEvent(Global.GAClickName.PATIENT, "Operation reminder", "NO");

                mAdapter.notifyDataSetChanged();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stores the date under OPERATION_DATE plus oc's id in sdf's format. commit writes
     * synchronously, so an immediate getOperationDate sees the new value.
     */
    private void putOperationDate(Date date) {
        SharedPreferences sp = appState.getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(OPERATION_DATE + oc.getId(), sdf.format(date));
        editor.commit();
    }

    /**
     * Returns null when nothing is stored (the empty default), when the value is not ten
     * characters long, or when it fails to parse; a parse failure also prints its stack trace.
     */
    private Date getOperationDate() {
        SharedPreferences sp = appState.getSharedPreferences();

        String dateString = sp.getString(OPERATION_DATE + oc.getId(), "");

        if (dateString.length() == 10) {
            try {
                return sdf.parse(sp.getString(OPERATION_DATE + oc.getId(), ""));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Stores the flag first. When the flag is true, it also copies the current date into oc and
     * saves oc as JSON under OPERATION_CONFIG plus the id, reusing the editor after its first
     * commit. It then queues the reminder rebuild.
     */
    private void putUseReminders(final boolean useReminders) {
        SharedPreferences sp = appState.getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(OPERATION_USE_REMINDERS_ + oc.getId(), useReminders);
        editor.commit();

        if (useReminders) {
            oc.setOperationDate(getOperationDate());
            editor.putString(OPERATION_CONFIG + oc.getId(), gson.toJson(oc));
            editor.commit();
        }

        // Runs off the UI thread. It always removes this configuration's reminders first and only
        // adds new ones when reminders are on, so turning them off clears them and turning them on
        // never duplicates them. The operation date is read on the UI thread when the task is
        // queued.
        final DateTime operationDate = new DateTime(getOperationDate());
        AsyncTask.execute(new Runnable() {
            public void run() {
                PatientHelper.removeReminders(OperationListView.this.appState, oc);

                if (useReminders) {
                    for (Operation o : oc.getChoosedOperations()) {
                        o.addRemindersFromOperationDate(operationDate, oc, appState);
                    }
                }
            }
        });
    }

    private boolean getUseReminders() {
        SharedPreferences sp = appState.getSharedPreferences();
        boolean useReminders = sp.getBoolean(OPERATION_USE_REMINDERS_ + oc.getId(), false);
        return useReminders;
    }

    /**
     * Info ids are ints while object ids are strings, so the int is turned into its decimal string
     * before comparing; a null list gives false.
     */
    private boolean idIsInInfoList(int id) {
        if (mInfoList != null) {
            for (ExhibitorObject info : mInfoList) {
                if (info.getId().equals("" + id)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Matches the same way as idIsInInfoList but returns the first matching object, or null when
     * the list is null or nothing matches.
     */
    private ExhibitorObject getInfoObjectInfoList(int id) {
        if (mInfoList != null) {
            for (ExhibitorObject info : mInfoList) {
                if (info.getId().equals("" + id)) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * mAdapter is null only before onCreate sets it. When this screen comes back, the list is
     * redrawn, reminders are rebuilt with the stored flag, and the menu is rebuilt so the edit
     * item follows the current number of operations.
     */
    @Override
    public void onResume() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();

            putUseReminders(getUseReminders());

            supportInvalidateOptionsMenu();
        }

        super.onResume();
    }

    /**
     * Rows come from headerCells and oc rather than from ArrayAdapter's own list. getView,
     * getItemViewType, getHeaderView and getHeaderId must keep the same position mapping.
     */
    public class OperationTableAdapter extends ArrayAdapter<Operation> implements StickyListHeadersAdapter {
        private View.OnClickListener mCellOnClick;
        private View.OnClickListener mAddActivityOnClick;
        private View.OnClickListener mTrashOnClick;
        private LayoutInflater mInflater;

        public OperationTableAdapter(Context context, int textViewResourceId, View.OnClickListener cellOnClick, View.OnClickListener addActivityOnClick, View.OnClickListener trashOnClick) {
            super(context, textViewResourceId);
            this.mCellOnClick = cellOnClick;
            this.mAddActivityOnClick = addActivityOnClick;
            this.mTrashOnClick = trashOnClick;

            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Assigns the outer activity's appState from the application context, overwriting what
            // onCreate stored there.
            appState = ((Global) context.getApplicationContext());
        }

        /**
         * Recycled cells are matched by view type. The date header, the add row and the operation
         * rows are all type 0 and use operation_cell with a ViewHolder, so each of those branches
         * sets the text, colors and visibility it may have inherited from another kind of row.
         */
        @Override
        public View getView(int position, View cell, ViewGroup parent) {
            LogHelper.debug(TAG, "getView(), pos: " + position);
            View root;

            // Cell is a header cell
            // Date
            if ((position < headerCells.size() && headerCells.get(position) == HEADER_DATE)) {
                ViewHolder holder;

                if (cell == null) {
                    root = mInflater.inflate(R.layout.operation_cell, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) root.findViewById(R.id.operation_cell_title);
                    holder.subTitle = (TextView) root.findViewById(R.id.operation_cell_sub_title);
                    holder.disclosure = (ImageView) root.findViewById(R.id.operation_cell_disclosure_arrow);
                    holder.date = (TextView) root.findViewById(R.id.operation_cell_date);
                    holder.trash = (ImageView) root.findViewById(R.id.operation_cell_trash);
                    root.setTag(holder);
                } else {
                    root = cell;
                    holder = (ViewHolder) root.getTag();
                }

                // Date header: shows oc's title together with the stored date, or a prompt to set
                // one.
                String title = oc.getTitle();
                Date choosedDate = getOperationDate();

                if (choosedDate != null) {
                    holder.date.setText(sdfRead.format(choosedDate));
                } else {
                    holder.date.setText("Ange datum");
                }

                holder.title.setText(title);
                holder.title.setTextColor(getResources().getColor(R.color.cellLabelMain));
                holder.title.setPadding(0, 0, 0, appState.getDip(10));
                holder.subTitle.setVisibility(View.GONE);
                holder.date.setTextColor(getResources().getColor(R.color.black));
                holder.date.setVisibility(View.VISIBLE);
                holder.disclosure.setVisibility(View.INVISIBLE);
                holder.trash.setVisibility(View.GONE);

                root.setOnClickListener(mCellOnClick);
            } else if ((position < headerCells.size() && headerCells.get(position) == HEADER_TRAINING_CALENDAR)) {
                TrainingCalendarHolder holder;

                if (cell == null) {
                    root = mInflater.inflate(R.layout.operation_training_calendar_cell, parent, false);
                    holder = new TrainingCalendarHolder();
                    holder.title = (TextView) root.findViewById(R.id.operation_training_calendar_cell_title);
                    holder.image = (ImageView) root.findViewById(R.id.operation_training_calendar_cell_image);
                    root.setTag(holder);
                } else {
                    root = cell;
                    holder = (TrainingCalendarHolder) root.getTag();
                }

                getUseReminders();

                holder.title.setText("Öppna träningskalender");

                // A LightingColorFilter with multiplier 0 and the icon color as the addend turns
                // every pixel's RGB into that color and keeps alpha, so the icon is tinted one
                // flat color.
                int color = getContext().getResources().getColor(R.color.defaultIcon);
                LightingColorFilter filter = new LightingColorFilter(0, color);
                holder.image.setImageBitmap(ImageHelper.loadImage("icon_agenda.png", "", R.drawable.icon_agenda, appState.getDip(25), appState.getDip(25), appState));
                holder.image.setColorFilter(filter);
                root.setOnClickListener(mCellOnClick);
            } else if ((position < headerCells.size() && headerCells.get(position) == HEADER_REMINDER)) {
                ReminderHolder holder;

                if (cell == null) {
                    root = mInflater.inflate(R.layout.operation_reminder_cell, parent, false);
                    holder = new ReminderHolder();
                    holder.title = (TextView) root.findViewById(R.id.operation_reminder_cell_title);
                    holder.toggle = (Switch) root.findViewById(R.id.operation_reminder_cell_toggle);
                    root.setTag(holder);
                } else {
                    root = cell;
                    holder = (ReminderHolder) root.getTag();
                }

                // The checked state comes from preferences. The listener stores the new state,
                // which rebuilds or clears reminders, and redraws the list.
                boolean useReminders = getUseReminders();

                holder.title.setText("Påminnelser");
                holder.toggle.setChecked(useReminders);
                holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        appState.addEvent(Global.GAClickName.PATIENT, "Operation reminder switched", "YES");
                        putUseReminders(isChecked);
                        mAdapter.notifyDataSetChanged();
                    }
                });

                root.setOnClickListener(mCellOnClick);
            } else if (position == getCount() - 1) {
                ViewHolder holder;

                if (cell == null) {
                    root = mInflater.inflate(R.layout.operation_cell, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) root.findViewById(R.id.operation_cell_title);
                    holder.subTitle = (TextView) root.findViewById(R.id.operation_cell_sub_title);
                    holder.disclosure = (ImageView) root.findViewById(R.id.operation_cell_disclosure_arrow);
                    holder.date = (TextView) root.findViewById(R.id.operation_cell_date);
                    holder.trash = (ImageView) root.findViewById(R.id.operation_cell_trash);
                    root.setTag(holder);
                } else {
                    root = cell;
                    holder = (ViewHolder) root.getTag();
                }

                // Add row: uses the navigation color and clears the date text a recycled operation
                // row may have left.
                holder.title.setText("+ Lägg till aktivitet");
                holder.title.setTextColor(getResources().getColor(R.color.navigationBarFront));
                holder.date.setText("");
                holder.title.setPadding(0, 0, 0, appState.getDip(10));

                holder.subTitle.setVisibility(View.GONE);
                holder.disclosure.setVisibility(View.INVISIBLE);
                holder.trash.setVisibility(View.GONE);

                root.setOnClickListener(mAddActivityOnClick);
            } else {
                ViewHolder holder;

                if (cell == null) {
                    root = mInflater.inflate(R.layout.operation_cell, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) root.findViewById(R.id.operation_cell_title);
                    holder.subTitle = (TextView) root.findViewById(R.id.operation_cell_sub_title);
                    holder.disclosure = (ImageView) root.findViewById(R.id.operation_cell_disclosure_arrow);
                    holder.date = (TextView) root.findViewById(R.id.operation_cell_date);
                    holder.trash = (ImageView) root.findViewById(R.id.operation_cell_trash);
                    root.setTag(holder);
                } else {
                    root = cell;
                    holder = (ViewHolder) root.getTag();
                }

                // Operation rows: the index skips the header rows; for example, three headers make
                // position 3 operation 0.
                Date choosedDate = getOperationDate();

                int index = position - headerCells.size();
                Operation operation = oc.getChoosedOperations().get(index);

                String title = operation.getTitle();
                LogHelper.debug(TAG, "getView, title: " + operation.getTitle());

                // Cleared first because the no-date branch appends to it and a recycled cell may
                // still hold old text.
                holder.date.setText("");
                // With a date, the positive year, month and day offsets are added in that order
                // and the result is shown in parentheses. For example, a month offset of 2 and a
                // day offset of 3 shift the date two months, then three days. When all offsets are
                // zero, the cell stays empty.
                if (choosedDate != null) {
                    DateTime operationDate = new DateTime(choosedDate.getTime());
                    boolean plussed = false;

                    if (operation.getYearPlus() > 0) {
                        operationDate = operationDate.plusYears(operation.getYearPlus());
                        plussed = true;
                    }

                    if (operation.getMonthPlus() > 0) {
                        operationDate = operationDate.plusMonths(operation.getMonthPlus());
                        plussed = true;
                    }

                    if (operation.getDayPlus() > 0) {
                        operationDate = operationDate.plusDays(operation.getDayPlus());
                        plussed = true;
                    }

                    if (plussed) {
                        Date setDate = new Date(operationDate.getMillis());
                        holder.date.setText("(" + sdfRead.format(setDate) + ")");
                    }
                } else {
                    // Without a date, the offsets are shown as relative text, each later part
                    // preceded by a space only when text already exists. Month 2 and day 1 give
                    // "+2 månader +1 dag"; the day unit is singular only for exactly 1.
                    if (operation.getYearPlus() > 0) {
                        holder.date.append("+" + operation.getYearPlus() + " år");
                    }

                    if (operation.getMonthPlus() > 0) {
                        holder.date.append((holder.date.length() > 0 ? " " : "") + "+" + operation.getMonthPlus() + " månader");
                    }

                    if (operation.getDayPlus() > 0) {
                        holder.date.append((holder.date.length() > 0 ? " " : "") + "+" + operation.getDayPlus() + (operation.getDayPlus() == 1 ? " dag" : " dagar"));
                    }
                }

                holder.title.setText(title);
                holder.title.setTextColor(getResources().getColor(R.color.cellLabelMain));
                holder.title.setPadding(0, 0, 0, appState.getDip(10));

                holder.date.setTextColor(getResources().getColor(R.color.cellLabelDefault));
                holder.subTitle.setVisibility(View.GONE);

                // Shows the arrow only for a positive info id that matches an object in mInfoList.
                if (operation.getInfoId() > 0 && idIsInInfoList(operation.getInfoId())) {
                    holder.disclosure.setVisibility(View.VISIBLE);
                } else {
                    holder.disclosure.setVisibility(View.INVISIBLE);
                }

                // Edit mode hides the date and arrow and shows the trash icon. Both states set
                // each of these views because the cell may be recycled from the other state.
                if (mEditModeIsActive) {
                    holder.trash.setVisibility(View.VISIBLE);
                    holder.disclosure.setVisibility(View.GONE);
                    holder.date.setVisibility(View.GONE);
                } else {
                    holder.trash.setVisibility(View.GONE);
                    holder.date.setVisibility(View.VISIBLE);
                }

                // Like every row, this one also gets its adapter position under the
                // R.string.position key just before returning. Keyed tags are separate from the
                // holder stored with plain setTag, so both survive recycling.
                root.setOnClickListener(mCellOnClick);
                holder.trash.setOnClickListener(mTrashOnClick);
                // The trash tag holds the operation index, not the adapter position kept on the
                // row itself.
                holder.trash.setTag(R.string.position, index);
            }

            // Add position to tag
            root.setTag(R.string.position, position);
            return root;
        }

        /**
         * Three different types of cells
         */
        @Override
        public int getViewTypeCount() {
            // Type 0 covers the date header, the add row and the operation rows, which share one
            // layout; type 1 is reminders and type 2 is the calendar. The count must cover every
            // value getItemViewType returns.
            return 3;
        }

        /**
         * Must agree with getView's branches, so a recycled cell always carries the holder class
         * getView casts its tag to.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < headerCells.size() && (headerCells.get(position) == HEADER_DATE)) {
                return 0;
            } else if (position < headerCells.size() && (headerCells.get(position) == HEADER_REMINDER)) {
                return 1;
            } else if (position < headerCells.size() && (headerCells.get(position) == HEADER_TRAINING_CALENDAR)) {
                return 2;
            }

            return 0;
        }

        /**
         * Counts the header rows, then the operations, then the add row. With three headers and
         * two operations this gives 6: positions 3 and 4 are operations and 5 is the add row. An
         * empty operation list still shows the headers and the add row.
         */
        @Override
        public int getCount() {
            return headerCells.size() + oc.getChoosedOperations().size() + 1;
        }

        /**
         * Section titles follow the same grouping as getHeaderId: date and reminders under one
         * title, the calendar under another, and the operations plus the add row under the third.
         */
        @Override
        public View getHeaderView(int position, View cell, ViewGroup parent) {
            HeaderViewHolder holder;

            if (cell == null) {
                holder = new HeaderViewHolder();
                cell = mInflater.inflate(R.layout.operation_header, parent, false);
                holder.text = (TextView) cell.findViewById(R.id.operation_header_title);

                cell.setTag(holder);
            } else {
                holder = (HeaderViewHolder) cell.getTag();
            }

            if (position < headerCells.size() && (headerCells.get(position) == HEADER_DATE || headerCells.get(position) == HEADER_REMINDER)) {
                holder.text.setText("Din operation");
            } else if (position < headerCells.size() && headerCells.get(position) == HEADER_TRAINING_CALENDAR) {
                holder.text.setText("Träningskalender");
            } else {
                holder.text.setText("Aktiviteter");
            }

            return cell;
        }

        /**
         * Ids never decrease along the list because headerCells keeps the date and reminders rows
         * before the calendar row, so each id marks one run of adjacent rows under one sticky
         * header.
         */
        @Override
        public long getHeaderId(int position) {
            if (position < headerCells.size() && (headerCells.get(position) == HEADER_DATE || headerCells.get(position) == HEADER_REMINDER)) {
                return 0;
            } else if (position < headerCells.size() && (headerCells.get(position) == HEADER_TRAINING_CALENDAR)) {
                return 1;
            }

            return 2;
        }

        /**
         * Holders cache child views for each layout and are stored as the row's plain tag, so a
         * recycled row skips findViewById.
         */
        class HeaderViewHolder {
            TextView text;
        }

        class TrainingCalendarHolder {
            TextView title;
            ImageView image;
        }

        class ReminderHolder {
            TextView title;
            Switch toggle;
        }

        class ViewHolder {
            TextView title;
            TextView subTitle;
            TextView date;
            ImageView disclosure;
            ImageView trash;
        }
    }

    /**
     * The training-calendar item is hidden since the list already has a calendar row. The edit
     * item appears only when at least one operation is chosen, titled for leaving or entering edit
     * mode; supportInvalidateOptionsMenu reruns this after toggles and on resume.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_operations_list, menu);
        ActionBarHelper.setImageFilter(menu, OperationListView.this);

        menu.findItem(R.id.action_open_training_calendar).setVisible(false);

        final MenuItem editItem = menu.findItem(R.id.action_edit_activities);

        if (oc.getChoosedOperations().size() > 0) {
            editItem.setVisible(true);

            if (mEditModeIsActive) {
                editItem.setTitle("Klar");
            } else {
                editItem.setTitle("Ändra");
            }
        } else {
            editItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_open_training_calendar:
                Intent intent = new Intent(OperationListView.this, TrainingCalendarActivity.class);
                startActivity(intent);
                return true;
            // Flips edit mode, rebuilds the menu for the new title and redraws the rows so trash
            // icons appear or disappear. It then falls through to the superclass instead of
            // returning true.
            case R.id.action_edit_activities:
                mEditModeIsActive = !mEditModeIsActive;
                supportInvalidateOptionsMenu();
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
