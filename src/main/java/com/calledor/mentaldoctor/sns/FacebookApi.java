/*
 * Handles Facebook login, permission checks, link and photo sharing, and reading the user's
 * profile and friend list through the Facebook SDK. A login asks for read permissions and
 * registers a callback on the caller's CallbackManager. On success, a Graph "me" request fetches
 * the profile and packs id, name and email into a JSON object. If a login listener is set, that
 * listener gets the object; if not, a friends request adds the friend array under FRIEND and
 * passes the object to the friend listener. Both listeners are plain fields read inside async
 * callbacks, so set them before starting login.
 */
package com.calledor.mentaldoctor.sns;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calledor.mentaldoctor.util.Json;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 페이스북 API 
 * <pre>
 * 1. 로그인 및 기본 유저 정보 획득 
 * 2. 페이스북 친구 정보 획득
 * 3. 페이스북 공유 (링크, 사진) 
 * </pre>
 * 
 *
 */
public class FacebookApi {

	/**
	 * Must be an Activity for the one-argument login and for both share methods, which cast it;
	 * any other Context throws ClassCastException there.
	 */
	private Context context;
	/**
	 * When set, login ends after the profile step and this listener gets the user object; when
	 * null, login goes on to fetch friends instead.
	 */
	private OnLoginListener onLoginListener;
	/**
	 * Gets the user object with the friend array added; it is read only when a friends request
	 * completes, and nothing is called when it is null.
	 */
	private OnFriendListener onFriendListener;

	/**
	 * 
	 * @param context
	 */
	public FacebookApi(Context context){
		this.context = context;
	}
	
