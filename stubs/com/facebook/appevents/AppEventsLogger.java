package com.facebook.appevents;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Facebook SDK's app-events logger: app activations are only recorded.
 */
public class AppEventsLogger {

    /** Application ids passed to activateApp, oldest first. */
    public static final List<String> activatedApplicationIds = new CopyOnWriteArrayList<String>();

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        activatedApplicationIds.add(String.valueOf(applicationId));
    }
}
