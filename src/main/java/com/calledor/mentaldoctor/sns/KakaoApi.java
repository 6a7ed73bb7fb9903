/*
 * Handles Kakao sign-in, KakaoStory posting, KakaoTalk link messages, and writing images to cache
 * files for upload. addCallback attaches a session callback; when the session opens, requestMe
 * fetches the profile and passes id and nickname as JSON to the login listener. Story note and
 * photo posts are visible to friends and share a base callback for the error cases. A photo post
 * deletes its files after a successful upload. The writeStoryImage overloads turn a Bitmap or a
 * raw resource into a timestamped temp file and return its path.
 */
package com.calledor.mentaldoctor.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.BaseApplication;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.facebook.FacebookSdk;
import com.kakao.auth.ErrorCode;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.kakaolink.AppActionBuilder;
import com.kakao.kakaolink.AppActionInfoBuilder;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.kakaostory.KakaoStoryService;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.request.PostRequest;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.KakaoParameterException;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 카카오 API 
 * 
 * <pre>
 * 	1. 로그인 및 사용자 기본 정보 가져오기  
 * 	2. 카카오 스토리 글쓰기 
 * 	3. 카카오톡 친구에게 앱실행 링크 및 안드로이드 마켓 링크를 추가한 앱버튼 보내기 
 * </pre>
 *
 */
public class KakaoApi {

	private Context context;
	/**
	 * A single instance is created in the constructor, so removeCallback detaches exactly the
	 * object that addCallback attached.
	 */
	private SessionCallback callback;
	private OnLoginListener loginListener;
	
	/**
	 * 생성자
	 * @param context
	 */
	public KakaoApi(Context context){
		this.context = context;
		callback = new SessionCallback();
	}
	
	/**
	 * 로그인을 요청하여 로그인결과를 순차적으로 callback 으로 처리한다. 
	 */
	public void addCallback(){
	    // Registering lets session-open events start requestMe; pair it with removeCallback so the
	    // session stops calling into this object.
	    Session.getCurrentSession().addCallback(callback); // 콜백 등록
	}
	
	public void removeCallback(){
	    Session.getCurrentSession().removeCallback(callback); // 콜백 제거
	}
	
	public class SessionCallback implements ISessionCallback {
		@Override
		public void onSessionOpened() {
			// 로그인 세션이 열렸을 때.
			System.out.println("************************onSessionOpened*****************");
			// An opened session chains straight into the profile request; an open failure is only
			// printed.
			requestMe();
		}
		@Override
		public void onSessionOpenFailed(KakaoException exception) {
			// 로그인 세션을 여는데 실패 했을때.
			System.out.println("************************onSessionOpenFailed*****************");
			if(exception != null){
				System.out.println("exception : " + exception);
			}
		}
	}
	
	/**
	 * 사용자 정보 요청
	 */
	private void requestMe() {
		// Only onSuccess reaches the listener; failure, closed session and not-signed-up cases end
		// here without notifying anyone.
		UserManagement.requestMe(new MeResponseCallback() {
			@Override
			public void onFailure(ErrorResult errorResult) {
				String message = "failed to get user info. msg=" + errorResult;
				System.out.println("************************onFailure*****************");
				System.out.println("message : " + message);
				ErrorCode result = ErrorCode.valueOf(errorResult.getErrorCode());
				if (result == ErrorCode.CLIENT_ERROR_CODE) {
				}
			}
			@Override
			public void onSessionClosed(ErrorResult errorResult) {
			}
			@Override
			public void onSuccess(UserProfile userProfile) {
				System.out.println("************************onSuccess*****************");
				System.out.println("userProfile : " + userProfile);
				
				System.out.println("userProfile.getId() : " + userProfile.getId());
				System.out.println("userProfile.getNickname() : " + userProfile.getNickname());
				
				JSONObject userObj = new JSONObject();
				// The nickname is stored under name, matching the id and name keys of the Facebook
				// user object.
				Json.Obj.put(userObj, "id", userProfile.getId());
				Json.Obj.put(userObj, "name", userProfile.getNickname());
				
				if(loginListener != null){
					loginListener.onLogin(userObj);
				}
				
			}
			@Override
			public void onNotSignedUp() {
			}
		});
	}
	
