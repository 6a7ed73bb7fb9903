/*
 * Starts playback of content objects, restricting it to free items when Utils.isAvailablePlay
 * rejects the user. allPlay chooses between the full list and the free subset, confirming the
 * subset with a dialog. play joins the items' content numbers, broadcasts a bookmark update and
 * runs a content-selection request on GExecutor with the caller's handler.
 */
package com.calledor.mentaldoctor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.CodeConstants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.manager.UserManager;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;

import java.util.ArrayList;

import org.json.JSONObject;

import ra.genius.net.GExecutor;

public class PlayConditionUtils {

	/**
	 * Plays all contents if the user may play them; otherwise offers to play only the free ones.
	 */
	public static void allPlay(final Context context, final ArrayList<JSONObject> dataList, final UserManager userManager, final GHHandler<?> handler){
		if(Utils.isAvailablePlay(userManager)) play(context, dataList, userManager, handler);
		else {
			final ArrayList<JSONObject> availableList = new ArrayList<>();
			for(JSONObject content : dataList){
				// Only the exact string "Y" marks an item free; any other value leaves it out.
				final boolean isFree = Json.Obj.getString(content, "isFree").equals("Y");
				if(isFree) availableList.add(content);
			}

			// With no free items there is nothing to offer, so only an alert is shown.
			if(availableList.isEmpty()) AlertUtils.showAlert(context, context.getString(R.string.play_condition_kind), null);
			else AlertUtils.showConfirm(context,context.getString(R.string.play_condition_kind), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Plays the free subset built above, not the original list.
					play(context, availableList, userManager, handler);
				}
			},new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
	}

	public static void play(Context context, ArrayList<JSONObject> dataList, UserManager userManager, GHHandler<?> handler){
		ArrayList<String> contentsNumberList = new ArrayList<>();
		for(JSONObject object: dataList) {
			contentsNumberList.add(Json.Obj.getString(object, "contentsNumber"));
		}
		// Numbers keep list order, so "12", "7" and "30" become "12,7,30"; an empty list yields an
		// empty string.
		String seqs = TextUtils.join(",",contentsNumberList);
		// Existing MediaManager contents are cleared only for three or more items; one or two
		// items leave them in place.
		if(contentsNumberList.size() > 2) MediaManager.getInstance(context).clearContents();
		Intent intent = new Intent(CodeConstants.BOOKMARK_UPDATE);
		intent.putExtra("userNumber",userManager.getUserNumber());
		context.sendBroadcast(intent);

		GHClient selectClient = Api.selectContents(context, userManager.getUserNumber(), seqs, handler);
		GExecutor.getInstance().execute(selectClient);
	}
}
