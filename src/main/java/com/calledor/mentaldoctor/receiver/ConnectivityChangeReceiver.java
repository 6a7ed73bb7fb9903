package com.calledor.mentaldoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calledor.mentaldoctor.base.BaseApplication;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.util.Utils;

/**
 * Registered by every BaseActivity while it is in front. When the network changes to one that may
 * not be used for playback, playing contents are paused, by the same rule as the mobile-network
 * setting: no network never, mobile data only if streaming is allowed, wifi always.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		BaseApplication app = (BaseApplication) context.getApplicationContext();
		boolean allowed;
		switch (Utils.checkNetwork(context)) {
			case 0:
				allowed = false;
				break;
			case 1:
				allowed = app.getPrefManager().isStreamingPlay();
				break;
			default:
				allowed = true;
		}

		MediaManager mediaManager = MediaManager.getInstance(context);
		if (!allowed && mediaManager.isPlaying()) {
			mediaManager.pause();
		}
	}
}
