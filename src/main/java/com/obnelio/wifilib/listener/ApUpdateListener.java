/*
 * Receives each list the manager rebuilds after a scan; if the current network was scanned, it
 * comes first in the list.
 */
package com.obnelio.wifilib.listener;

import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;

import java.util.List;

/**
 * Hears each rebuilt list of nearby networks, sorted for the list, with the current network
 * (never null). Called on the main thread.
 */
public interface ApUpdateListener {
    void onAccessPointsUpdated(List<AccessPoint> accessPoints, ConnectAccessPoint current);
}
