// Stand-in for the Facebook SDK's ShareDialog. No Facebook app or server is reached: show() takes
// the post and reports it done in the log (tag "ShareDialog"), as the current account when one is
// signed in. The app registers no share callback, so there is nothing else to report to.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void show(ShareLinkContent content) {
		post(content.toString());
	}

	public void show(SharePhotoContent content) {
		post(content.toString());
	}

	private void post(String post) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		Log.i("ShareDialog", "Shared on Facebook from " + activity.getClass().getSimpleName()
				+ (token != null ? " as " + token.getUserId() : "") + ": " + post);
	}
}
