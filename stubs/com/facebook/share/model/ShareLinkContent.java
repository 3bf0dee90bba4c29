package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's link content: a link to share. Nothing is ever shared (see
 * ShareDialog), so the link is not kept.
 */
public final class ShareLinkContent extends ShareContent {

    private ShareLinkContent() {
    }

    /** Builds a ShareLinkContent. */
    public static final class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
