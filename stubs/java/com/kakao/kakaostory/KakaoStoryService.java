// Stand-in for the Kakao SDK v1's KakaoStoryService. No Kakao server is reached: a post is checked
// (text present; for a photo post, at least one readable image file), taken as the signed-in
// account's story and reported in the log (tag "KakaoSDK"), then answered with onSuccess on the main
// thread; without an open Session the answer is onSessionClosed.
package com.kakao.kakaostory;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.ErrorCode;
import com.kakao.auth.Session;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.request.PostRequest;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.util.KakaoParameterException;
import com.kakao.util.helper.log.Logger;

import java.io.File;
import java.util.List;

public final class KakaoStoryService {

	private static int storyCount;

	private KakaoStoryService() {
	}

	public static void requestPostNote(StoryResponseCallback<MyStoryInfo> callback, String content,
			PostRequest.StoryPermission permission, boolean enableShare, String androidExecParam,
			String iosExecParam, String androidMarketParam, String iosMarketParam) throws KakaoParameterException {
		if (content == null || content.isEmpty()) {
			throw new KakaoParameterException("A note needs content.");
		}
		post(callback, "note \"" + content + "\"", permission);
	}

	public static void requestPostPhoto(StoryResponseCallback<MyStoryInfo> callback, List<File> fileList, String content,
			PostRequest.StoryPermission permission, boolean enableShare, String androidExecParam,
			String iosExecParam, String androidMarketParam, String iosMarketParam) throws KakaoParameterException {
		if (fileList == null || fileList.isEmpty()) {
			throw new KakaoParameterException("A photo post needs at least one image file.");
		}
		for (File file : fileList) {
			if (!file.isFile() || !file.canRead()) {
				throw new KakaoParameterException("Cannot read the image file " + file);
			}
		}
		post(callback, "photos " + fileList + " \"" + content + "\"", permission);
	}

	private static void post(final StoryResponseCallback<MyStoryInfo> callback, String post, PostRequest.StoryPermission permission) {
		final Session session = Session.getCurrentSession();
		final MyStoryInfo story;
		if (session.isOpened()) {
			story = new MyStoryInfo(session.getUserId() + "." + (++storyCount));
			Logger.d("Posted on KakaoStory as " + session.getUserId() + " (" + permission + "): " + post);
		} else {
			story = null;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (story != null) {
				callback.onSuccess(story);
			} else {
				callback.onSessionClosed(new ErrorResult(ErrorCode.CLIENT_ERROR_CODE.getErrorCode(), "The session is not open."));
			}
		});
	}
}
