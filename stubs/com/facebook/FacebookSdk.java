package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's global settings: there is nothing to set up, and the application
 * id the app gives is not kept, since nothing reads it.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Nothing to set up. */
    public static void sdkInitialize(Context context) {
    }

    public static void setApplicationId(String id) {
    }
}
