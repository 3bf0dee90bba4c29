package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a Google Analytics tracker. Nothing is sent anywhere: each hit, with the tracking
 * id ("&amp;tid") and client id ("&amp;cid") added, is kept in {@link #sentHits}.
 */
public class Tracker {

    /** Hits sent through this tracker, oldest first. */
    public final List<Map<String, String>> sentHits = new CopyOnWriteArrayList<Map<String, String>>();

    private final Map<String, String> params = new HashMap<String, String>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
        params.put("&cid", UUID.randomUUID().toString());
    }

    /** A tracker parameter, e.g. "&amp;cid" for the client id or "&amp;tid" for the tracking id. */
    public synchronized String get(String key) {
        return params.get(key);
    }

    /** Keeps a copy of hit, with the tracker's parameters added where the hit has none. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<String, String>(params);
        if (hit != null) {
            copy.putAll(hit);
        }
        // The hit is only kept here; Google Analytics would queue it and send it to its servers.
        sentHits.add(Collections.unmodifiableMap(copy));
    }

    /** Ignored, as are the other two switches: the stand-in has no automatic hits. */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
