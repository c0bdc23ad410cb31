/*
 * Single-method callback that receives two strings for each state change.
 */
package com.obnelio.wifi.callback;

/**
 * Hears WifiStateMonitor's state texts: text is the Wi-Fi connection's state, extra its SSID.
 */
public interface WifiMonitorListener {
    void onStateChanged(String text, String extra);
}
