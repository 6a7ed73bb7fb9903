// Stand-in for the Facebook SDK's SharePhotoContent: a post of one or more photos.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent {

	private final List<SharePhoto> photos;

	private SharePhotoContent(Builder builder) {
		photos = new ArrayList<>(builder.photos);
	}

	@Override
	public String toString() {
		return "photos " + photos;
	}

	public static final class Builder {
		private final List<SharePhoto> photos = new ArrayList<>();

		public Builder addPhoto(SharePhoto photo) {
			photos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
