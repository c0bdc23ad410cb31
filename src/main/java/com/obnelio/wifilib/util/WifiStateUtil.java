/*
 * Converts raw Wi-Fi values into what the screens show: detailed states into coarse ones, RSSI
 * into levels, bars and percent, and quoted SSIDs into plain names. All methods are static and
 * keep no state.
 */
package com.obnelio.wifilib.util;

import android.net.NetworkInfo;

/**
 * Maps connection states, signal strengths and SSIDs to what the screens show.
 */
public class WifiStateUtil {

    /**
     * Signal bounds in dBm: at or below MIN_RSSI the level is 0, at or above MAX_RSSI it is the
     * top level.
     */
    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -55;
    private static final int LEVELS = 5;

    /** The coarse state of a detailed one, as NetworkInfo maps it; null gives null. */
    public static NetworkInfo.State getState(NetworkInfo.DetailedState detailedState) {
        if (detailedState == null) {
            return null;
        }
        switch (detailedState) {
            case CONNECTING:
            case AUTHENTICATING:
            case OBTAINING_IPADDR:
            case VERIFYING_POOR_LINK:
            case CAPTIVE_PORTAL_CHECK:
                return NetworkInfo.State.CONNECTING;
            case CONNECTED:
                return NetworkInfo.State.CONNECTED;
            case SUSPENDED:
                return NetworkInfo.State.SUSPENDED;
            case DISCONNECTING:
                return NetworkInfo.State.DISCONNECTING;
            default:
                return NetworkInfo.State.DISCONNECTED;
        }
    }

    /** Signal level 0..4 of an RSSI in dBm. */
    public static int getSignalLevel(int rssi) {
        if (rssi <= MIN_RSSI) {
            return 0;
        }
        if (rssi >= MAX_RSSI) {
            return LEVELS - 1;
        }
        // Linear between the bounds and rounded down by integer division: -70 dBm gives 30 * 4 /
        // 45 = 2, and -56 gives 176 / 45 = 3.
        return (rssi - MIN_RSSI) * (LEVELS - 1) / (MAX_RSSI - MIN_RSSI);
    }

    /** Bars 0..4 to draw for a level. */
    public static int getSignalBars(int level) {
        // Clamps the level, so -1 draws 0 bars and 7 draws 4.
        return Math.max(0, Math.min(LEVELS - 1, level));
    }

    /** Signal in percent, 2 * (rssi + 100), kept within 0..100. */
    public static int getSignalPercent(int rssi) {
        // For example, -70 dBm gives 60, and -40 gives 120, which is cut to 100.
        return Math.max(0, Math.min(100, 2 * (rssi + 100)));
    }

    /** The SSID without the quotes the system puts around it. */
    public static String getDisplayName(String ssid) {
        // The length check lets a lone quote mark pass through unchanged instead of failing in
        // substring; "\"Home\"" becomes Home, and a plain Home stays as it is.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
