/*
 * Splash screen that runs a server intro check and a one-second timer at the same time, then opens
 * MainActivity once both report in. The check sends the user number, registration id and
 * auto-login flag. A response can refresh or clear the user, store the server version and popup
 * list, or show optional or forced update dialogs. startCnt counts calls to startApp, and only the
 * second call broadcasts NOWPLAY_UPDATE and starts MainActivity. FCMService and CloseDetector are
 * started alongside.
 */
package com.calledor.mentaldoctor.intro.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseActivity;
import com.calledor.mentaldoctor.common.CodeConstants;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.common.service.CloseDetector;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.net.fcm.FCMService;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;

public class IntroActivity extends BaseActivity {

	private static final int DELAY = 1000;

	/**
	 * Number of startApp calls so far; the timer supplies one call and the server path supplies
	 * the other.
	 */
	private int startCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		introProcess(); // 서버 버전 체크
		// Keeps the splash visible for at least DELAY ms even when the server answers sooner.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startApp();
			}
		}, DELAY);
		startService(new Intent(this, FCMService.class));
		startService(new Intent(this, CloseDetector.class));
	}

	private void introProcess() {
		GHHandler<JSONObject> jsonHandler = new GHHandler<JSONObject>(1) {
			@Override
			public GBean result(GBean bean, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {
				System.out.println("bean : " + bean);
				System.out.println("inro-entity : " + entity);
				System.out.println("responseData : " + responseData);
				if (returnCode == Constants.RETURN_SUCCESS) {
					System.out.println("entity : " + entity);
					// isApplyID "1" stores the returned entity as the current user; any other
					// value logs the local user out.
					if (Json.Obj.getString(entity, "isApplyID").equals("1")) {
						app.getUserManager().setUserInfo(entity);
					} else {
						app.getUserManager().logOut();
					}
					// CR and LF characters are stripped from the version before it is stored.
					app.getPrefManager().setServerVersion(Json.Obj.getString(responseData, "version").replaceAll("(\\r|\\n)",""));
					app.getPrefManager().setPopupJson(Json.Obj.getJSONArray(responseData, "popupList"));
					startApp();
				} else if (returnCode == Constants.RETURN_UPDATE_CHOICE) {
						new AlertDialog.Builder(IntroActivity.this)
								.setMessage(returnMessage)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Utils.moveMarket(IntroActivity.this);
								finish();
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startApp();
									}
								}).setCancelable(false).create().show();
				} else if (returnCode == Constants.RETURN_UPDATE_COMPULSION) {
					new AlertDialog.Builder(IntroActivity.this).setMessage(returnMessage).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.moveMarket(IntroActivity.this);
							finish();
						}
					}).setCancelable(false).create().show();
				} else if (returnCode == Constants.RETURN_NOT_EXIST_USER_INFO) {
					// Missing user info is not an error; the app continues as a guest.
					startApp();
				} else {
					// For any other code the activity finishes after the toast; only the timer's
					// call reaches startApp, so MainActivity is never opened.
					AlertUtils.toastShort(IntroActivity.this, returnMessage);
					finish();
				}
				return null;
			}

			@Override
			public GBean fail(GBean bean, String errorMessage) {
				System.out.println("fail : " + errorMessage);
				AlertUtils.toastShort(IntroActivity.this, errorMessage);
				// Network failure still counts toward startApp, so the app opens without fresh
				// server data.
				startApp();
				return null;
			}

		};


		// The stored number is sent only if the user is logged in and auto-login is on; for
		// example, user 42 with auto-login off is sent as 0.
		int userNumber = app.getUserManager().getUserNumber();
		if (!app.getUserManager().isLogin())
			userNumber = 0;
		if (!app.getPrefManager().isAutoLogin())
			userNumber = 0;

		GHClient client = Api.introProcess(this, userNumber, app.getPrefManager().getRegistrationId(),
										   app.getPrefManager().isAutoLogin(), jsonHandler);
		client.addProgress();
		GExecutor.getInstance().execute(client);
	}

	// Runs only on the second call: once after the delay and once after the server response
	private void startApp() {
		// Pre-increment means the first call makes 1 and does nothing, and the second makes 2 and
		// launches; any later call sees 3 or more and is ignored.
		if(++startCnt == 2) {
			Intent nowPlayIntent = new Intent(CodeConstants.NOWPLAY_UPDATE);
			nowPlayIntent.putExtra("userNumber", app.getUserManager().getUserNumber());
			sendBroadcast(nowPlayIntent);
			Bundle b = new Bundle();
			// Extras the splash was launched with are passed through to MainActivity.
			if (getIntent().getExtras() != null) {
				b.putAll(getIntent().getExtras());
			}
			Intent i = new Intent(IntroActivity.this, MainActivity.class);
			i.putExtra("fromIntro", true);
			// Added after fromIntro, so an incoming extra named fromIntro would replace it.
			i.putExtras(b);
			startActivity(i);
			finish();
		}
	}
}
