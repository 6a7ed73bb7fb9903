// Stand-in for the Kakao SDK v1's LogoutResponseCallback: told when UserManagement.requestLogout ends.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
	public abstract void onCompleteLogout();
}
