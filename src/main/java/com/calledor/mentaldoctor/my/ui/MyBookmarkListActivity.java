/*
 * A bookmark list screen built on PlayListActivity: it supplies the bookmark API calls for loading
 * and deleting, its title and delete confirmation texts, and mode 1 through PlayListActivity's
 * overridable methods. After each load it also marks every listed item as bookmarked in
 * mediaManager.
 */
package com.calledor.mentaldoctor.my.ui;

import android.os.Bundle;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.Json;

import java.util.ArrayList;

import org.json.JSONObject;

import ra.genius.net.GExecutor;

public class MyBookmarkListActivity extends PlayListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bookmark_list);
        // init runs only after the bookmark layout has been set.
        init();
    }

    @Override
    protected void init() {
        super.init();
        setTitle(getString(R.string.title_bookmark_list));
    }

    @Override
    protected int getMode() {
        // Returns mode 1 to PlayListActivity.
        return 1;
    }

    @Override
    protected String deleteAllStr() {
        return getString(R.string.my_bookmark_list_all_remove);
    }

    @Override
    protected String deleteSelStr() {
        return getString(R.string.my_bookmark_list_remove);
    }

    @Override
    protected void getList(GHHandler handler) {
        // Loads the bookmarks of the current user; the number is 0 when no user is logged in.
        GHClient client = Api.getListOfBookmark(getContext(), app.getUserManager().getUserNumber(), handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    @Override
    protected void completeGetList(ArrayList<JSONObject> dataList) {
        // The base handling runs first, then each listed contentsNumber is marked as bookmarked in
        // mediaManager.
        super.completeGetList(dataList);

        for (JSONObject jsonObject : dataList) {
            String contentsNumber = Json.Obj.getString(jsonObject, "contentsNumber");
            mediaManager.updateBookmark(contentsNumber, true);
        }
    }

    @Override
    protected void deleteContents(String seqs, GHHandler handler) {
        // seqs is passed to the bookmark delete API as given by the caller.
        GHClient client = Api.deleteMyBookmarkContents(getContext(), app.getUserManager().getUserNumber(), seqs, handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }
}
