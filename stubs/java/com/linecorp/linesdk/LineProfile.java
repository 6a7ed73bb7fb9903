// Stand-in for the LINE SDK's LineProfile: the signed-in account's user id and display name.
package com.linecorp.linesdk;

public class LineProfile {

	private final String userId;
	private final String displayName;

	public LineProfile(String userId, String displayName) {
		this.userId = userId;
		this.displayName = displayName;
	}

	public String getUserId() {
		return userId;
	}

	public String getDisplayName() {
		return displayName;
	}
}
