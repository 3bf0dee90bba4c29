package com.dorbetor.intecom.vtc.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values: strings by key in one private preferences file.
 */
public class PreferenceUtil {

    private static final String PREFERENCES_NAME = "vtc_sdk";

    private final SharedPreferences preferences;

    public PreferenceUtil(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Returns "" where nothing is saved under key. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
