package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's deferred app link. No install here came through a Facebook ad,
 * so a fetch always answers "no link" (null).
 */
public class AppLinkData {

    /** Receives the result of a deferred app link fetch. */
    public interface CompletionHandler {
        /** @param appLinkData the link, or null when there is none */
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** Answers completionHandler at once with null: there is no deferred link. */
    public static void fetchDeferredAppLinkData(Context context, String applicationId,
            CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
