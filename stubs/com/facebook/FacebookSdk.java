package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's global settings: remembers the Facebook application id the app
 * gives it.
 */
public final class FacebookSdk {

    private static volatile String applicationId;

    private FacebookSdk() {
    }

    /** Nothing to set up. */
    public static void sdkInitialize(Context context) {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** The id given to setApplicationId, or null. */
    public static String getApplicationId() {
        return applicationId;
    }
}
