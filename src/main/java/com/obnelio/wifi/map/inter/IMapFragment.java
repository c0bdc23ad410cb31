/*
 * Single callback from MapDataHelper on the main thread; a successful answer without a list also
 * arrives as a null list.
 */
package com.obnelio.wifi.map.inter;

import com.obnelio.wifi.map.model.MapAccessPoint;

import java.util.List;

/**
 * Receives the hotspots MapDataHelper loaded: requestNetworkSuccess is false on a network error,
 * an empty list means none were found; isAdjustZoom is handed back as it was asked.
 */
public interface IMapFragment {
    void onAccessPointsLoaded(boolean requestNetworkSuccess, boolean isAdjustZoom, List<MapAccessPoint> wifis);
}
