/*
 * Restarts the app's session when the device language differs from the language stored last time.
 * It saves the new language and logs the user out. It empties, then releases, the media manager,
 * stops MediaService and relaunches the launch activity in a fresh task. When the language is
 * unchanged nothing happens.
 */
package com.calledor.mentaldoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calledor.mentaldoctor.base.BaseApplication;
import com.calledor.mentaldoctor.common.service.MediaService;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.manager.SharedPreferenceManager;

import java.util.Locale;

public class LocaleChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferenceManager prefManager = new SharedPreferenceManager(context);
		String lastLocale = prefManager.getLastLocale();
		String currentLocale = Locale.getDefault().getLanguage(); 
		// equals is called on the stored value, so getLastLocale must not return null here.
		if(!lastLocale.equals(currentLocale)){
			prefManager.setLastLocale(currentLocale);
			BaseApplication app = (BaseApplication)(context.getApplicationContext());
			app.getUserManager().logOut();
			MediaManager mediaManager = MediaManager.getInstance(context);
			mediaManager.clearBookmarkMap();
			mediaManager.clearContents();
			mediaManager.release();
			
			Intent service = new Intent(context, MediaService.class);
			context.stopService(service);
			
			Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// CLEAR_TASK with NEW_TASK discards the app's existing task, so the launch activity
			// starts with no old activities under it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
