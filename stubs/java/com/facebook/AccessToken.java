// Stand-in for the Facebook SDK's AccessToken: the signed-in account and the permissions granted
// to it, kept as the current token until LoginManager.logOut. The stand-in's token also carries the
// account's name and e-mail, which GraphRequest answers from.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

	private static AccessToken currentAccessToken;

	private final String userId;
	final String name;
	final String email;
	private final Set<String> permissions;

	public AccessToken(String userId, String name, String email, Collection<String> permissions) {
		this.userId = userId;
		this.name = name;
		this.email = email;
		this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
