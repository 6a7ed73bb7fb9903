// Stand-in for the LINE SDK's LineLoginApi. No LINE app or server is reached: the login signs in as
// the account these Java system properties name, and fails (AUTHENTICATION_AGENT_ERROR) when
// stub.sns.id is not set:
//   stub.sns.id     account id (required)
//   stub.sns.name   display name
// getLoginIntent is the login screen: an Intent that carries the screen's answer, which the app
// starts for a result. The host returns that Intent as the result (on a Robolectric host:
// shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, intent)) and getLoginResultFromIntent
// decodes it; no result Intent means the user left the screen (CANCEL).
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginResult.LineAccessToken;
import com.linecorp.linesdk.auth.LineLoginResult.LineApiError;
import com.linecorp.linesdk.auth.LineLoginResult.LineCredential;

import java.util.UUID;

public final class LineLoginApi {

	private static final String ACTION_LOGIN = "com.linecorp.linesdk.stub.LOGIN";
	private static final String EXTRA_USER_ID = "userId";
	private static final String EXTRA_DISPLAY_NAME = "displayName";
	private static final String EXTRA_ACCESS_TOKEN = "accessToken";

	private LineLoginApi() {
	}

	public static Intent getLoginIntent(Context context, String channelId) {
		Intent intent = new Intent(ACTION_LOGIN);
		String id = System.getProperty("stub.sns.id");
		if (id != null && !id.isEmpty()) {
			intent.putExtra(EXTRA_USER_ID, id)
					.putExtra(EXTRA_DISPLAY_NAME, System.getProperty("stub.sns.name", ""))
					.putExtra(EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString());
		}
		return intent;
	}

	public static LineLoginResult getLoginResultFromIntent(Intent data) {
		if (data == null) {
			return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("The login was cancelled."));
		}
		if (!ACTION_LOGIN.equals(data.getAction())) {
			return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError("Not a LINE login result."));
		}
		String userId = data.getStringExtra(EXTRA_USER_ID);
		if (userId == null) {
			return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null,
					new LineApiError("No LINE account: the system property stub.sns.id is not set."));
		}
		return new LineLoginResult(LineApiResponseCode.SUCCESS,
				new LineProfile(userId, data.getStringExtra(EXTRA_DISPLAY_NAME)),
				new LineCredential(new LineAccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN))), null);
	}
}
