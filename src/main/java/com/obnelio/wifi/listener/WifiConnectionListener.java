/*
 * Single-method callback; the network arrives as a wifilib ConnectAccessPoint.
 */
package com.obnelio.wifi.listener;

import com.obnelio.wifilib.bean.ConnectAccessPoint;

/**
 * Hears from WifiStateMonitor that Wi-Fi is connected, with the connected network.
 */
public interface WifiConnectionListener {
    void onWifiConnected(ConnectAccessPoint info);
}
