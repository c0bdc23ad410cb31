/*
 * Holds one network for the list and for connecting: scan data, saved configuration and the
 * service's type and password, all in public fields the manager fills. The copy constructor lets
 * the manager hand out a separate ConnectAccessPoint. getKey, ssid then bssid, is how points are
 * matched to the current network and to attempts.
 */
package com.obnelio.wifilib.bean;

import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.util.WifiStateUtil;

/**
 * A network found by a scan, merged with its saved configuration and the password service's answer.
 */
public class AccessPoint {
    public String ssid;
    public String bssid;
    public int security;
    public int rssi;
    /**
     * Stays OPEN_WIFI until the manager's build classifies the point.
     */
    public ZoomyWifiConstant.WifiType wifiType = ZoomyWifiConstant.WifiType.OPEN_WIFI;
    public String password;
    public boolean saved;
    /**
     * -1 means the network has no saved configuration.
     */
    public int networkId = -1;

    public AccessPoint() {
    }

    public AccessPoint(String ssid, String bssid, int security) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.security = security;
    }

    /** A copy of another point's fields. */
    public AccessPoint(AccessPoint ap) {
        // All fields are copied, so the manager can change the copy without touching the point in
        // its list.
        this(ap.ssid, ap.bssid, ap.security);
        rssi = ap.rssi;
        wifiType = ap.wifiType;
        password = ap.password;
        saved = ap.saved;
        networkId = ap.networkId;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getSecurity() {
        return security;
    }

    /** The name to show: the SSID without quotes. */
    public String getName() {
        // A null ssid gives an empty name rather than null.
        return ssid == null ? "" : WifiStateUtil.getDisplayName(ssid);
    }

    public int getRssi() {
        return rssi;
    }

    public int getSignalLevel() {
        return WifiStateUtil.getSignalLevel(rssi);
    }

    public ZoomyWifiConstant.WifiType getWifiType() {
        return wifiType;
    }

    public String getPassword() {
        return password;
    }

    public boolean isSaved() {
        return saved;
    }

    /** ssid followed by bssid, the key of a network in the library. */
    public String getKey() {
        // A null part is written as the text null, so an empty point's key is nullnull and matches
        // no scanned network.
        return ssid + bssid;
    }
}
