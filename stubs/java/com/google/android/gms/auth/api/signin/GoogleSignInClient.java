// Stand-in for Google Sign-In's client (play-services-auth): see GoogleSignIn for what it does.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	public Intent getSignInIntent() {
		Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
		// Reads the account from system properties on each call instead of showing Google's
		// account picker.
		String id = System.getProperty("stub.sns.id");
		if (id != null && !id.isEmpty()) {
			intent.putExtra(GoogleSignIn.EXTRA_ID, id)
					.putExtra(GoogleSignIn.EXTRA_NAME, System.getProperty("stub.sns.name", ""));
			if (options.email) {
				intent.putExtra(GoogleSignIn.EXTRA_EMAIL, System.getProperty("stub.sns.email", ""));
			}
		}
		return intent;
	}
}
