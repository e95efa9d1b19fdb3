/*
 * Loads an operation configuration from a property-list file and schedules reminders for its
 * operations through AlarmManager, each one starting ReminderService at a set time. Each scheduled
 * reminder's id is also kept in a shared-preferences string set keyed by the configuration id.
 * removeReminders has only those stored ids to rebuild and cancel the pending alarms. addReminder
 * records ids one at a time; removeReminders cancels every recorded one and then clears the set.
 */
package com.aldadex.general.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.reminderService.ReminderService;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.plist.PListHandler;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashSet;

import org.joda.time.DateTime;

public class PatientHelper {
    public static final String OPERATION_REMINDER_ACTION = "com.aldadex.operation_reminder";
    public static final String OPERATION_SCHEDULED_REMINDERS_ = "com.aldadex.operation_scheduled_reminders_";
    private static final String TAG = "PatientHelper";
    private static final boolean DEBUG = true;
    /**
     * All reminders share this request code. Their PendingIntents stay distinct only because each
     * intent carries a different action.
     */
    private static final int requestCode = 1337;
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");


    public static OperationConfig getOperationConfig(String plistname, String storagePath, Global appState) {
        LogHelper.debug(TAG, "getOperationList(), fileName: " + plistname);
        PListHandler pHandler = null;

        File toParse = new File(appState.getStoragePath(storagePath), plistname);

        // A file in the storage directory takes precedence over a raw resource of the same name. A
        // resource id of 0 is taken as no resource, and null is then returned.
        if (toParse.exists()) {
            pHandler = new PListHandler(toParse, appState);
        } else {
            int id = appState.getResourceIDFromRaw(plistname);
            LogHelper.debug(TAG, "id: " + id);
            if (id != 0) {
                InputStream in = appState.getResources().openRawResource(id);
                pHandler = new PListHandler(in, appState);
            }
        }

        LogHelper.debug(TAG, "getOperationList(), pHandler: " + pHandler);
        if (pHandler != null) {
            NSObject root = pHandler.getRootNode();
            if (root != null) {
                // The root must be a dictionary, or the cast throws ClassCastException.
                NSDictionary rootDict = (NSDictionary) root;
                OperationConfig oc = new OperationConfig(rootDict);
                return oc;
            }
        }

        return null;
    }

    private static String getScheduleId(OperationConfig config, Operation op, DateTime dt) {
        // Example: config 7, operation 3 gives "com.aldadex.operation_reminder.7.reminder.3_"
        // plus the time as yyyy-MM-dd_HH:mm:ss. It is both the intent action and the stored key,
        // so removeReminders can rebuild the matching PendingIntent.
        return OPERATION_REMINDER_ACTION + "." + config.getId() + ".reminder." + op.getLocalId() + "_" + dateFormatter.format(dt.toDate());
    }

    public static void addReminder(DateTime schedule, OperationConfig config, Operation op, Global appState) {
        // Times in the past are skipped and not recorded, so removeReminders never sees them.
        if (schedule.isBeforeNow()) {
            LogHelper.debug(TAG, " - was before now: " + schedule);
            return;
        }
        long date = schedule.getMillis();
        AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appState, ReminderService.class);
        intent.setAction(getScheduleId(config, op, schedule));
        intent.putExtra("id", op.getLocalId());
        intent.putExtra("title", op.getTitle());
        intent.putExtra("content", "");
        intent.putExtra("project", appState.getProjectName());
        intent.putExtra("info_list", config.getInfoPlistName());
        intent.putExtra("info_id", op.getInfoId());

        // FLAG_UPDATE_CURRENT replaces the extras when a PendingIntent with the same action
        // already exists. Setting an alarm on the same PendingIntent replaces the earlier one, so
        // scheduling the same operation and time twice keeps a single alarm.
        PendingIntent serviceIntent = PendingIntent.getService(appState, PatientHelper.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC does not wake the device; the alarm is delivered when the device next wakes. From
        // API 19, set() may be delivered inexactly.
        am.set(AlarmManager.RTC, date, serviceIntent);
        PatientHelper.addScheduledAlarm(config, op, schedule, appState);
        LogHelper.debug(TAG, "---addReminder(), id: " + op.getLocalId() + ", added: " + schedule);

    }

    private static HashSet<String> getScheduledAlarms(OperationConfig config, Global appState) {
        SharedPreferences sharedPreferences = appState.getSharedPreferences();
        // Returns an empty set when nothing is stored for this configuration.
        HashSet<String> scheduledAlarms = (HashSet<String>) sharedPreferences.getStringSet(OPERATION_SCHEDULED_REMINDERS_ + config.getId(), new HashSet<String>());
        return scheduledAlarms;
    }

    private static void addScheduledAlarm(OperationConfig config, Operation op, DateTime schedule, Global appState) {
        SharedPreferences sharedPreferences = appState.getSharedPreferences();
        // copy the stored set, the instance returned by the preferences must not be modified
        HashSet<String> scheduledAlarms = new HashSet<String>(sharedPreferences.getStringSet(OPERATION_SCHEDULED_REMINDERS_ + config.getId(), new HashSet<String>()));

        scheduledAlarms.add(getScheduleId(config, op, schedule));

        writeScheduledAlarms(scheduledAlarms, config, appState);
    }

    private static void removeAllScheduledAlarms(OperationConfig config, Global appState) {
        writeScheduledAlarms(new HashSet<String>(), config, appState);
    }

    private static void writeScheduledAlarms(HashSet<String> scheduledAlarms, OperationConfig config, Global appState) {
        SharedPreferences sharedPreferences = appState.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes synchronously, so the set is stored before this returns. The key is per
        // configuration, e.g. "com.aldadex.operation_scheduled_reminders_7" for configuration 7.
        editor.putStringSet(OPERATION_SCHEDULED_REMINDERS_ + config.getId(), scheduledAlarms);
        editor.commit();
    }

    public static void removeReminders(Global appState, OperationConfig config) {
        // Locking on the class keeps two removals from interleaving their read, cancel and clear
        // steps.
        synchronized (PatientHelper.class) {
            SharedPreferences sharedPreferences = appState.getSharedPreferences();
            HashSet<String> scheduledAlarms = getScheduledAlarms(config, appState);

            LogHelper.debug(TAG, "removeReminders, scheduledAlarms: " + scheduledAlarms);

            for (String scheduledAlarm : scheduledAlarms) {
                // An intent with the same target and action as in addReminder, plus the same
                // request code, matches the stored PendingIntent; extras are not compared.
                // Cancelling it therefore removes the alarm.
                Intent intent = new Intent(appState, ReminderService.class);
                intent.setAction(scheduledAlarm);
                PendingIntent serviceIntent = PendingIntent.getService(appState, PatientHelper.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
                am.cancel(serviceIntent);
                serviceIntent.cancel();
            }
            // The set is cleared only after every alarm in it has been cancelled; the second read
            // below is used only for logging.
            removeAllScheduledAlarms(config, appState);

            HashSet<String> scheduledAlarms2 = getScheduledAlarms(config, appState);

            LogHelper.debug(TAG, "removeReminders, scheduledAlarmsAfterRemoval, test2: " + scheduledAlarms2);

            LogHelper.debug(TAG, "---removeReminder(), removed all: " + config.getId());
        }
    }

}
