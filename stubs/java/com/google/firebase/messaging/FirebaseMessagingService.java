// Stand-in for Firebase's FirebaseMessagingService. No Firebase server is reached: the host delivers
// a push by starting the service with an Intent whose string extras are the message's data ("from",
// if present, is the sender). onStartCommand hands it to onMessageReceived on a background thread,
// as Firebase does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null) {
			Map<String, String> data = new HashMap<>();
			for (String key : extras.keySet()) {
				String value = extras.getString(key);
				if (value != null && !key.equals("from")) {
					data.put(key, value);
				}
			}
			final RemoteMessage message = new RemoteMessage(extras.getString("from"), data);
			new Thread(() -> onMessageReceived(message), "FirebaseMessaging").start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
