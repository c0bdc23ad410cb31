/*
 * Builds the Wi-Fi values the app reads in tests (scan results, the connected network's WifiInfo
 * and the network-state broadcast), and polls for work done off the main thread. All members are
 * static. networkState and waitFor both run the main looper, so receivers and posted callbacks
 * have executed by the time they return.
 */
package com.obnelio.wifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

/**
 * What the system's Wi-Fi hands the app in the tests (scan results, the link and its broadcast), and a
 * wait for work the app does on other threads.
 */
public final class SystemWifi {

    private SystemWifi() {
    }

    /**
     * Fields are set directly; level is taken as given, e.g. -50 for a strong signal.
     */
    public static ScanResult ap(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }

    public static WifiInfo info(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // Network id 1 rather than -1, the value WifiInfo uses for no configured network.
        shadowOf(info).setNetworkId(1);
        return info;
    }

    /** Sends the system's broadcast for a new state of the Wi-Fi link, runs the main looper, returns the info. */
    public static NetworkInfo networkState(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        // Typed as Wi-Fi with subtype 0 and marked available; detailed and state are used as
        // given.
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any waiting, so a condition that already holds returns
        // at once. Otherwise each round fails once 10 s have passed, sleeps 20 ms to let other
        // threads progress, then idles the main looper so results they posted there get delivered;
        // that is about 500 rounds at most.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
