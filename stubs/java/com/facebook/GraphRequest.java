// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers the signed-in account
// (id, name, email, limited to the "fields" parameter when one is set) from the token; the friends
// request answers an empty list, since the stand-in account has no friends. No Graph server is
// reached. executeAsync answers on the main thread, as the SDK does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback objectCallback;
	private final GraphJSONArrayCallback arrayCallback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
		this.accessToken = accessToken;
		this.objectCallback = objectCallback;
		this.arrayCallback = arrayCallback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback, null);
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, null, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(this::execute);
	}

	private void execute() {
		if (accessToken == null) {
			if (objectCallback != null) {
				objectCallback.onCompleted(null, new GraphResponse());
			} else {
				arrayCallback.onCompleted(null, new GraphResponse());
			}
			return;
		}
		if (arrayCallback != null) {
			JSONArray friends = new JSONArray();
			arrayCallback.onCompleted(friends, new GraphResponse());
			return;
		}
		String fields = parameters.getString("fields");
		List<String> wanted = fields == null ? Arrays.asList("id", "name", "email") : Arrays.asList(fields.replace(" ", "").split(","));
		JSONObject me = new JSONObject();
		try {
			if (wanted.contains("id")) me.put("id", accessToken.getUserId());
			if (wanted.contains("name")) me.put("name", accessToken.name);
			if (wanted.contains("email")) me.put("email", accessToken.email);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		objectCallback.onCompleted(me, new GraphResponse());
	}
}
