package com.calledor.mentaldoctor.sns.login;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Google login. No Google sign-in library is in the build, so it signs in as the account the
 * system properties stub.sns.id, stub.sns.name and stub.sns.email name (the setting the sign-in
 * stand-ins under stubs/ read), and reports a failure when stub.sns.id is not set.
 */
public class SocialLoginGoogle extends SocialLogin {

	public SocialLoginGoogle(Activity activity, OnResponseListener onResponseListener) {
		super(activity, onResponseListener);
	}

	@Override
	public void onLogin() {
		String id = System.getProperty("stub.sns.id");
		if (id == null || id.equals("")) {
			m_onResponseListener.onSocialLoginFailure(Type.GOOGLE);
			return;
		}

		Map<UserInfoType, String> userInfoMap = new HashMap<>();
		userInfoMap.put(UserInfoType.ID, id);
		userInfoMap.put(UserInfoType.NAME, System.getProperty("stub.sns.name", ""));
		userInfoMap.put(UserInfoType.EMAIL, System.getProperty("stub.sns.email", ""));
		m_onResponseListener.onSocialLoginSuccess(Type.GOOGLE, userInfoMap);
	}

	@Override
	public void onLogout() {
	}

	/**
	 * The login opens no screen, so no result is this login's own.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
