/*
 * Shows a dialog with a title, body text and a remote image, and passes its confirm button to a
 * listener the caller supplies. The constructor stores the texts, the image URL and the listener;
 * onCreate sets the layout, show fills it, and confirm either hands the dialog to the listener or
 * dismisses it.
 */
package com.calledor.mentaldoctor.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.dialog.ui.BaseDialog;
import com.bumptech.glide.Glide;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class PushDialog extends BaseDialog {
	@FindId(R.id.imageViewContent)
	ImageView imageViewContent;

	@FindId(R.id.textViewTitle)
	TextView textViewTitle;

	@FindId(R.id.textViewContent)
	TextView textViewContent;

	private String mContent;
	private String mTitle;
	private String mContentImageUrl;
	private DialogInterface.OnClickListener mOnConfirmListener;

	public PushDialog(@NonNull Context context, String content, String title, String contentImageUrl, DialogInterface.OnClickListener onConfirmListener) {
		super(context);
		this.mContent = content;
		this.mTitle = title;
		this.mContentImageUrl = contentImageUrl;
		this.mOnConfirmListener = onConfirmListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_push);
	}

	/**
	 * Fills the views only after super.show(), because the layout is set in onCreate, which Dialog
	 * runs during its first show.
	 */
	@Override
	public void show() {
		super.show();
		textViewTitle.setText(mTitle);
		textViewContent.setText(mContent);
		Log.d("PushDialog", String.valueOf(mContentImageUrl));
		// Glide loads the image asynchronously, so it can appear after the dialog is already
		// visible.
		Glide.with(getContext()).load(mContentImageUrl).into(imageViewContent);
	}

	@Click(R.id.buttonConfirm)
	public void onButtonConfirmClicked(View v) {
		// With a listener set, dismissing is left to it; without one, confirm just closes the
		// dialog.
		if (mOnConfirmListener != null) {
			// Passes 0 as the button index.
			mOnConfirmListener.onClick(PushDialog.this, 0);
		} else {
			PushDialog.this.dismiss();
		}
	}

}
