package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's photo content: one or more photos to share. Nothing is ever
 * shared (see ShareDialog), so the photos are not kept.
 */
public final class SharePhotoContent extends ShareContent {

    private SharePhotoContent() {
    }

    /** Builds a SharePhotoContent. */
    public static final class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
