/*
 * Reuses CenterBoardActivity's board screen for notices: after the shared init, it sets the notice
 * title and calls Api.getListOfBoard with the value 1 and the current user's number, leaving the
 * inherited handler to receive the result.
 */
package com.calledor.mentaldoctor.center.ui;

import android.os.Bundle;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;

import ra.genius.net.GExecutor;

public class CenterNoticeActivity extends CenterBoardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_board);
        init();
    }

    @Override
    protected void init() {
        super.init();
        setTitle(getString(R.string.notice_title));
        GHClient client = Api.getListOfBoard(this, app.getUserManager().getUserNumber(), 1, handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }
}
