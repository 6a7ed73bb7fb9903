// Stand-in for the Kakao SDK v1's KakaoLink. No KakaoTalk app is reached: sendMessage takes the
// message and reports it sent in the log (tag "KakaoSDK").
package com.kakao.kakaolink;

import android.content.Context;

import com.kakao.util.helper.log.Logger;

public class KakaoLink {

	private final Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getKakaoLink(Context context) {
		return new KakaoLink(context.getApplicationContext());
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) {
		Logger.d("Sent on KakaoTalk from " + this.context.getPackageName() + ": " + builder);
	}
}
