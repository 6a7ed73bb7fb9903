// Stand-in for Firebase's FirebaseInstanceId. No Firebase server is reached: the token is a
// generated one, the same for the whole run.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private final String token = UUID.randomUUID().toString();

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getToken() {
		return token;
	}
}
