package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AppsFlyer SDK: nothing is sent anywhere and settings are ignored; tracked
 * events are recorded in {@link #trackedEventNames} / {@link #trackedEventValues}.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Names of the tracked events, oldest first. */
    public final List<String> trackedEventNames = new CopyOnWriteArrayList<String>();
    /** Values of the tracked events (a copy each, never null), same order as the names. */
    public final List<Map<String, Object>> trackedEventValues =
            new CopyOnWriteArrayList<Map<String, Object>>();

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
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void enableUninstallTracking(String gcmSenderId) {
    }

    public void startTracking(Application application, String key) {
    }

    public void setDebugLog(boolean enabled) {
    }
}
