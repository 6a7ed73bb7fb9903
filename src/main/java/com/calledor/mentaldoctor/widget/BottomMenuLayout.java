/*
 * Bottom menu bar that inflates its row of items into itself and opens a target for each tapped
 * item: a website chosen by locale in the browser, the guide, customer center or settings
 * activity, or the app share flow. Click handlers are tied to the item ids through the Click
 * annotations and GQ.apply in init. The share item ignores repeat taps that come within one
 * second.
 */
package com.calledor.mentaldoctor.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.BaseApplication;
import com.calledor.mentaldoctor.center.ui.CustomCenterActivity;
import com.calledor.mentaldoctor.info.ui.UseInfoActivity;
import com.calledor.mentaldoctor.setting.ui.SettingActivity;
import com.calledor.mentaldoctor.util.Utils;

import java.util.Locale;

import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Click;

public class BottomMenuLayout extends LinearLayout{

	private Context context;
	private BaseApplication app;
	private GQuery GQ = new GQuery();

	private long mLastClickTime = 0;
	/**
	 * Minimum gap in milliseconds between accepted share taps.
	 */
	private long mLastAdvise = 1000;

	public BottomMenuLayout(Context context) {
		this(context, null);
	}

	public BottomMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		app = (BaseApplication)context.getApplicationContext();
		// Inflates the menu items directly into this layout, so they exist before GQ.apply runs on
		// it next.
		inflate(context, R.layout.bottom_menu_layout, this);
		GQ.apply(context, this, this);
	}

	@Override
	protected  void onDraw(Canvas canvas){
		// Skips the base drawing while the view is shown in the layout editor.
		if(!isInEditMode()){
			super.onDraw(canvas);
		}		
	}

	@Click(R.id.llMobile)
	private void clickMobile(View view){

		String url;

		// "ko" shares the default branch, so any language without its own case, such as "fr", gets
		// the plain home URL.
		switch (Locale.getDefault().getLanguage()){
			case "ko":
			default:
				url = "http://www.service-home.example";
				break;
			case "en":
				url = "http://www.service-home.example/?locale=eng";
				break;
			case "zh":
				url = "http://www.service-home.example/?locale=chn";
				break;
			case "ja":
				url = "http://www.service-home.example/?locale=jpn";
				break;
			case "es":
				url = "http://www.service-home.example/?locale=esp";
				break;
		}

		// Implicit view intent, so the system picks the app that handles the URL.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	@Click(R.id.llGuide)
	private void clickGuide(View view){
		Intent intent = new Intent(context, UseInfoActivity.class);
		context.startActivity(intent);
	}

	@Click(R.id.llCustomCenter)
	private void clickCustomCenter(View view){
		Intent intent = new Intent(context, CustomCenterActivity.class);
		context.startActivity(intent);
	}

	@Click(R.id.llShare)
	private void clickShare(View view){

		// The gap is measured from the last accepted tap. If a share is accepted at 5000 ms, a tap
		// at 5600 ms (gap 600 < 1000) is dropped and a tap at 6100 ms goes through. Dropped taps
		// do not move the window.
		if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise){
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		Utils.shareApp(context);
	}

	@Click(R.id.llSetting)
	private void clickSetting(View view){

		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}
}
