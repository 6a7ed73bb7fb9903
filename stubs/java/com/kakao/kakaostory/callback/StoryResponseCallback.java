// Stand-in for the Kakao SDK v1's StoryResponseCallback: the outcome of a KakaoStoryService request.
package com.kakao.kakaostory.callback;

import com.kakao.network.ErrorResult;

public abstract class StoryResponseCallback<T> {
	public abstract void onNotKakaoStoryUser();

	public abstract void onFailure(ErrorResult errorResult);

	public abstract void onSessionClosed(ErrorResult errorResult);

	public abstract void onNotSignedUp();

	public abstract void onSuccess(T result);
}
