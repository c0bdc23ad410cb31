/*
 * Lets screens follow one connection through its steps by overriding only the default methods they
 * need. The manager calls them in the order connecting, linked but not checked, then connected or
 * check failed, and later info updates and disconnects.
 */
package com.obnelio.wifilib.listener;

import com.obnelio.wifilib.bean.ConnectAccessPoint;

/**
 * Hears the steps of a connection, on the main thread. Each screen overrides the steps it shows.
 * A failed attempt reaches both onWifiConnectFailed and onConnectFreeWifiFailure; a password error
 * comes before them. A failed internet check comes as onWifiCheckFailed, which by default is
 * heard as onWifiConnected with the point's check result set.
 */
public interface WifiConnectListener {
    default void onWifiConnecting(ConnectAccessPoint ap) {
    }

    /** Linked, the link not checked yet. */
    default void onWifiConnectedNotCheck(ConnectAccessPoint ap) {
    }

    /** Linked and checked (SUCCESS or LOGIN); ip is the network address, time the start in ms. */
    default void onWifiConnected(ConnectAccessPoint ap, String ip, long time) {
    }

    /** Linked but the internet check gave FAIL or TIMEOUT. */
    default void onWifiCheckFailed(ConnectAccessPoint ap, String ip, long time) {
        // Forwards so that listeners overriding only onWifiConnected still hear failed checks, and
        // can read ap.getCheckResult() to tell the two apart.
        onWifiConnected(ap, ip, time);
    }

    /** Signal or address of the connected network changed. */
    default void onWifiInfoUpdated(ConnectAccessPoint ap, String ip, long time) {
    }

    default void onWifiDisconnecting(ConnectAccessPoint ap) {
    }

    default void onWifiDisconnected(ConnectAccessPoint ap) {
    }

    /** ap may be null when the attempt could not start. */
    default void onWifiConnectFailed(ConnectAccessPoint ap, int reason) {
    }

    /**
     * Heard right after onWifiConnectFailed for every failure, with the same point and reason.
     */
    default void onConnectFreeWifiFailure(ConnectAccessPoint ap, int reason) {
    }

    default void onWifiPasswordError(ConnectAccessPoint ap) {
    }
}
