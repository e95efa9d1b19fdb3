/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is saved to the app's shared
 * preferences, and then push registration runs for the current project. Each data message is
 * URL-decoded into title, message and project and shown as a notification.
 */
package com.aldadex.general;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.notifyer.Notifyer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {
	private String TAG = "MyFcmListenerService";
	@Override
	public void onNewToken(String t){
		LogHelper.debug(TAG,"FCM - Conference: onNewToken(): " + t);
		super.onNewToken(t);
		// Stored where the push registration reads it, then registered with the new token.
		Global.getAppState().getSharedPreferencesRoot().edit().putString("push_id", t).commit();
		Global.getAppState().registerAppForPush(Global.getAppState().getProjectName());
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		message.getFrom();
		Map<String,String> data = message.getData();
		LogHelper.debug(TAG,"FCM - Conference: onMessage()");
		LogHelper.debug(TAG,"FCM - data: "+data);

		try {
			String projName = "";
			String titl = "";
			String  mess = "";
			// Absent keys leave their field empty. Decoding also turns "+" into a space, so
			// "Room+A" becomes "Room A".
			if(data.containsKey("title")){
				titl = URLDecoder.decode(data.get("title"),"UTF-8") ;
			}
			if(data.containsKey("message")){
				 mess = URLDecoder.decode(data.get("message"),"UTF-8") ;
			}
			if(data.containsKey("project")){
				 projName = URLDecoder.decode(data.get("project"),"UTF-8") ;
			}

			// The project name fills two arguments of showNotification.
			Notifyer.showNotification(titl,mess,projName,projName,Global.getAppState());
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}

}
