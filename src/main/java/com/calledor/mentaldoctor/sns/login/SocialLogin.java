/*
 * Defines the contract for a social login provider. Each subclass keeps the host activity and a
 * listener, starts a login, and turns the returned activity result into a success, cancel or
 * failure callback tagged with its provider Type.
 */
package com.calledor.mentaldoctor.sns.login;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public abstract class SocialLogin {
	OnResponseListener m_onResponseListener;
	Activity m_activity;

	abstract public void onLogin();
	abstract public void onLogout();
	abstract public void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Package-private, so only subclasses in this package can build one. Both fields are set once
	 * here and read by the subclass.
	 */
	SocialLogin(Activity activity, OnResponseListener onResponseListener) {
		m_activity = activity;
		m_onResponseListener = onResponseListener;
	}

	public enum UserInfoType {
		ID,
		NAME,
		ACCESS_TOKEN,
		EMAIL,
	}

	public enum Type {
		NAVER,
		LINE,
		KAKAO,
		GOOGLE,
		QQ,
		FACEBOOK,
	}

	public interface OnResponseListener {
		void onSocialLoginSuccess(Type loginType, Map<UserInfoType, String> userInfoMap);
		void onSocialLoginCancel(Type loginType);
		void onSocialLoginFailure(Type loginType);
	}
}
