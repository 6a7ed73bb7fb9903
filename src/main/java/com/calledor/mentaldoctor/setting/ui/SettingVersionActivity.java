/*
 * Shows the installed app version next to the latest version reported by the server, and offers an
 * update button when the two differ. init builds a request through Api.getAppVersion and runs it
 * on GExecutor. The response arrives in the GHHandler result callback, which fills the views,
 * while fail does nothing. doUpdate hands off to Utils.moveMarket.
 */
package com.calledor.mentaldoctor.setting.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

/**
 * 설정 버전관련
 */
public class SettingVersionActivity extends BaseSlideActivity{
	@FindId(R.id.txtCurrentVersion)
	private TextView txtCurrentVersion;
	@FindId(R.id.txtNewerVersion)
	private TextView txtNewerVersion;
	@FindId(R.id.doUpdate)
	private Button doUpdate;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_version);
		init();
	}

	private void init(){
		setTitle(getString(R.string.setting_version));
		GHHandler<JSONObject> jsHandler = new GHHandler<JSONObject>(1) {
			@Override
			public GBean result(GBean gb, JSONObject result, int returnCode, String resultMsg, JSONObject responseData) {
				Log.d("responseData", responseData.toString());
				// The views are filled only when returnCode is 1. Any other code leaves them as the
				// layout set them.
				if (returnCode == Constants.RETURN_SUCCESS) {
					// The server version is read from the response field "entity".
					String serverVersion = Json.Obj.getString(responseData, "entity");
					// The current version is set only here, so it appears only after a successful
					// response.
					txtCurrentVersion.setText(Utils.versionName(SettingVersionActivity.this));
					txtNewerVersion.setText(serverVersion);
					// Uses exact string equality. "1.0.3" against "1.0.3" hides the button, and
					// any difference shows it, whether the server string is newer, older or
					// formatted differently.
					doUpdate.setVisibility(txtNewerVersion.getText().toString().equals(txtCurrentVersion.getText().toString()) ? View.GONE : View.VISIBLE);
				}

				return null;
			}

			@Override
			public GBean fail(GBean gb, String resultMsg) {
				return null;

			}

		};

		GHClient ghClient = Api.getAppVersion(SettingVersionActivity.this, jsHandler);
		GExecutor.getInstance().execute(ghClient);
	}

	@Click(R.id.doUpdate)
	private void doUpdate(View view){
		Utils.moveMarket(this);
	}
}
