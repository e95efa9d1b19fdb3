package com.aldadex.general.notifyer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.conferenceAndEvents.DownloadedProjects;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;

/**
 * Shows push messages as system notifications and decides whether a push belongs to this app.
 */
public class Notifyer {

	private static final String TAG = "Notifyer";
	private static final String CHANNEL_ID = "push";

	/**
	 * True when projectName or alternativeProjectName names the app's own (root) project or the
	 * project that is open now. A push sent without a project (empty name) counts as the app's own.
	 */
	public static boolean hasProjectName(String projectName, String alternativeProjectName, Context context) {
		Global appState = (Global) context.getApplicationContext();
		return isOwnProject(projectName, appState) || isOwnProject(alternativeProjectName, appState);
	}

	private static boolean isOwnProject(String name, Global appState) {
		if (name == null) return false;
		return name.length() == 0 || name.equals(appState.getRootProjectName()) || name.equals(appState.getProjectName());
	}

	/**
	 * Posts a notification for a push that belongs to this app (see hasProjectName); others are
	 * dropped. Tapping it opens the home screen (the event list in a multi-app build), which shows
	 * the message from the extras.
	 */
	public static void showNotification(String title, String message, String project, String alternativeProject, Global appState) {
		LogHelper.debug(TAG, "showNotification(), title: " + title + ", project: " + project);
		if (!hasProjectName(project, alternativeProject, appState)) {
			LogHelper.debug(TAG, "showNotification(), not for this app: " + project);
			return;
		}

		// The push server lists every message it sent in push.plist, which the push list reads.
		appState.addDownloadJob("/push.plist", appState.getProjectName(), null);

		NotificationManager nm = (NotificationManager) appState.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appState.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			nm.createNotificationChannel(channel);
		}

		Intent intent = appState.getResources().getBoolean(R.bool.is_multi_app) ? new Intent(appState, DownloadedProjects.class) : new Intent(appState, ConferenceHomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_TITLE, title);
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_MESSAGE, message);
		intent.putExtra(ConferenceHomeActivity.NOTIFICATION_PROJECT, project);

		// Each push gets its own id, so an earlier notification is neither replaced nor has its
		// extras overwritten.
		int id = (int) (System.currentTimeMillis() & 0x7fffffff);
		PendingIntent pendingIntent = PendingIntent.getActivity(appState, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(appState, CHANNEL_ID)
				.setSmallIcon(appState.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setContentIntent(pendingIntent);
		nm.notify(id, builder.build());
	}
}
