// Stand-in for the Naver login SDK's OAuthLogin. No Naver app or server is reached: the login signs
// in as the account these Java system properties name, and fails (handler.run(false)) when
// stub.sns.id is not set or init was not called:
//   stub.sns.id     account id (required)
// (the name and e-mail come from the Naver profile request the app makes with the access token).
// The handler is told on the main thread; the access token is a generated one, kept until logout.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class OAuthLogin {

	private static final OAuthLogin instance = new OAuthLogin();

	private String clientId;
	private String accessToken;

	private OAuthLogin() {
	}

	public static OAuthLogin getInstance() {
		return instance;
	}

	public void init(Context context, String clientId, String clientSecret, String clientName) {
		this.clientId = clientId;
	}

	public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
		String id = System.getProperty("stub.sns.id");
		final boolean success = clientId != null && id != null && !id.isEmpty();
		accessToken = success ? UUID.randomUUID().toString() : null;
		new Handler(Looper.getMainLooper()).post(() -> handler.run(success));
	}

	public String getAccessToken(Context context) {
		return accessToken;
	}

	public void logout(Context context) {
		accessToken = null;
	}
}
