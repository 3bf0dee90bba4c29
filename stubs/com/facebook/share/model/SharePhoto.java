package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Facebook SDK's photo to share: a bitmap and whether the user made it. Nothing
 * is ever shared (see ShareDialog), so neither is kept.
 */
public final class SharePhoto {

    private SharePhoto() {
    }

    /** Builds a SharePhoto. */
    public static final class Builder {
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
