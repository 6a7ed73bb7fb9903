package com.calledor.mentaldoctor.sns.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class SocialLoginGoogle extends SocialLogin {
	/**
	 * Lets onActivityResult tell this login's result apart from other results the hosting activity
	 * forwards.
	 */
	private final static int REQUEST_CODE = 9001;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			onResultGoogleLogin(data);
		}
	}

	public SocialLoginGoogle(Activity activity, OnResponseListener onResponseListener) {
		super(activity, onResponseListener);
	}

	@Override
	public void onLogin() {
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();
		m_activity.startActivityForResult(GoogleSignIn.getClient(m_activity, options).getSignInIntent(), REQUEST_CODE);
	}

	@Override
	public void onLogout() {
	}

	private void onResultGoogleLogin(Intent data) {
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
		if (!task.isSuccessful()) {
			Log.e("ERROR", "Google Login FAILED!", task.getException());
			m_onResponseListener.onSocialLoginFailure(Type.GOOGLE);
			return;
		}

		GoogleSignInAccount account = task.getResult();
		Map<UserInfoType, String> userInfoMap = new HashMap<>();
		userInfoMap.put(UserInfoType.ID, account.getId());
		userInfoMap.put(UserInfoType.NAME, account.getDisplayName());
		userInfoMap.put(UserInfoType.EMAIL, account.getEmail());
		m_onResponseListener.onSocialLoginSuccess(Type.GOOGLE, userInfoMap);
	}
}
