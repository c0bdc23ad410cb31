/*
 * Receives the current network's lifecycle from the manager. Each call happens on the main thread,
 * and for a finished internet check onApCheckResult comes just before onApConnected with the same
 * point.
 */
package com.obnelio.wifilib.listener;

import com.obnelio.wifilib.bean.ConnectAccessPoint;

/**
 * Hears the current network's changes, on the main thread.
 */
public interface AccessPointListener {
    void onApConnecting(ConnectAccessPoint ap);

    /** Linked and checked; ip is the network address, time the connect start in ms. */
    void onApConnected(ConnectAccessPoint ap, String ip, long time);

    void onApDisconnected(ConnectAccessPoint ap);

    /** result is the ordinal of the point's APCheckResult. */
    void onApCheckResult(ConnectAccessPoint ap, int result);

    /** state is the DetailedState's name, time when it changed in ms. */
    void onApStateChanged(ConnectAccessPoint ap, String state, long time);

    /** The network was forgotten. */
    void onApRemoved(ConnectAccessPoint ap);
}
