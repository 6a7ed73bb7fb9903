/*
 * Keeps the device's Firebase instance-ID token in shared preferences. When the service is created
 * and whenever Firebase reports a token refresh, it reads the current token and, if it is non-null
 * and non-empty, saves it through SharedPreferenceManager via registerToken and
 * storeRegistrationId. A null or empty token is only logged, so any id stored earlier stays as it
 * was.
 */
package com.calledor.mentaldoctor.net.fcm;

import android.util.Log;

import com.calledor.mentaldoctor.manager.SharedPreferenceManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMService extends FirebaseInstanceIdService {

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("FCM", "FCMService is started!");
        // getToken can return null until a token has been generated, which is why both callers
        // check before saving.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        if(refreshedToken != null && !refreshedToken.isEmpty()) {
            Log.d("FCM", "Refreshed Token : " + refreshedToken);
            registerToken(refreshedToken);
        }else {
            Log.d("FCM", "Token is not exist");
        }

    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        if(refreshedToken != null && !refreshedToken.isEmpty()) {
            Log.d("FCM", "Refreshed Token : " + refreshedToken);
            registerToken(refreshedToken);
        }else {
            Log.d("FCM", "Token is not exist");
        }
    }

    private void registerToken(String token) {
        storeRegistrationId(token);
    }

    private void storeRegistrationId(String regId) {
        // A new manager is built for each save, and the id written here replaces any earlier one.
        SharedPreferenceManager prefManager = new SharedPreferenceManager(this);
        prefManager.setRegistrationId(regId);
    }
}
