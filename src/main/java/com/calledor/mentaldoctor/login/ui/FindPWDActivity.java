/*
 * Screen for requesting a password reset by email. As the user types, the address is checked
 * against CodeConstants.emailPattern; emailMatch records the result and a check or X icon shows
 * it. The button sends a findUserPWD request only when the field is non-empty and matches. The
 * reply shows either a success alert or one fixed failure alert. The window is stretched to fill
 * the screen.
 */
package com.calledor.mentaldoctor.login.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseActivity;
import com.calledor.mentaldoctor.common.CodeConstants;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class FindPWDActivity extends BaseActivity {
	// Layout
	@FindId(R.id.editMail)         private EditText editMail;
	@FindId(R.id.imgVaildMail)     private ImageView imgVaildMail;

	/**
	 * Starts false and changes only in onTextChanged, so a field that was never edited counts as
	 * invalid.
	 */
	private boolean emailMatch;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT; // 화면 꽉차게
		getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT; // 화면 꽉차게
		init();
	}

	private void init() {
		// 아이디
		editMail.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole field text rather than s; both hold the same content after the
				// change.
				if(CodeConstants.emailPattern.matcher(editMail.getText().toString()).matches()) {
					emailMatch = true;
					imgVaildMail.setImageResource(R.drawable.chk_v);
				} else {
					emailMatch = false;
					imgVaildMail.setImageResource(R.drawable.btn_x);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Click(R.id.btnFindPWD) private void clickMail(View v) {
		String mail = editMail.getText().toString();
		// An empty field gets an alert; a non-empty field that fails the pattern sends nothing,
		// and only the X icon shows why.
		if(TextUtils.isEmpty(mail)) {
			AlertUtils.showAlert(this, getString(R.string.login_enter_id), null);
		} else {
			if(emailMatch) {
			sendRequestFindPWD(mail);
			}
		}
	}

	private void sendRequestFindPWD(String mail) {
		GHHandler<JSONObject> jsonHandler = new GHHandler<JSONObject>(1) {
			@Override
			public GBean fail(GBean bean, String errorMessage) {
				AlertUtils.showAlert(FindPWDActivity.this, errorMessage, null);
				return null;
			}

			@Override
			public GBean result(GBean bean, JSONObject entity, int returnCode, String returnMessage,
								JSONObject responseData) {
				// Any code other than success shows the same fixed message, and returnMessage is
				// not shown.
				if(returnCode == Constants.RETURN_SUCCESS) {
					AlertUtils.showAlert(FindPWDActivity.this, getString(R.string.find_pwd_success), null);
				} else {
					AlertUtils.showAlert(FindPWDActivity.this, getString(R.string.find_pwd_request_find_pwd), null);
				}
				return null;
			}
		};

		// The request runs through the shared GExecutor, and the handler's callbacks show the
		// outcome.
		GHClient client = Api.findUserPWD(this, mail, jsonHandler);
		client.addProgress();
		GExecutor.getInstance().execute(client);
	}
}
