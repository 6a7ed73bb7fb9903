// Stand-in for Firebase's FirebaseInstanceIdService: an Android service whose onTokenRefresh is the
// hook for a new token. The stand-in's token never changes during a run, so nothing calls it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
