package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's share dialog. The dialog needs the Facebook app, which is not
 * installed here, so canShow answers false and show shares nothing.
 */
public class ShareDialog {

    private static final String TAG = "ShareDialog";

    /** The dialog keeps nothing of activity: it never shows. */
    public ShareDialog(Activity activity) {
    }

    /** False for every content type: there is no Facebook app to share through. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    /** Shares nothing, since {@link #canShow} is false; the attempt is only logged. */
    public static void show(Activity activity, ShareContent shareContent) {
        Log.w(TAG, "No Facebook app to share " + shareContent + " from " + activity);
    }
}
