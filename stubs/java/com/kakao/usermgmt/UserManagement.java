// Stand-in for the Kakao SDK v1's UserManagement. No Kakao server is reached: requestMe answers
// the profile of the account the current Session signed in as (onSessionClosed when no session is
// open), requestLogout closes the session. Answers come on the main thread, as the SDK's do.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.ErrorCode;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public final class UserManagement {

	private UserManagement() {
	}

	public static void requestMe(final MeResponseCallback callback) {
		final Session session = Session.getCurrentSession();
		final UserProfile profile = session.isOpened() ? new UserProfile(session.getUserId(), session.getNickname()) : null;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (profile != null) {
				callback.onSuccess(profile);
			} else {
				callback.onSessionClosed(new ErrorResult(ErrorCode.CLIENT_ERROR_CODE.getErrorCode(), "The session is not open."));
			}
		});
	}

	public static void requestLogout(final LogoutResponseCallback callback) {
		Session.getCurrentSession().close();
		new Handler(Looper.getMainLooper()).post(callback::onCompleteLogout);
	}
}
