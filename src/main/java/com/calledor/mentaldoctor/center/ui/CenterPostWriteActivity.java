/*
 * Creates, views, edits and deletes one post. The mode depends on the reviewNumber extra and on
 * whether the loaded post belongs to the current user. A reviewNumber of 0 means a new post, so
 * nothing is fetched and the form is editable. Otherwise getData loads the post, stores the loaded
 * title and contents as view tags, sets isMine, and redraws the buttons and visibility, because
 * init has already laid out the screen with isMine still false. clickClose and clickDelete confirm
 * through dialogs before calling sendReq or sendDelete, and each of those finishes the activity on
 * success.
 */
package com.calledor.mentaldoctor.center.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseActivity;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.FindId;

public class CenterPostWriteActivity extends BaseActivity {

	/**
	 * Filled from the intent. It stays 0 when the caller adds no extra, and the code treats 0 as a
	 * new post.
	 */
	@Extra("reviewNumber")
	private int reviewNumber = 0;

	/**
	 * Set only by the getData response, so it is false until that response arrives and stays false
	 * for a new post.
	 */
	private boolean isMine = false;

	@FindId(R.id.containerPost)
	private LinearLayout containerPost;

	@FindId(R.id.txtName)
	private TextView txtName;

	@FindId(R.id.editContent)
	private EditText editContent;

	@FindId(R.id.editTitle)
	private EditText editTitle;

	@FindId(R.id.btnDelete)
	private Button btnDelete;

