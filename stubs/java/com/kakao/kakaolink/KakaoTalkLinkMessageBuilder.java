// Stand-in for the Kakao SDK v1's KakaoTalkLinkMessageBuilder: collects the parts of a KakaoTalk
// message (image, text, app button).
package com.kakao.kakaolink;

import java.util.ArrayList;
import java.util.List;

public class KakaoTalkLinkMessageBuilder {

	private final List<String> parts = new ArrayList<>();

	KakaoTalkLinkMessageBuilder() {
	}

	public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) {
		parts.add("image " + src + " " + width + "x" + height);
		return this;
	}

	public KakaoTalkLinkMessageBuilder addText(String text) {
		parts.add("text \"" + text + "\"");
		return this;
	}

	public KakaoTalkLinkMessageBuilder addAppButton(String text, AppActionBuilder.AppAction appAction) {
		parts.add("app button \"" + text + "\" " + appAction);
		return this;
	}

	@Override
	public String toString() {
		return parts.toString();
	}
}
