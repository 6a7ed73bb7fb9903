/*
 * Shuts the app down when this broadcast fires. It zeroes the stored timer end, pauses playback,
 * stops Bluetooth scanning, stops MediaService, exits the Bluetooth manager and finally kills its
 * own process.
 */
package com.calledor.mentaldoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calledor.mentaldoctor.base.BaseApplication;
import com.calledor.mentaldoctor.common.bluetooth.BTSppManager;
import com.calledor.mentaldoctor.common.service.MediaService;
import com.calledor.mentaldoctor.manager.MediaManager;

public class TimerReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		BaseApplication app = (BaseApplication)context.getApplicationContext();
		app.getPrefManager().setLastEndTimer(0L);
		MediaManager mediaManager = MediaManager.getInstance(context);
		mediaManager.pause();
		BTSppManager btSppManager = BTSppManager.getInstance(context);
		btSppManager.scan(false);
		try{
			Intent mediaService = new Intent(context, MediaService.class);
			context.stopService(mediaService);
			btSppManager.exit();
		} catch(Exception e){}
		// Ends the process immediately; nothing after this runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
