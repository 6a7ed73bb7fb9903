// Stand-in for Google Sign-In (play-services-auth), as SocialLoginGoogle uses it. No Google account
// or server is reached: the sign-in signs in as the account these Java system properties name, and
// fails when stub.sns.id is not set:
//   stub.sns.id     account id (required)
//   stub.sns.name   display name
//   stub.sns.email  e-mail address
// GoogleSignInClient.getSignInIntent is the sign-in screen: an Intent that carries the screen's
// answer, which the app starts for a result. The host returns that Intent as the result (on a
// Robolectric host: shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, intent)) and
// getSignedInAccountFromIntent decodes it; no result Intent means the user left the screen.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

	static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stub.SIGN_IN";
	static final String EXTRA_ID = "id";
	static final String EXTRA_NAME = "displayName";
	static final String EXTRA_EMAIL = "email";

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null || !ACTION_SIGN_IN.equals(data.getAction())) {
			return new Task<>(null, new IllegalStateException("The sign-in was cancelled."));
		}
		String id = data.getStringExtra(EXTRA_ID);
		if (id == null) {
			return new Task<>(null, new IllegalStateException("No Google account: the system property stub.sns.id is not set."));
		}
		return new Task<>(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL)), null);
	}
}
