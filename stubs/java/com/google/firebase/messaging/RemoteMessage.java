/*
 * Stand-in for Firebase messaging's RemoteMessage (com.google.firebase:firebase-messaging): the served
 * versions are AndroidX builds that aapt can't link beside support 28. Push delivery is an outside
 * service; a message is the sender and the data map it carries.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

	private final String from;
	private final Map<String, String> data;

	public RemoteMessage(String from, Map<String, String> data) {
		this.from = from;
		this.data = data;
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}
}
