/*
 * Stand-in for Firebase messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging):
 * the served versions are AndroidX builds that aapt can't link beside support 28. Push delivery is
 * an outside service: nothing here connects; a delivered message is handed to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onNewToken(String token) {
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
