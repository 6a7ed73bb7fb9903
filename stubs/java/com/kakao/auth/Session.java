// Stand-in for the Kakao SDK v1's Session. No KakaoTalk app or Kakao server is reached: open()
// (what LoginButton does when clicked) signs in as the account these Java system properties name,
// and fails through ISessionCallback.onSessionOpenFailed when stub.sns.id is not set:
//   stub.sns.id     account id (required)
//   stub.sns.name   nickname
// The callbacks are told on the main thread, as the SDK does. The stand-in opens no other
// activity, so handleActivityResult never takes a result.
package com.kakao.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {

	private static final Session currentSession = new Session();

	private final List<ISessionCallback> callbacks = new ArrayList<>();
	private String userId;
	private String nickname;

	private Session() {
	}

	public static Session getCurrentSession() {
		return currentSession;
	}

	public void addCallback(ISessionCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(ISessionCallback callback) {
		callbacks.remove(callback);
	}

	public boolean isOpened() {
		return userId != null;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Signs in; used by the stand-in LoginButton. */
	public void open() {
		String id = System.getProperty("stub.sns.id");
		final KakaoException failure = id == null || id.isEmpty()
				? new KakaoException("No Kakao account: the system property stub.sns.id is not set.") : null;
		if (failure == null) {
			userId = id;
			nickname = System.getProperty("stub.sns.name", "");
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			for (ISessionCallback callback : new ArrayList<>(callbacks)) {
				if (failure == null) {
					callback.onSessionOpened();
				} else {
					callback.onSessionOpenFailed(failure);
				}
			}
		});
	}

	/** Signs out; used by the stand-in UserManagement. */
	public void close() {
		userId = null;
		nickname = null;
	}

	/** The signed-in account's id, or null; used by the stand-in UserManagement. */
	public String getUserId() {
		return userId;
	}

	/** The signed-in account's nickname; used by the stand-in UserManagement. */
	public String getNickname() {
		return nickname;
	}
}