	@FindId(R.id.btnClose)
	private Button btnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_post_write);

		init();
	}

	private void init() {
		setTitle(reviewNumber == 0 ? getString(R.string.center_post_write_btn) : getString(R.string.custom_center_post_min));
		setStatusBarColor(getWindow());

		// This is drawn before getData returns, so for an existing post the first layout treats it
		// as someone else's post; the response handler draws these controls again.
		btnDelete.setVisibility(isMine ? View.VISIBLE : View.GONE);
		btnClose.setText(reviewNumber == 0 ? getString(R.string.center_post_write_btn_2) : isMine ? getString(R.string.button_modify) : getString(R.string.close));

		containerPost.setVisibility(reviewNumber == 0 ? View.VISIBLE : isMine ? View.VISIBLE : View.GONE);
		txtName.setVisibility(reviewNumber != 0 ? View.VISIBLE : View.GONE);

		getData();

		editContent.setScroller(new Scroller(this));
		editContent.setVerticalScrollBarEnabled(true);
		editContent.setMovementMethod(new ScrollingMovementMethod());

		editTitle.setScroller(new Scroller(this));
		editTitle.setVerticalScrollBarEnabled(true);
		editTitle.setMovementMethod(new ScrollingMovementMethod());

	}

	@Click(R.id.btnClose)
	private void clickClose(View v) {

		// When viewing another user's post, the button only closes the screen.
		if (reviewNumber != 0 && !isMine) {
			finish();
		} else {

			final String contents = editContent.getText().toString();
			final String title = editTitle.getText().toString();

			// The tags hold the title and contents as loaded by getData. They are null for a new
			// post.
			final String loadedContents = (String) editContent.getTag();
			final String loadedTitle = (String) editTitle.getTag();

			if (TextUtils.isEmpty(title)) {
				AlertUtils.showAlert(CenterPostWriteActivity.this, getString(R.string.post_write_title), null);
			} else if (TextUtils.isEmpty(contents)) {
				AlertUtils.showAlert(CenterPostWriteActivity.this, getString(R.string.post_write_message), null);
			} else {

				String msg = "";
				// Saving is still allowed when an edit changes nothing, but the confirm text is
				// prefixed with a note that the content is the same. isMine is false for new
				// posts, so the null tags are never compared there.
				if (isMine && contents.equals(loadedContents) && title.equals(loadedTitle)) {
					msg = getString(R.string.center_post_write_same_content);
				}

				AlertUtils.showConfirm(CenterPostWriteActivity.this, isMine ? msg + " " + getString(R.string.post_edit_confirm) : getString(R.string.post_write_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The values were read when the button was pressed, so typing while the
						// dialog is open does not change what is sent.
						sendReq(title, contents);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		}

	}

	@Click(R.id.btnDelete)
	private void clickDelete(View v) {

		AlertUtils.showConfirm(CenterPostWriteActivity.this, getString(R.string.post_delete_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sendDelete();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

	}

	private void getData() {
		// A new post has nothing to load.
		if (reviewNumber != 0) {
			GHHandler<JSONObject> h = new GHHandler<JSONObject>(1) {
				@Override
				public GBean result(GBean netBean, JSONObject entity, int code, String text, JSONObject result) {
					if (code == Constants.RETURN_SUCCESS) {

						editTitle.setText(Json.Obj.getString(entity, "title"));
						editTitle.setTag(Json.Obj.getString(entity, "title"));
						editContent.setText(Json.Obj.getString(entity, "contents"));
						editContent.setTag(Json.Obj.getString(entity, "contents"));

						// Ownership is decided by comparing the logged-in user number with the
						// post's userNumber.
						isMine = app.getUserManager().getUserNumber() == Json.Obj.getInt(entity, "userNumber");

						String name = Json.Obj.getString(entity, "userName");
						// Falls back to userID when userName is empty.
						if (TextUtils.isEmpty(name)) {
							name = Json.Obj.getString(entity, "userID");
						}

						txtName.setText(String.format(getString(R.string.center_post_user_name), name));

						if (!isMine && reviewNumber != 0) {
							// Removing the key listeners makes both fields read-only for someone
							// else's post while keeping them scrollable.
							editContent.setKeyListener(null);
							editTitle.setKeyListener(null);
						}

						btnDelete.setVisibility(isMine ? View.VISIBLE : View.GONE);
						// Applies the same visibility rule as init, now using the real isMine.
						containerPost.setVisibility(reviewNumber != 0 && !isMine ? View.GONE : View.VISIBLE);
						btnClose.setText(reviewNumber == 0 ? getString(R.string.center_post_write_btn) : isMine ? getString(R.string.center_post_edit_btn) : getString(R.string.close));

					}
					return null;
				}

				@Override
				public GBean fail(GBean netBean, String text) {
					return null;
				}
			};
			GHClient g = Api.getInfoOfReview(CenterPostWriteActivity.this, reviewNumber, app.getUserManager().getUserNumber(), h);
			g.addProgress();
			GExecutor.getInstance().execute(g);
		}
	}

	private void sendReq(String title, String contents) {
		GHHandler<JSONObject> h = new GHHandler<JSONObject>(1) {
			@Override
			public GBean result(GBean netBean, JSONObject entity, int code, String text, JSONObject result) {
				if (code == Constants.RETURN_SUCCESS) {
					finish();
				}
				return null;
			}

			@Override
			public GBean fail(GBean netBean, String text) {
				return null;
			}
		};
		// Sends reviewNumber unchanged, so 0 goes with a new post and the post's own number goes
		// with an edit.
		GHClient g = Api.saveReview(CenterPostWriteActivity.this, reviewNumber, app.getUserManager().getUserNumber(), title, contents, h);
		g.addProgress();
		GExecutor.getInstance().execute(g);
	}

	private void sendDelete() {
		// Checked again here even though the delete button is hidden for posts that are not the
		// user's own.
		if (isMine) {
			GHHandler<JSONObject> h = new GHHandler<JSONObject>(1) {
				@Override
				public GBean result(GBean netBean, JSONObject entity, int code, String text, JSONObject result) {
					if (code == Constants.RETURN_SUCCESS) {
						finish();
					}
					return null;
				}

				@Override
				public GBean fail(GBean netBean, String text) {
					return null;
				}
			};
			GHClient g = Api.deleteReview(CenterPostWriteActivity.this, reviewNumber, app.getUserManager().getUserNumber(), h);
			g.addProgress();
			GExecutor.getInstance().execute(g);
		}
	}

}
