// Stand-in for the Kakao SDK v1's Logger: writes to the Android log under the tag "KakaoSDK".
package com.kakao.util.helper.log;

import android.util.Log;

public final class Logger {

	private static final String TAG = "KakaoSDK";

	private Logger() {
	}

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
