package com.aldadex.general.objects.reminderService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.PdfObject;

import org.joda.time.DateTime;

/**
 * Schedules and cancels the local reminders for favourite events: one shortly before the event
 * starts, and one when it ends asking for the event's form. Both go through AlarmManager to
 * ReminderService with the same extras PatientHelper uses (id, title, content, project,
 * info_list, info_id); a form reminder also carries "form_event_id".
 */
public class ReminderHelper {

	private static final String TAG = "ReminderHelper";
	public static final String EVENT_REMINDER_ACTION = "com.aldadex.event_reminder.";
	public static final String FORM_REMINDER_ACTION = "com.aldadex.event_form_reminder.";
	/** The event reminder fires this many minutes before the event starts. */
	public static final int MINUTES_BEFORE_EVENT = 5;

	public static void addReminderPdf(Global appState, PdfObject pdf) {
		DateTime start = getEventDay(appState, pdf);
		if (start == null) return;
		start = start.withTime(pdf.getStartHour(), pdf.getStartMinute(), 0, 0).minusMinutes(MINUTES_BEFORE_EVENT);
		Intent intent = createIntent(appState, pdf, EVENT_REMINDER_ACTION);
		intent.putExtra("content", pdf.getTime() + (pdf.getRoom().getName().length() > 0 ? ", " + pdf.getRoom().getName() : ""));
		schedule(appState, start, intent);
	}

	public static void addReminderPdfForm(Global appState, PdfObject pdf) {
		DateTime end = getEventDay(appState, pdf);
		if (end == null) return;
		end = end.withTime(pdf.getEndHour(), pdf.getEndMinute(), 0, 0);
		Intent intent = createIntent(appState, pdf, FORM_REMINDER_ACTION);
		intent.putExtra("content", "");
		intent.putExtra("form_event_id", pdf.getId());
		schedule(appState, end, intent);
	}

	public static void removeReminder(Global appState, PdfObject pdf) {
		cancel(appState, createIntent(appState, pdf, EVENT_REMINDER_ACTION));
	}

	public static void removeReminderForm(Global appState, PdfObject pdf) {
		cancel(appState, createIntent(appState, pdf, FORM_REMINDER_ACTION));
	}

	/**
	 * The event's day at midnight: the conference start date plus the event's day index, or null
	 * when the event has no day or the settings have no start date.
	 */
	private static DateTime getEventDay(Global appState, PdfObject pdf) {
		SettingsList sl = appState.getSL(appState.getProjectName());
		if (sl == null || pdf.getSchemeDetail() < 0 || sl.getStartDateDate() == null) {
			LogHelper.debug(TAG, "no date for event: " + pdf.getId());
			return null;
		}
		return sl.getStartDateDate().withTimeAtStartOfDay().plusDays(pdf.getSchemeDetail());
	}

	/**
	 * The action holds the project and event id, so each event has one alarm of each kind and a
	 * later add or cancel finds the same PendingIntent.
	 */
	private static Intent createIntent(Global appState, PdfObject pdf, String actionPrefix) {
		Intent intent = new Intent(appState, ReminderService.class);
		intent.setAction(actionPrefix + appState.getProjectName() + "." + pdf.getId());
		intent.putExtra("id", (long) pdf.getId());
		intent.putExtra("title", pdf.getTitle());
		intent.putExtra("project", appState.getProjectName());
		intent.putExtra("info_list", "");
		intent.putExtra("info_id", -1);
		return intent;
	}

	private static void schedule(Global appState, DateTime when, Intent intent) {
		// Times already passed are not scheduled.
		if (when.isBeforeNow()) {
			LogHelper.debug(TAG, "schedule(), in the past: " + when + ", " + intent.getAction());
			return;
		}
		AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getService(appState, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, when.getMillis(), pi);
		LogHelper.debug(TAG, "schedule(): " + intent.getAction() + " at " + when);
	}

	private static void cancel(Global appState, Intent intent) {
		PendingIntent pi = PendingIntent.getService(appState, 0, intent, PendingIntent.FLAG_NO_CREATE);
		if (pi != null) {
			AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
			pi.cancel();
			LogHelper.debug(TAG, "cancel(): " + intent.getAction());
		}
	}
}
