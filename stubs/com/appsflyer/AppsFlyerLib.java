package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AppsFlyer SDK: nothing is sent anywhere; settings are kept in fields and
 * tracked events are recorded in {@link #trackedEventNames} / {@link #trackedEventValues}.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Names of the tracked events, oldest first. */
    public final List<String> trackedEventNames = new CopyOnWriteArrayList<String>();
    /** Values of the tracked events (a copy each, never null), same order as the names. */
    public final List<Map<String, Object>> trackedEventValues =
            new CopyOnWriteArrayList<Map<String, Object>>();

    private volatile String devKey;
    private volatile boolean tracking;
    private volatile String androidIdData;
    private volatile boolean collectAndroidId = true;
    private volatile String uninstallTrackingSenderId;
    private volatile boolean debugLog;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Records one event; both lists grow together. */
    public synchronized void trackEvent(Context context, String eventName,
            Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null
                ? new HashMap<String, Object>() : new HashMap<String, Object>(eventValues);
        trackedEventNames.add(eventName);
        trackedEventValues.add(Collections.unmodifiableMap(values));
    }

    public void setAndroidIdData(String androidId) {
        this.androidIdData = androidId;
    }

    public void setCollectAndroidID(boolean collect) {
        this.collectAndroidId = collect;
    }

    public void enableUninstallTracking(String gcmSenderId) {
        this.uninstallTrackingSenderId = gcmSenderId;
    }

    public void startTracking(Application application, String key) {
        this.devKey = key;
        this.tracking = true;
    }

    public void setDebugLog(boolean enabled) {
        this.debugLog = enabled;
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isTracking() {
        return tracking;
    }

    public String getAndroidIdData() {
        return androidIdData;
    }

    public boolean isCollectAndroidId() {
        return collectAndroidId;
    }

    public String getUninstallTrackingSenderId() {
        return uninstallTrackingSenderId;
    }

    public boolean isDebugLog() {
        return debugLog;
    }
}
