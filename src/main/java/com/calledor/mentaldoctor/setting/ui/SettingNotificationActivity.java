/*
 * Screen with one push-notification toggle. It starts from the stored user's "isPush" flag and
 * flips on each tap before the update request is sent. When the request succeeds with code 0 or 1,
 * it toasts and writes the new state back into the stored user info. A failure or any other code
 * flips the view back and shows the message as a toast or a dialog.
 */
package com.calledor.mentaldoctor.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.dialog.ui.AlertDialog;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class SettingNotificationActivity extends BaseSlideActivity {

	@FindId(R.id.togglePushNotification) private TextView togglePushNotification;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notification);

		init();
	}

	/**********************************************************
	 * private void methods
	 **********************************************************/
	private void init() {
		setTitle(getString(R.string.setting_notification));
		
		// Any value other than "1" shows the toggle as off.
		togglePushNotification.setSelected(Json.Obj.getString(app.getUserManager().getUserInfo(), "isPush").equals("1"));
	}
	
	@Click(R.id.togglePushNotification)
	private void togglePushNotification(final View v){
		// The view flips before the request. A failure or an error code flips it back.
		v.setSelected(!v.isSelected());
		
		GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
			@Override
			public GBean fail(GBean param, String desc) {
				// Undoes the early flip, since the server state did not change.
				v.setSelected(!v.isSelected());
				AlertUtils.toastShort(SettingNotificationActivity.this, desc);
				return null;
			}
			
			@Override
			public GBean result(GBean param, JSONObject json, int code, String desc, JSONObject raw) {
				// Codes 0 and 1 both count as success; any other code reverts the toggle.
				if(code == 0 || code == 1){
					AlertUtils.toastShort(SettingNotificationActivity.this, SettingNotificationActivity.this.getString(R.string.setting_notification_success));
					// The stored user keeps the new state, so the screen opens on it next time.
					JSONObject user = app.getUserManager().getUserInfo();
					// The saved flag comes from the view's current selection, which the early flip
					// already set.
					Json.Obj.put(user, "isPush", v.isSelected() ? "1" : "0");
					app.getUserManager().setUserInfo(user);
				} else {
					v.setSelected(!v.isSelected());
					// The dialog has an empty title and shows the server's description as its
					// message.
					new AlertDialog(SettingNotificationActivity.this).show("", desc);
				}
				return null;
			}
		};
		// The request is built for the current user's number and run on the shared executor; the
		// handler above applies its outcome.
		GHClient http = Api.updateUserPushFlag(this, app.getUserManager().getUserNumber(), handler);
		GExecutor.getInstance().execute(http);
	}
}
