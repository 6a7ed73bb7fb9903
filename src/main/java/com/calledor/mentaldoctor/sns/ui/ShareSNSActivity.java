/*
 * Shares either a fixed text, or a downloaded image with a caption, to Kakao Story or Facebook,
 * then finishes itself; its only view is a Kakao LoginButton. onCreate reads the SNS_MODE,
 * SHARE_MODE and DATA_INFO extras. onResume logs in to the chosen service if needed, through the
 * Kakao button or the Facebook login callback, and then posts. For image shares, GetImgFromWeb
 * downloads the content image off the main thread, builds the caption and hands off to the
 * matching post method. Each post method calls finish() on both success and error.
 */
package com.calledor.mentaldoctor.sns.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.sns.FacebookApi;
import com.calledor.mentaldoctor.sns.KakaoApi;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.kakao.auth.Session;
import com.kakao.usermgmt.LoginButton;
import com.kakao.util.KakaoParameterException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareSNSActivity extends Activity {
	private FacebookApi facebookApi;
	private CallbackManager facebookCallbackManager;
	private KakaoApi kakaoApi;
	private LoginButton btnPerformKakao;

	/**
	 * Both modes are 0 when their extra is missing, and onCreate finishes the activity in that
	 * case.
	 */
	private int modeSNS = 0;
	private int modeShare = 0; // 1 : text 2 : img + text

	private JSONObject dataInfo;
	private static final String defaultShareText = "멘탈닥터 설치하기 - https://play.google.com/store/details?id=com.calledor.mentaldoctor";
	public static final String SNS_MODE      = "SNS_MODE"; // 1 - kakao, 2 - facebook
	public static final String SHARE_MODE    = "SHARE_MODE"; // 1 - text and 2-image
	public static final String DATA_INFO    = "DATA_INFO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		modeSNS = getIntent().getIntExtra(SNS_MODE, 0);
		modeShare = getIntent().getIntExtra(SHARE_MODE, 0);

		facebookApi = new FacebookApi(this);
		kakaoApi = new KakaoApi(this);

		FrameLayout layout = new FrameLayout(this);
		btnPerformKakao = new LoginButton(this);
		// The button is shown only in Kakao mode with no open session. initKakao clicks it
		// programmatically to start the login.
		btnPerformKakao.setVisibility((modeSNS == 1 && !kakaoApi.isOpened()) ? View.VISIBLE : View.GONE);

        layout.addView(btnPerformKakao);
		setContentView(layout);

		// If DATA_INFO is missing or is not valid JSON, dataInfo stays null. The Json.Obj getters
		// used later then fall back to empty strings.
		try {
			dataInfo = new JSONObject(getIntent().getStringExtra(DATA_INFO));
		} catch (Exception e) {}

		// Calling finish() inside onCreate sends the activity straight to onDestroy, so onResume
		// and the share flow never run when a mode is missing.
		if (modeSNS == 0 || modeShare == 0) exitProcess();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The Kakao session callback is registered only while the activity is in the foreground.
		// onPause removes it, so each onResume adds it again.
		kakaoApi.addCallback();

		// Mode 2 is Facebook. Every other nonzero mode is handled as Kakao.
		if (modeSNS == 2) initFacebook();
		else initKakao();
	}

	@Override
	protected void onPause() {
		super.onPause();

		kakaoApi.removeCallback();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Kakao session gets the first chance to consume the result. Only results it does not
		// handle reach the Facebook callback manager or the superclass.
		if (!Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
			exitProcess();

			if (FacebookSdk.isFacebookRequestCode(requestCode)) {
				facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
			} else {
				exitProcess();
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * With no open session, the listener is set to post once login completes, and the button click
	 * starts the Kakao login. With an open session it posts right away.
	 */
	private void initKakao() {
		if (!kakaoApi.isOpened()) {
			kakaoApi.setOnLoginListener(new KakaoApi.OnLoginListener() {
				@Override
				public void onLogin(JSONObject userObj) {
					try {
						postKakaoStory();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			});

			kakaoApi.addCallback();
			btnPerformKakao.performClick();
		} else {
			try {
				postKakaoStory();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * SHARE_MODE 2 downloads the image named by the contentsImg field, and the post then happens
	 * in GetImgFromWeb.onPostExecute. Any other mode posts the default text immediately.
	 */
	private void postKakaoStory() throws IOException {
		if (modeShare == 2) {
			new GetImgFromWeb().execute(ServerConstants.getServerFile1080Path(Json.Obj.getString(dataInfo, "contentsImg")));
		} else {
			postKakaoStory(defaultShareText);
		}
	}

	private void postKakaoStory(String content) {
		try {
			kakaoApi.requestPostNote(content);
			AlertUtils.toastShort(ShareSNSActivity.this, "공유에 성공하였습니다.");
			exitProcess();
		} catch (KakaoParameterException | IOException e) {
			e.printStackTrace();
			exitProcess();
		}
	}

	private void postKakaoStory(List<File> fileList, String content) {
		try {
			kakaoApi.requestPostPhoto(fileList, content);
			AlertUtils.toastShort(ShareSNSActivity.this, "공유에 성공하였습니다.");
			exitProcess();
		} catch (KakaoParameterException | IOException e) {
			e.printStackTrace();
			exitProcess();
		}
	}

	/**
	 * A CallbackManager is created only when publish permission is missing. onActivityResult
	 * forwards Facebook results to it, and the login listener posts after login.
	 */
	private void initFacebook() {
		if (!facebookApi.hasPublishPermission()) {
			facebookCallbackManager = CallbackManager.Factory.create();
			facebookApi.setOnLoginListener(new FacebookApi.OnLoginListener() {
				@Override
				public void onLogin(JSONObject userObj) {
					postFacebook();
				}
			});
			facebookApi.facebookLogin(facebookCallbackManager);
		} else {
			postFacebook();
		}
	}

	/**
	 * Mirrors postKakaoStory(). Image mode goes through the shared download task, which picks
	 * Facebook or Kakao by modeSNS.
	 */
	private void postFacebook() {
		if (modeShare == 2) {
			new GetImgFromWeb().execute(ServerConstants.getServerFile1080Path(Json.Obj.getString(dataInfo, "contentsImg")));
		} else {
			postFacebook(defaultShareText);
		}
	}

	private void postFacebook(Bitmap bitmap, String content) {
		facebookApi.sharePhoto(bitmap, content);
		exitProcess();
	}

	private void postFacebook(String content) {
		facebookApi.shareNote(content);
		exitProcess();
	}

	private void exitProcess() {
		finish();
	}

	/**
	 * Glide's get() blocks until the download ends, so it runs in doInBackground. Any error is
	 * logged and yields a null file.
	 */
	private class GetImgFromWeb extends AsyncTask<String, Void, File> {
		@Override
		protected File doInBackground(String... params) {
			String url = params[0];

			File file = null;
			try {
				file = Glide.with(ShareSNSActivity.this)
					.load(url)
					.downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
			} catch (Exception ex) {
				Log.w("ShareSNSAct", "Sharing " + url + " failed", ex);
			}
			return file;
		}

		@Override
		protected void onPostExecute(File file) {
			super.onPostExecute(file);

			// download failed
			if (file == null) {
				exitProcess();
				return;
			}

			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// The caption is contentsName, a colon, and at most the first 40 bytes of contents.
			// For example, ASCII contents of 100 characters keep only their first 40.
			String content = Json.Obj.getString(dataInfo, "contentsName") + " : " + subString(Json.Obj.getString(dataInfo, "contents"), 0, 40);

			String imagePath;
			List<File> fileList = new ArrayList<>();

			// The bitmap is written out as a file for Kakao even in Facebook mode, which only uses
			// the bitmap. If the write fails the list stays empty, but posting still goes ahead.
			try {
				imagePath = kakaoApi.writeStoryImage(ShareSNSActivity.this, bitmap);
				fileList.add(new File(imagePath));
			} catch (IOException e) {
				Log.w("ShareSNSAct", "Sharing url failed", e);
			}

			if (modeSNS == 2) {
				postFacebook(bitmap, content);
			} else {
				postKakaoStory(fileList, content);
			}
		}

		/**
		 * Cuts by bytes of the default charset, not by characters. length is clamped to the bytes
		 * left after startIndex, so "abc" with length 40 copies 3 bytes. A null string gives an
		 * empty string.
		 */
		private String subString(String str, int startIndex, int length) {
			byte[] resultBytes = null;

			try {
				if (str == null) return "";
				byte[] strBytes = str.getBytes();
				int copyLength = length > (strBytes.length - startIndex) ? strBytes.length - startIndex : length;
				resultBytes = new byte[Math.max(copyLength, 0)];
				System.arraycopy(strBytes, startIndex, resultBytes, 0, copyLength);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return new String(resultBytes);
		}
	}


}
