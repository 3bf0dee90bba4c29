package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's global settings: remembers the application context and the
 * Facebook application id the app gives it.
 */
public final class FacebookSdk {

    private static volatile Context applicationContext;
    private static volatile String applicationId;

    private FacebookSdk() {
    }

    /** Keeps the application context; calling it again is harmless. */
    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** The id given to setApplicationId, or null. */
    public static String getApplicationId() {
        return applicationId;
    }
}