	/**
	 * 로그아웃 요청
	 */
	public void logOut(){
		UserManagement.requestLogout(new LogoutResponseCallback(){
			@Override
			public void onCompleteLogout() {
			}});
	}
	
	/**
	 * Session Open 여부 확인 
	 * @return
	 */
	public boolean isOpened(){
		return Session.getCurrentSession().isOpened();
	}
	
	/**
	 * 카카오 스토리 글쓰기 
	 * @param storyContent
	 * @throws IOException 
	 * @throws KakaoParameterException 
	 */
	public void requestPostNote( String storyContent ) throws IOException, KakaoParameterException{
		// Posts are visible to friends; on success the shared callback only logs the returned
		// story info.
		PostRequest.StoryPermission permission  = PostRequest.StoryPermission.FRIEND;
		KakaoStoryService.requestPostNote(new KakaoStoryResponseCallback<MyStoryInfo>() {
					@Override
					public void onSuccess(MyStoryInfo result) {
						Logger.d( result.toString() );
					}
				}, 
				storyContent, permission, true,
				"", "", "", "");
	}
	
	/**
	 * fileList is final because the callback's cleanup reads it after the upload; files are
	 * deleted only on success, so after a failure they stay in the cache.
	 */
	public void requestPostPhoto( final List<File> fileList, String storyContent) throws IOException, KakaoParameterException{
		
		PostRequest.StoryPermission permission  = PostRequest.StoryPermission.FRIEND;
		KakaoStoryService.requestPostPhoto(new KakaoStoryResponseCallback<MyStoryInfo>() {
					@Override
					public void onSuccess(MyStoryInfo result) {
						Logger.d( result.toString() );
						deleteUploadFiles();
					}

					private void deleteUploadFiles() {
						for( File uploadFile : fileList ){
							uploadFile.delete();
						}
					}
				},  fileList, storyContent, permission, true,
				"", "", "", "");
	}

	/**
	 * Shared handling for story requests: a user without a story account gets a short toast,
	 * failures are logged, and session-closed and not-signed-up do nothing, so subclasses supply
	 * only onSuccess.
	 */
	private abstract class KakaoStoryResponseCallback<T> extends StoryResponseCallback<T> {
		@Override
		public void onNotKakaoStoryUser() {			
			AlertUtils.toastShort(context, "카카오스토리에 가입하지 않은 유저입니다.");
		}

		@Override
		public void onFailure(ErrorResult errorResult) {
			Logger.e("KakaoStoryResponseCallback : failure : " + errorResult);
		}
		@Override
		public void onSessionClosed(ErrorResult errorResult) {
		}
		@Override
		public void onNotSignedUp() {

		}
	}
	

	
	/**
	 * 안드로이드 마켓 링크를 추가한 앱버튼과 이미지를 카카오톡으로 보낸다.  
	 * @param notiContent
	 */
	public void kakaoDetail(String notiContent, String imgUrl, int imgWidth, int imgHeight){
		
		// Builds a KakaoTalk message of image, text, and an app button labelled with the app name
		// that carries Android (with a market referrer) and iOS actions, then sends it. Any
		// exception is printed and swallowed, so callers get no failure signal.
		try{
			final KakaoLink kakaoLink = KakaoLink.getKakaoLink(context);
			final KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
			
			kakaoTalkLinkMessageBuilder.addImage(imgUrl, imgWidth, imgHeight);

			kakaoTalkLinkMessageBuilder.addText(notiContent);
			
			kakaoTalkLinkMessageBuilder.addAppButton(context.getString(R.string.app_name),
					new AppActionBuilder()
				.addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder()
						.setExecuteParam("execparamkey1=1111")
						.setMarketParam("referrer=kakaotalklink").build())
				.addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder(AppActionBuilder.DEVICE_TYPE.PHONE)
						.setExecuteParam("execparamkey1=1111").build()).build());
			
			kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder, context);
		}catch( Exception e ){
			
			System.out.println("*****************exception*********************");
			System.out.println(e.toString());
		}
	}

	public void kakaoLink(){
		
		try{
			final KakaoLink kakaoLink = KakaoLink.getKakaoLink(context);
			final KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
			       
			BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
		}catch( Exception e ){
			
			System.out.println("*****************exception*********************");
			System.out.println(e.toString());
		}
	}
	
	public String writeStoryImage(Context context, Bitmap bitmap ) throws IOException {

		// Temp files go in a story folder under the app cache; the mkdirs result is not checked,
		// so a failure shows up as the FileOutputStream exception.
		File cacheDir = new File(context.getCacheDir(), "story");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		
		// The name is temp_ plus the current time in milliseconds, giving temp_<millis>.jpg.
		String filePath = cacheDir.getAbsolutePath() + File.separator + "temp_" + System.currentTimeMillis() + ".jpg";
		
		OutputStream os = null;
		try {
		    // JPEG at quality 100 through an 8 KB buffer; the finally block closes, and so
		    // flushes, the stream even when compress throws, and a failing close propagates as
		    // IOException.
		    os = new BufferedOutputStream(new FileOutputStream(filePath), 8192);
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		} finally {
		    if (os != null) os.close();
		}
		return filePath;
	}

	/**
	 * Copies a raw resource into a story folder under the Facebook SDK cache directory, not the
	 * app cache that the Bitmap overload uses, and returns the new file's path.
	 */
	public String writeStoryImage(int resourceId) throws IOException {

		InputStream is = null;
		FileOutputStream out = null;

		String fileName = null;
		try {
			is = context.getResources().openRawResource( resourceId );
			TypedValue value = new TypedValue();
			// Resolving the resource value gives its file path inside the package, for example
			// res/drawable/photo.png, from which the extension is taken.
			context.getResources().getValue(resourceId, value, true);
			fileName = value.string == null ? null : value.string.toString();
			String extension = null;
			if( fileName != null ){
				extension = getExtension(fileName);
			}
			// When there is no resource name or no usable extension, the file is saved with .jpg.
			if( extension == null ){
				extension = ".jpg";
			}
			File cacheDir = new File(FacebookSdk.getCacheDir(), "story");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			String filePath = cacheDir.getAbsolutePath() + File.separator + "temp_" + System.currentTimeMillis() + extension;

			out = new FileOutputStream( filePath );

			// Copies in 1 KB chunks until read returns -1.
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

			return filePath;
		} finally {
			// Close errors are swallowed, so they never replace the returned path or an exception
			// already thrown.
			try {
				if (is != null) is.close();
				if (out != null) out.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Returns the lower-cased suffix from the last dot up to the last '?', or to the end when
	 * there is no '?'. For example, "a/b.PNG?x=1" has the dot at 3 and '?' at 7, giving ".png". No
	 * dot, a dot at index 0, or a dot as the last character yields null.
	 */
	private static String getExtension( String url ){

	    String ext = null;
	    int i 		= url.lastIndexOf('.');
	    int last 	= url.lastIndexOf("?");
	    
	    if ( i > 0 && i < url.length() - 1) {
	    	Locale curLocale = Locale.getDefault();
	    	if( last < 0 ){
	    		ext = url.substring(i).toLowerCase(curLocale);
	    		
	    	}else{
	    		ext = url.substring(i, last ).toLowerCase(curLocale);
	    	}
        }
	    return ext;
	}
	
	public interface OnLoginListener{
		
		public void onLogin(JSONObject object);
		
	}
	
	
	/**
	 * 로그인 
	 * @param loginListener
	 */
	public void setOnLoginListener(OnLoginListener loginListener ){
		this.loginListener = loginListener;
		
	}
}
