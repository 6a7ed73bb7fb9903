/*
 * Disconnects the Bluetooth link and stops MediaService when the user swipes the app's task away,
 * then stops itself.
 */
package com.calledor.mentaldoctor.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calledor.mentaldoctor.common.bluetooth.BTSppManager;

public class CloseDetector extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");
        Log.e("logg-serv", "logging!");
        // The Bluetooth manager is shut down before MediaService is stopped, so the link ends even
        // though the service's own cleanup only disconnects.
        BTSppManager.getInstance(this).exit();
        stopService(new Intent(this, MediaService.class));

        super.onTaskRemoved(rootIntent);
        //stop service
        this.stopSelf();
    }
}
