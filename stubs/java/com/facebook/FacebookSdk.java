// Stand-in for the Facebook SDK's FacebookSdk: the request code its login screen answers to and
// the SDK's cache folder. No Facebook app or server is reached.
package com.facebook;

import java.io.File;

public final class FacebookSdk {

	/** Request code of the login screen LoginManager starts; fits the 16 bits FragmentActivity allows. */
	public static final int LOGIN_REQUEST_CODE = 0xface;

	private FacebookSdk() {
	}

	public static boolean isFacebookRequestCode(int requestCode) {
		return requestCode == LOGIN_REQUEST_CODE;
	}

	/** The process's temporary folder, which Android sets to the app's cache folder. */
	public static File getCacheDir() {
		return new File(System.getProperty("java.io.tmpdir"));
	}
}
