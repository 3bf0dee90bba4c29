package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' entry point: hands out trackers that keep their hits locally.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Makes a new tracker, with its own client id, for the property trackingId. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
