package com.calledor.mentaldoctor.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.center.ui.CustomCenterActivity;
import com.calledor.mentaldoctor.info.ui.UseInfoActivity;
import com.calledor.mentaldoctor.util.Utils;

import ra.genius.query.finder.annotation.Click;

public class SettingActivity extends BaseSlideActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The title is set once the layout is in place.
		init();
	}

	/**********************************************************
	 * private void methods
	 **********************************************************/
	private void init() {
		setTitle(getString(R.string.setting_title));
	}
	
	@Click(R.id.settingPlay)
	private void goSettingPlay(View v){
		startActivity(SettingPlayActivity.class);
	}

	@Click(R.id.settingDevice)
	private void goSettingDevice(View v){
		startActivity(SettingDeviceActivity.class);
	}

	@Click(R.id.settingNotification)
	private void goSettingNotification(View v){
		// Notification settings open only when this check returns true; otherwise this handler
		// starts nothing.
		if(Utils.isSessionCheckAndMoveLoginPage(this, 72))
			startActivity(SettingNotificationActivity.class);
	}

	@Click(R.id.customCenter)
	private void goCustomCenter(View v){
		startActivity(CustomCenterActivity.class);
	}

	@Click(R.id.policy)
	private void goPolicy(View v){
		startActivity(SettingTermActivity.class);
	}
	
	@Click(R.id.guide)
	private void goGuide(View v){
		Intent intent = new Intent(this, UseInfoActivity.class);
		startActivity(intent);
	}
	
	@Click(R.id.appVersion)
	private void goVersion(View v){
		startActivity(SettingVersionActivity.class);
	}
	
	@Click(R.id.copyRight)
	private void goCopyRight(View v){
		Bundle bundle =  new Bundle();
		bundle.putInt(SettingTextViewerActivity.VIEWER_TYPE, SettingTextViewerActivity.TYPE_COPYRIGHT);
		startActivity(SettingTextViewerActivity.class, bundle);
	}
}
