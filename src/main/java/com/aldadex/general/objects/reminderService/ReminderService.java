package com.aldadex.general.objects.reminderService;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.formView.scrollView.FormScrollViewFragmentNew;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.PdfObject;

/**
 * Started by AlarmManager for a scheduled reminder and shows it as a notification. The intent
 * carries "title", "content", "project", "id" (any type; it only makes the notification id), and
 * optionally "info_list" and "info_id", the info plist and the item in it that a tap on the
 * notification opens. A tap opens the home screen, which shows the reminder the same way as a
 * push message. A form reminder of a favourite event ("form_event_id") opens that event's form
 * instead.
 */
public class ReminderService extends IntentService {

	private static final String TAG = "ReminderService";
	private static final String CHANNEL_ID = "reminders";

	public ReminderService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getExtras() == null)
			return;

		Bundle extras = intent.getExtras();
		String title = extras.getString("title", "");
		String content = extras.getString("content", "");
		String project = extras.getString("project", "");
		String infoList = extras.getString("info_list", "");
		int infoId = extras.getInt("info_id", -1);
		// The action is unique per scheduled reminder, the id alone is not.
		int notificationId = (intent.getAction() != null ? intent.getAction() : String.valueOf(extras.get("id"))).hashCode();

		LogHelper.debug(TAG, "onHandleIntent, title: " + title + ", project: " + project + ", infoList: " + infoList + ", infoId: " + infoId);

		PdfObject formEvent = null;
		if (extras.containsKey("form_event_id"))
			formEvent = ((Global) getApplicationContext()).getEventWithId(extras.getInt("form_event_id"));

		Intent openIntent;
		if (formEvent != null) {
			openIntent = new Intent(this, FormScrollViewActivity.class);
			openIntent.putExtra(FormScrollViewFragmentNew.PDF, formEvent);
			openIntent.putExtra(FormScrollViewFragmentNew.FORM_FROM, FormScrollViewFragmentNew.FORM_FROM_SCHEDULE);
			openIntent.putExtra(FormScrollViewFragmentNew.FORM_TITLE, title);
		} else {
			openIntent = new Intent(this, ConferenceHomeActivity.class);
			openIntent.putExtra(ConferenceHomeActivity.NOTIFICATION_TITLE, title);
			openIntent.putExtra(ConferenceHomeActivity.NOTIFICATION_MESSAGE, content);
			openIntent.putExtra(ConferenceHomeActivity.NOTIFICATION_PROJECT, project);
			openIntent.putExtra(ConferenceHomeActivity.NOTIFICATION_INFO_LIST, infoList != null ? infoList : "");
			openIntent.putExtra(ConferenceHomeActivity.NOTIFICATION_INFO_ID, infoId);
		}
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon_144)
				.setContentTitle(title)
				.setContentText(content)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
				.setContentIntent(contentIntent)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setAutoCancel(true);

		notificationManager.notify(notificationId, builder.build());
	}
}
