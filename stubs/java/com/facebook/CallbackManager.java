// Stand-in for the Facebook SDK's CallbackManager: keeps one result handler per request code
// (LoginManager registers the login callback under FacebookSdk.LOGIN_REQUEST_CODE) and hands each
// activity result the host forwards to the handler of its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

	/** A registered result handler; used by the stand-in LoginManager. */
	public interface Callback {
		void onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, Callback> callbacks = new HashMap<>();

	private CallbackManager() {
	}

	/** Registers (or replaces) the handler of a request code; used by the stand-in LoginManager. */
	public void registerCallbackImpl(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		if (callback == null) {
			return false;
		}
		callback.onActivityResult(resultCode, data);
		return true;
	}
}