	/**
	 * 페이스북 로그인<br>
	 * <pre>
	 * @param callbackManager
	 */
	public void facebookLogin(CallbackManager callbackManager) {
		
		// Opens the login screen asking for profile, email and friends access. The outcome comes
		// back later through the CallbackManager, which the host forwards activity results to, so
		// registering the callback just after this call still catches it.
		LoginManager.getInstance().logInWithReadPermissions((Activity)context, Arrays.asList("public_profile","email","user_friends"));
		
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>(){
			@Override
			public void onSuccess(LoginResult loginResult) {
				System.out.println("*************************onSuccess*************************");
				// Success chains straight into the profile request; cancel and error below are
				// only printed, so no listener hears about them.
				facebookGetUserInfo(loginResult);
			}

			@Override
			public void onCancel() {
				System.out.println("*************************onCancel*************************");
			}

			@Override
			public void onError(FacebookException error) {
				System.out.println("*************************onError*************************");
				System.out.println("error : " + error);
			}
		});
		
    }
	
	/**
	 * Same flow as the Activity version, but login is launched from a support Fragment, so the
	 * stored context is not cast here; cancel and error are silently dropped.
	 */
	public void facebookLogin(CallbackManager callbackManager, Fragment fragment){
		
		LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile","email","user_friends"));
		
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>(){
			@Override
			public void onSuccess(LoginResult loginResult) {
				facebookGetUserInfo(loginResult);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
			}
		});
	}
	
	public void logOut(){
		
		LoginManager.getInstance().logOut();
    }
	
	//앱이 권한을 얻었는 지 (퍼미션)
	public boolean hasPermission(){

		boolean hasPermission = false;
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		// Any current token counts as permission, whatever scopes it holds; expiry is not checked
		// here.
		if(accessToken != null){
			hasPermission = true;		
		}
		return hasPermission;
	}
	
	public boolean hasPublishPermission() {
		
		boolean hasPublishPermission = false;
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		if(accessToken != null){
			
			// True only when the granted permission set includes publish_actions; with no token
			// the result stays false.
			hasPublishPermission = accessToken.getPermissions().contains("publish_actions");
		}
		
		return hasPublishPermission;
	}
	
	/**
	 * Shows a link card whose title and description are both the given text and whose link is a
	 * fixed store address, through the share dialog on the context Activity.
	 */
	public void shareNote( String shareContent) {
		
		//페이스북 친구들에게 알려준다
		ShareDialog shareDialog = new ShareDialog((Activity)context);
		
		ShareLinkContent content;
		content = new ShareLinkContent.Builder()
				.setContentTitle( shareContent)
				.setContentDescription( shareContent)
				.setContentUrl( Uri.parse("https://play.google.com/store/details?id=com.calledor.mentaldoctor"))
				.build();
		
		shareDialog.show(content);
	}
	
	public void sharePhoto(Bitmap bitmap, String caption ){
		// Shares one bitmap with its caption as a single-photo post through the share dialog.
		ShareDialog shareDialog = new ShareDialog((Activity)context);
		
		SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(bitmap)
				.setCaption(caption)
				.build();
				
		SharePhotoContent 	content = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.build();

		shareDialog.show(content);
	}

	/**
	 * 페이스북에게 유저정보를 가져오라고  GraphRequest 를 생성하고 콜백함수( GraphRequest.GraphJSONObjectCallback ) 포함. 
	 * @param result
	 */
	private void facebookGetUserInfo(final LoginResult result) {
		
		GraphRequest.GraphJSONObjectCallback callBack = new GraphRequest.GraphJSONObjectCallback() {

			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				
				// A null object, as on a failed request, ends the chain here with no listener
				// call.
				if(object != null){
					System.out.println("******************facebookGetUserInfo onCompleted*********************************");
					System.out.println("object : " + object);
					String id 			= Json.Obj.getString(object, "id");
					String name 		= Json.Obj.getString(object, "name");
					String email 		= Json.Obj.getString(object, "email");
					
					// Only id, name and email are copied into a fresh object, so gender, birthday
					// and picture never reach the listeners.
					JSONObject userObj = new JSONObject();
					Json.Obj.put(userObj, "id", id);
					Json.Obj.put(userObj, "name", name);
					Json.Obj.put(userObj, "email", email);
					
					if(onLoginListener != null){
						onLoginListener.onLogin(userObj);
					}else{
						facebookGetFriendList(result,  userObj);
					}
					
				}
			}
		};
		
		GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), callBack );
		
		Bundle parameters = new Bundle();
		// The comma-separated field list sent to the Graph API; executeAsync returns at once and
		// the callback above runs when the response arrives.
		parameters.putString("fields", "id, name, email, gender, birthday, picture");
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	/**
	 * Uses the token from the login result, not the current token; the friend array is written
	 * into userObj in place under FRIEND before the listener is notified.
	 */
	private void facebookGetFriendList(final LoginResult result, final JSONObject userObj) {
		
		GraphRequest request = GraphRequest.newMyFriendsRequest(result.getAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
            	
            	Json.Obj.put(userObj, "FRIEND", objects);
            	
                if(onFriendListener != null){
    				onFriendListener.onFriendListener(userObj);
    			}
            	
            }
        });
		request.executeAsync();
		
    }
	
	/**
	 * Entry point for a caller that already holds a user object: it uses the current access token,
	 * so a login must already have produced one, and adds the friends to the given object under
	 * FRIEND.
	 */
	public void facebookGetFriendList(final JSONObject userObj) {
		
		GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
            	
            	Json.Obj.put(userObj, "FRIEND", objects);
            	
                if(onFriendListener != null){
    				onFriendListener.onFriendListener(userObj);
    			}
            }
        });
		request.executeAsync();
		
    }
		
	public interface OnFriendListener{
		void onFriendListener(JSONObject friendinfo);
	}
	
	public void setOnFriendListener(OnFriendListener onFriendListener){
		this.onFriendListener = onFriendListener;
	}
	
	public interface OnLoginListener{
		void onLogin(JSONObject userObj);
	}
	
	public void setOnLoginListener(OnLoginListener onLoginListener){
		this.onLoginListener = onLoginListener;
	}
	
}
