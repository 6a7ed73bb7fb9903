// Stand-in for the Facebook SDK's SharePhoto: one photo of a photo post, with its caption.
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Keeps only a bitmap and caption; the SDK's photo can also take an image URL, which this stub
 * lacks.
 */
public final class SharePhoto {

	private final Bitmap bitmap;
	private final String caption;

	private SharePhoto(Builder builder) {
		bitmap = builder.bitmap;
		caption = builder.caption;
	}

	@Override
	public String toString() {
		return "photo " + (bitmap == null ? "(none)" : bitmap.getWidth() + "x" + bitmap.getHeight()) + " caption=\"" + caption + "\"";
	}

	public static final class Builder {
		private Bitmap bitmap;
		private String caption;

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public Builder setCaption(String caption) {
			this.caption = caption;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(this);
		}
	}
}
