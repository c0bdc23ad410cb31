/*
 * Static typed getters and setters over the default SharedPreferences of AppContext's context, so
 * AppContext.init must have run before any call. Every read falls back to the given default when
 * the key is missing, and every write stores one key through apply, which updates memory at once
 * and writes to disk in the background.
 */
package com.obnelio.common.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * The app's one settings store: the default SharedPreferences of the application context.
 */
public class Prefs {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get());
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static Set<String> getStringSet(String key, Set<String> def) {
        return prefs().getStringSet(key, def);
    }

    public static void putStringSet(String key, Set<String> value) {
        prefs().edit().putStringSet(key, value).apply();
    }

    /**
     * The put overloads are chosen by the argument's static type, so put(key, 5) with an int
     * widens to the long version.
     */
    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void put(String key, long value) {
        putLong(key, value);
    }
}
