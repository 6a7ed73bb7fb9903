/*
 * Handles Naver login and fetches the user's basic profile. The constructor initializes the shared
 * OAuth module, and login starts its sign-in activity with the handler below. On success, the
 * handler sends the access token as a Bearer header to the profile endpoint through GHClient on
 * GExecutor. It then passes id, name and email from the response to the listener. A failed login
 * or a failed request reaches no one.
 */
package com.calledor.mentaldoctor.sns;

import android.app.Activity;
import android.content.Context;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHNaverHandler;
import com.calledor.mentaldoctor.util.Json;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;

/**
 * 
 * 네이버 로그인 API 
 * <pre>
 * 1. 로그인 및 기본 유저 정보 획득 
 * </pre>
 * 
 *
 */
public class NaverApi {

	private OAuthLogin mOAuthLoginModule;
	
	/**
	 * Created before the constructor body runs, but run() fires only after login, by which time
	 * context and the login module are set.
	 */
	private OAuthLoginHandler mOAuthNaverLoginHandler = new OAuthLoginHandler() {
		@Override
		public void run(boolean success) {
			
			if (success) {
				
				String accessToken = mOAuthLoginModule.getAccessToken(context);
				String header = "Bearer " + accessToken;
				
				GHNaverHandler<String> ghNaverHandler = new GHNaverHandler<String>(4) {
					@Override
					public GBean result(GBean receive, JSONObject jsonObj) {
						
						try {
							// Profile fields sit under response; any exception here, including a
							// missing key or an unset listener, is swallowed, so the caller hears
							// nothing.
							JSONObject jsonResult = jsonObj.getJSONObject("response");
							listener.onLogin(Json.Obj.getString(jsonResult, "id"), Json.Obj.getString(jsonResult, "name"), Json.Obj.getString(jsonResult, "email"));
							
				        } catch (Exception e) {           
				           
				        }
						
						return null;
					}
					@Override
					public GBean fail(GBean receive, String message) {
						return null;
					}
				};
				
				GHClient client = new GHClient(context);
				client.addHeader("Authorization", header);
				// The naver.openapi system property can override the base host.
				client.setUri(System.getProperty("naver.openapi", "https://openapi.naver.com") + "/v1/nid/me");
				client.setDecoder(ghNaverHandler);
				client.addHandler(ghNaverHandler);
				GExecutor.getInstance().execute(client);			
			
			}
		}
	};
    
    private Context context;
    private OnLoginListener listener;
	public NaverApi(Context context ) {
		this.context = context;
		
		 // 초기화
        mOAuthLoginModule = OAuthLogin.getInstance();
        // Initializes the shared login singleton with the client id, the secret and the app name
        // as the service name; this must happen before login or logout use it.
        mOAuthLoginModule.init( context, "NAVER_CLIENT_ID", "NAVER_CLIENT_SECRET", context.getString(R.string.app_name));
        
        
	}
	
	public void setOnLoginListener(OnLoginListener listener) {
		this.listener = listener;
		
	}
	
	public void login(Activity activity) {
		
		// 인증창을 위한 화면 이동
        mOAuthLoginModule.startOauthLoginActivity(( activity )
        		, mOAuthNaverLoginHandler
        );
	}
	
	public void logout() {
		 
		mOAuthLoginModule.logout(context);
    }
	
	public interface OnLoginListener{
		void onLogin( String id, String name, String email );
		
	}
	
}
