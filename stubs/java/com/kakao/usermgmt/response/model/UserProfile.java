// Stand-in for the Kakao SDK v1's UserProfile: the signed-in account's id and nickname.
package com.kakao.usermgmt.response.model;

public class UserProfile {

	private final String id;
	private final String nickname;

	public UserProfile(String id, String nickname) {
		this.id = id;
		this.nickname = nickname;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	@Override
	public String toString() {
		return "UserProfile{id=" + id + ", nickname='" + nickname + "'}";
	}
}
