/*
 * Reusable marker item: obtain takes the last pooled item or makes a new one, setAccessPoint
 * copies a hotspot's fields in, and recycle returns the item to the pool.
 */
package com.obnelio.wifi.map.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A hotspot as a map marker item. Items come from a pool: obtain() one, recycle() it when done.
 */
public class MapClusterItem implements ClusterItem {
    /**
     * Shared across threads and guarded by locking on the list itself; it grows with every recycle
     * and is never trimmed.
     */
    private static final List<MapClusterItem> POOL = new ArrayList<>();

    public String ssid;
    public String bssid;
    public String name;
    public String addressName;
    public String address;
    public int type;
    private LatLng position;

    public static MapClusterItem obtain() {
        synchronized (POOL) {
            return POOL.isEmpty() ? new MapClusterItem() : POOL.remove(POOL.size() - 1);
        }
    }

    /**
     * Fields are not cleared, so a reused item keeps its old values until setAccessPoint
     * overwrites all of them.
     */
    public void recycle() {
        synchronized (POOL) {
            POOL.add(this);
        }
    }

    public void setAccessPoint(MapAccessPoint accessPoint) {
        ssid = accessPoint.ssid;
        bssid = accessPoint.bssid;
        name = accessPoint.name;
        addressName = accessPoint.addressName;
        address = accessPoint.address;
        type = accessPoint.type;
        // Builds a new LatLng from the hotspot's latitude and longitude on every call.
        position = new LatLng(accessPoint.lat, accessPoint.lng);
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
