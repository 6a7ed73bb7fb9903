/*
 * Implements LINE login on the SocialLogin contract. onLogin launches the LINE SDK login screen
 * for a result, and the host activity must forward its onActivityResult here. Request code 8073
 * then routes the returned intent into a listener callback that carries the access token, user id
 * and display name.
 */
package com.calledor.mentaldoctor.sns.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.calledor.mentaldoctor.R;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.HashMap;
import java.util.Map;

public class SocialLoginLine extends SocialLogin {
	/**
	 * Ties the login result back to this class. Results with any other request code are ignored.
	 */
	private final static int REQUEST_CODE = 8073;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			onResultLineLogin(data);
		}
	}

	public SocialLoginLine(Activity activity, OnResponseListener onResponseListener) {
		super(activity, onResponseListener);
	}


	@Override
	public void onLogin() {
		String channelId = m_activity.getString(R.string.social_login_line_channel_id);

		// The channel id comes from a string resource. When it is empty the login is not started
		// and the listener gets no callback at all.
		if (channelId == null || channelId.equals("")) {
			Log.e("SocialLogin", "social_login_line_channel_id is not defined");
			return;
		}

		Intent loginIntent = LineLoginApi.getLoginIntent(m_activity, channelId);
		m_activity.startActivityForResult(loginIntent, REQUEST_CODE);
	}

	@Override
	public void onLogout() {


	}

	private void onResultLineLogin(Intent data) {
		LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
		switch (result.getResponseCode()) {
			case SUCCESS:
				String accessToken = result.getLineCredential().getAccessToken().getAccessToken();

				LineProfile lineProfile = result.getLineProfile();

				// A missing profile is reported as a failure, so a success always carries
				// ACCESS_TOKEN, ID and NAME. EMAIL is never filled for LINE.
				if (lineProfile == null) {
					m_onResponseListener.onSocialLoginFailure(Type.LINE);
					break;
				}

				Map<UserInfoType, String> userInfoMap = new HashMap<>();
				userInfoMap.put(UserInfoType.ACCESS_TOKEN, accessToken);
				userInfoMap.put(UserInfoType.ID, lineProfile.getUserId());
				userInfoMap.put(UserInfoType.NAME, lineProfile.getDisplayName());

				m_onResponseListener.onSocialLoginSuccess(Type.LINE, userInfoMap);
				break;

			case CANCEL:
				// CANCEL
				m_onResponseListener.onSocialLoginCancel(Type.LINE);
				Log.e("ERROR", "LINE Login Canceled by user!!");
				break;

			case NETWORK_ERROR:
			case SERVER_ERROR:
			case AUTHENTICATION_AGENT_ERROR:
			case INTERNAL_ERROR:
				m_onResponseListener.onSocialLoginFailure(Type.LINE);
				break;

			// Response codes not listed above only log the error data. The listener receives no
			// callback for them.
			default:
				// Login FAILED!
				Log.e("ERROR", "Login FAILED!");
				Log.e("ERROR", result.getErrorData().toString());
		}
	}
}
