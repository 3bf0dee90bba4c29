package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's global settings: keeps the app's context, through which the
 * share dialog looks for the Facebook app. The application id the app gives is not kept, since
 * nothing reads it.
 */
public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The app's context given to sdkInitialize. */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationId(String id) {
    }
}
