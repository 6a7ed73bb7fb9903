/*
 * Refreshes the media manager's bookmark map for one user when this broadcast arrives. The user is
 * given by the "userNumber" extra. The handler fetches that user's bookmark list and, on success,
 * rebuilds the map from each entry's "contentsNumber".
 */
package com.calledor.mentaldoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.Json;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;

public class BookmarkUpdateReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		final MediaManager mediaManager = MediaManager.getInstance(context);
		// A missing extra reads as 0, and 0 means no user, so no request is made.
		int userNumber = intent.getIntExtra("userNumber", 0);
		if(userNumber != 0){
			GHHandler<JSONArray> listHandler = new GHHandler<JSONArray>(2){
				@Override
				public GBean fail(GBean param, String desc) {
					return null;
				}
	
				@Override
				public GBean result(GBean param, JSONArray list, int code, String desc, JSONObject obj) {
					switch (code) {
					case Constants.RETURN_SUCCESS:
						// The map is cleared only on success, so a failed request or another
						// return code keeps the bookmarks already held.
						mediaManager.clearBookmarkMap();
						for(int i = 0; i < list.length(); i++){
							String contentsNumber = Json.Obj.getString(Json.Arr.getJSONObject(list, i), "contentsNumber");
							// Each listed content is marked as bookmarked; a number listed twice
							// is just set again.
							mediaManager.updateBookmark(contentsNumber, true);
						}
						break;
					}
					return null;
				}
			};
			GHClient client = Api.getListOfBookmark(context, userNumber, listHandler);
			GExecutor.getInstance().execute(client);			
		}
	}
}
