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

public class NowPlayUpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final MediaManager mediaManager = MediaManager.getInstance(context);
		int userNumber = intent.getIntExtra("userNumber", 0);
		// 0 is the default when the extra is missing. Nothing is cleared or requested then.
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
						mediaManager.clearContents();
						for(int i = 0; i < list.length(); i++){
							JSONObject item = Json.Arr.getJSONObject(list, i);
							mediaManager.addContents(item);
						}
						break;
					}
					return null;
				}
			};
			// Contents are replaced only when the request succeeds, so a failed request keeps the
			// list, and of two overlapping requests the last answer wins. Results are in server order.
			// 현재 재생중인 컨텐츠 다시 불러오기
			GHClient client = Api.getListOfNowPlay(context, userNumber, "D", listHandler);
			GExecutor.getInstance().execute(client);			
		}
	}
}
