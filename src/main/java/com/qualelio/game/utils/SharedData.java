/*
 * Reads and writes string and boolean settings in one named SharedPreferences file through static
 * helpers, so callers need no instance. Each call fetches the file anew from
 * ChannelManager.context, which must be set before any use, and each write commits at once.
 */
package com.qualelio.game.utils;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.qualelio.game.channel.ChannelManager;

public class SharedData {
    /**
     * Every method opens the file under this one name, so all keys share a single store.
     */
    private static String xmlFile = "hyxy";

    public SharedData() {
    }

    public static void setValue(String key, String value) {
        SharedPreferences prefs = ChannelManager.context.getSharedPreferences(xmlFile, 0);
        Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setValue(String key, boolean value) {
        SharedPreferences prefs = ChannelManager.context.getSharedPreferences(xmlFile, 0);
        Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getValue(String key, String defaultValue) {
        SharedPreferences prefs = ChannelManager.context.getSharedPreferences(xmlFile, 0);
        return prefs.getString(key, defaultValue);
    }

    public static boolean getValue(String key, boolean defaultValue) {
        SharedPreferences prefs = ChannelManager.context.getSharedPreferences(xmlFile, 0);
        boolean result = prefs.getBoolean(key, defaultValue);
        return result;
    }
}
