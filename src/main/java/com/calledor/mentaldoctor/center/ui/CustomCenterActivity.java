/*
 * Hub screen with menu entries that each open another screen or a web page, plus two badges for
 * new notices and new inquiries. Every onResume fetches user info again, stores it through the
 * user manager, and redraws both badges from the counts in the response, so returning from a sub
 * screen updates them. The inquiry entry needs a valid session; the other entries open without a
 * check.
 */
package com.calledor.mentaldoctor.center.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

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
 * 고객센터. 모든 메뉴를 담고 있으며.. 미처리된 새 내용에 대한 것도 보여야 한다.
 */
public class CustomCenterActivity extends BaseSlideActivity {

	@FindId(R.id.imgNewNotice)
	private ImageView imgNewNotice;

	@FindId(R.id.imgNewInquiry)
	private ImageView imgNewInquiry;

	/**
	 * These keep their values from the last successful response, and a failed call leaves the
	 * badges as they were.
	 */
	private boolean isDisplayNewNotice;
	private boolean isDisplayNewInquiry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_center);

		init();

	}

	private void init() {
		setTitle(getString(R.string.custom_center_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		callUserInfo();
	}

	@Click(R.id.menuCenterNotice)
	private void goNotice(View v) {
		startActivity(CenterNoticeActivity.class);
	}

	@Click(R.id.menuCenterFaq)
	private void goFaq(View v) {
		startActivity(CenterFAQActivity.class);
	}

	@Click(R.id.menuCenterRefundRule)
	private void goRefundRule(View v) {
		startActivity(CenterInformationActivity.class);
	}

	@Click(R.id.menuCenterInquiry)
	private void goInquiry(View v) {

		// Opens the inquiry screen only when the session check passes.
		if (Utils.isSessionCheckAndMoveLoginPage(CustomCenterActivity.this, 72)) {
			startActivity(CenterInquireMainActivity.class);
		}
	}

	@Click(R.id.menuCenterBlog)
	private void goBlog(View v) {
		Utils.gotoUrl(this, getString(R.string.menu_blog_url));
	}

	@Click(R.id.menuCenterPost)
	private void goPost(View v) {
		startActivity(CenterPostActivity.class);
	}

	private void callUserInfo() {
		GHHandler<JSONObject> h = new GHHandler<JSONObject>(1) {
			@Override
			public GBean result(GBean netBean, JSONObject entity, int code, String text, JSONObject result) {
				if (code == Constants.RETURN_SUCCESS) {

					// Logs the full response body under the "CustomCenter" tag.
					Log.d("CustomCenter", result.toString());

					// Stores the returned user info in the user manager before the counts are
					// read.
					app.getUserManager().setUserInfo(entity);

					isDisplayNewNotice = Json.Obj.getInt(entity, "noticeCount") > 0;
					// The inquiry badge needs both a logged-in user and an inquireCount above 0.
					// The notice badge shows for any user whenever noticeCount is above 0.
					isDisplayNewInquiry = app.getUserManager().isLogin() && Json.Obj.getInt(entity, "inquireCount") > 0;

					imgNewInquiry.setVisibility(isDisplayNewInquiry ? View.VISIBLE : View.GONE);
					imgNewNotice.setVisibility(isDisplayNewNotice ? View.VISIBLE : View.GONE);
				}
				return null;
			}

			@Override
			public GBean fail(GBean netBean, String text) {
				return null;
			}
		};
		GHClient g = Api.getUserInfo(this, app.getUserManager().getUserNumber(), h);
		g.addProgress();
		GExecutor.getInstance().execute(g);
	}

}
