/*
 * Extends a point with the live data the manager keeps for its current network: detailed state,
 * check result, address, start time and the share flags. isShareable combines security, type and
 * shareStatus to tell the screens whether to offer sharing the password.
 */
package com.obnelio.wifilib.bean;

import android.net.NetworkInfo;

import com.obnelio.wifilib.ZoomyWifiConstant;

/**
 * The network being connected or connected: its state, the internet check result and whether
 * its password may be shared.
 */
public class ConnectAccessPoint extends AccessPoint {
    /**
     * Null while there is no network; the manager treats a null state as no current network.
     */
    public NetworkInfo.DetailedState state;
    public ZoomyWifiConstant.APCheckResult checkResult = ZoomyWifiConstant.APCheckResult.UNKNOWN;
    public int shareStatus;
    /** The password is to be shared with the service once the connection succeeds. */
    public boolean share;
    /**
     * Dotted address, filled from WifiInfo once the link is up.
     */
    public String ip;
    /** When the attempt (or the tracking) started, in ms. */
    public long connectTime;

    public ConnectAccessPoint() {
    }

    public ConnectAccessPoint(AccessPoint ap) {
        super(ap);
    }

    public NetworkInfo.DetailedState getState() {
        return state;
    }

    public ZoomyWifiConstant.APCheckResult getCheckResult() {
        return checkResult;
    }

    /** A connected secured network whose password the user typed and has not shared yet. */
    public boolean isShareable() {
        // For example, a PSK network joined through connectWithPassword with shareStatus 0 gives
        // true; once shareStatus is set to 1 it gives false.
        return security != ZoomyWifiConstant.SECURITY_NONE
                && wifiType == ZoomyWifiConstant.WifiType.PASSWORD_WIFI && shareStatus == 0;
    }

    /** 1 once the password has been shared. */
    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }
}
