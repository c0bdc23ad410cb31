package com.zoom.mobi.nativeadsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the private native-ad SDK's feature switches: two switches kept in the SDK's own
 * SharedPreferences, off until set.
 */
public class SwitchSettings {

    private static final String AUTO_CLEAN = "auto_clean_enabled";
    private static final String BATTERY_CLEAN = "battery_clean_enabled";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("nativeadsdk_switches", Context.MODE_PRIVATE);
    }

    public static boolean isAutoCleanEnabled(Context context) {
        return prefs(context).getBoolean(AUTO_CLEAN, false);
    }

    public static void setAutoCleanEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(AUTO_CLEAN, enabled).apply();
    }

    public static boolean isBatteryCleanEnabled(Context context) {
        return prefs(context).getBoolean(BATTERY_CLEAN, false);
    }

    public static void setBatteryCleanEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(BATTERY_CLEAN, enabled).apply();
    }
}
