/*
 * Rebuilds the rows of the Wi-Fi list from a scan plus the current connection, and later refreshes
 * the connection state of rows that already exist. setAccessPoints replaces every row, while
 * updateConnectAccessPoint only changes existing rows, so it has nothing to update until
 * setAccessPoints has run. Both methods work on the single items list that getItems hands out.
 */
package com.obnelio.wifi.model;

import com.obnelio.wifi.utils.AppConstants;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the Wi-Fi list. The adapter keeps the one list, so it is changed in place. Rows
 * come in two groups for the sticky headers: free networks and those with a known password
 * (the current one first), then the rest; an empty first group gets the "no free Wi-Fi" row.
 */
public class WifiListData {
    private final List<WifiConnectInfo> items = new ArrayList<>();

    public List<WifiConnectInfo> getItems() {
        return items;
    }

    public void setAccessPoints(List<AccessPoint> accessPoints, ConnectAccessPoint current) {
        List<WifiConnectInfo> free = new ArrayList<>();
        List<WifiConnectInfo> locked = new ArrayList<>();
        for (AccessPoint ap : accessPoints) {
            WifiConnectInfo info = WifiConnectInfo.create();
            // A point counts as current only while the connection has a state and the keys match.
            // The current row then takes its data from the connection object instead of the scan.
            boolean isCurrent = current.getState() != null && ap.getKey().equals(current.getKey());
            info.update(isCurrent ? current : ap);
            if (isCurrent) {
                // The scan's signal strength replaces the one taken from the connection object, so
                // the current row shows the fresh reading.
                info.rssi = ap.getRssi();
            }
            // Free, open and password-known networks share the first group. Every other network
            // goes to the second group, below the header.
            List<WifiConnectInfo> group = info.isZoomyAp() || info.isOpenAp() || info.hasPassword() ? free : locked;
            if (info.isCurrent()) {
                group.add(0, info);
            } else {
                group.add(info);
            }
        }
        items.clear();
        items.addAll(free);
        // The placeholder row sits where the first group would be, so the second group still comes
        // after it, e.g. [EMPTY, locked1, locked2].
        if (free.isEmpty()) {
            WifiConnectInfo empty = WifiConnectInfo.create();
            empty.viewType = AppConstants.WifiListViewType.EMPTY;
            items.add(empty);
        }
        items.addAll(locked);
    }

    /** Gives the row of this point its state and check; other rows stop being current. */
    public void updateConnectAccessPoint(ConnectAccessPoint ap) {
        for (WifiConnectInfo info : items) {
            // The EMPTY placeholder row has no network and is skipped.
            if (info.viewType != AppConstants.WifiListViewType.AP) {
                continue;
            }
            // A row matches when its ssid followed by its bssid equals the point's key.
            if (ap.getKey().equals(info.ssid + info.bssid)) {
                info.updateState(ap);
            } else if (info.isCurrent()) {
                info.detailedState = null;
            }
        }
    }
}
