// Stand-in for the Facebook SDK's LoginManager. No Facebook app or server is reached: it signs in
// as the account these Java system properties name, and fails through onError when stub.sns.id
// is not set:
//   stub.sns.id     account id (required)
//   stub.sns.name   display name
//   stub.sns.email  e-mail
// logInWithReadPermissions starts the login screen for a result under FacebookSdk.LOGIN_REQUEST_CODE:
// an Intent that carries the screen's answer. The host returns that Intent as the result (on a
// Robolectric host: shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, intent)); the app
// forwards it to CallbackManager.onActivityResult, which hands it to the callback registered here:
// onSuccess with the granted token (also made the current one), onCancel when the screen was left
// without an answer, onError when it had no account.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

	private static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
	private static final String EXTRA_ID = "id";
	private static final String EXTRA_NAME = "name";
	private static final String EXTRA_EMAIL = "email";
	private static final String EXTRA_PERMISSIONS = "permissions";
	private static final String EXTRA_ERROR = "error";

	private static final LoginManager instance = new LoginManager();

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(loginIntent(permissions), FacebookSdk.LOGIN_REQUEST_CODE);
	}

	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		fragment.startActivityForResult(loginIntent(permissions), FacebookSdk.LOGIN_REQUEST_CODE);
	}

	/** The login screen: its answer is the account the system properties name. */
	private Intent loginIntent(Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN);
		String id = System.getProperty("stub.sns.id");
		if (id == null || id.isEmpty()) {
			return intent.putExtra(EXTRA_ERROR, "No Facebook account: the system property stub.sns.id is not set.");
		}
		return intent.putExtra(EXTRA_ID, id)
				.putExtra(EXTRA_NAME, System.getProperty("stub.sns.name", ""))
				.putExtra(EXTRA_EMAIL, System.getProperty("stub.sns.email", ""))
				.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallbackImpl(FacebookSdk.LOGIN_REQUEST_CODE, (resultCode, data) -> {
			if (resultCode != Activity.RESULT_OK || data == null || !ACTION_LOGIN.equals(data.getAction())) {
				callback.onCancel();
			} else if (data.hasExtra(EXTRA_ERROR)) {
				callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
			} else {
				AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL),
						data.getStringArrayListExtra(EXTRA_PERMISSIONS));
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
