/*
 * FAQ screen: uses the shared board layout and the base list setup, sets its title, and requests
 * the board list for the current user with the inherited handler, whose results fill the base
 * list.
 */
package com.calledor.mentaldoctor.center.ui;

import android.os.Bundle;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;

import ra.genius.net.GExecutor;

public class CenterFAQActivity extends CenterBoardActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_center_board);

		init();
	}
	
	@Override
	protected void init() {
		// Must run first because it creates the handler used below.
		super.init();
		
		setTitle(getString(R.string.faq_title));
		
		// Passes 2 where CenterInformationActivity passes 3; otherwise the two screens are
		// identical.
		GHClient client = Api.getListOfBoard(this, app.getUserManager().getUserNumber(), 2, handler);
		client.addProgress();
		GExecutor.getInstance().execute(client);
	}
}
