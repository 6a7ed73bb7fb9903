/*
 * Lists the user's recently played contents by filling in the hooks of PlayListActivity: the
 * title, the delete prompt texts, a mode value and the two network calls. Each call builds a
 * client from Api for the current user number, calls addProgress and hands it to the shared
 * GExecutor, with results going to the handler passed in.
 */
package com.calledor.mentaldoctor.my.ui;

import android.os.Bundle;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;

import ra.genius.net.GExecutor;

public class MyRecentPlayListActivity extends PlayListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recent_play_list);
        init();
    }

    @Override
    protected String deleteAllStr() {
        // The delete prompts reuse the bookmark list's string resources.
        return getString(R.string.my_bookmark_list_all_remove);
    }

    @Override
    protected String deleteSelStr() {
        return getString(R.string.my_bookmark_list_remove);
    }

    @Override
    protected void init() {
        // super.init runs first, so the title set here comes after the base setup.
        super.init();

        setTitle(getString(R.string.title_recent_list));
    }

    @Override
    protected int getMode() {
        return 2;
    }

    @Override
    protected void getList(GHHandler handler) {
        GHClient client = Api.getListOfRecentPlay(getContext(), app.getUserManager().getUserNumber(), handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    @Override
    protected void deleteContents(String seqs, GHHandler handler) {
        // seqs is passed to Api unchanged together with the current user number.
        GHClient client = Api.deleteMyRecentPlayContents(getContext(), app.getUserManager().getUserNumber(), seqs, handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }
}
