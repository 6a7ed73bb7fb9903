package com.calledor.mentaldoctor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * An ImageView that loads a server image from its URL with Glide.
 */
public class GImageView extends ImageView {

	public GImageView(Context context) {
		super(context);
	}

	public GImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the image at url into this view, replacing whatever it showed.
	 */
	public void setImageURL(String url) {
		Glide.with(getContext()).load(url).into(this);
	}

	/**
	 * Loads the image at url and shows it cropped to a circle, as a profile picture.
	 */
	public void setImageProfileRound(String url) {
		Glide.with(getContext()).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(this) {
			@Override
			protected void setResource(Bitmap resource) {
				RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
				round.setCircular(true);
				view.setImageDrawable(round);
			}
		});
	}
}
