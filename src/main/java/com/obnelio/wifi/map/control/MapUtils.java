/*
 * Pure static geometry helpers for the map; formatDistance builds on distanceKm.
 */
package com.obnelio.wifi.map.control;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.obnelio.wifi.map.model.MapClusterItem;

import java.util.Locale;

/**
 * Distances between map points, and whether a cluster's items share one spot.
 */
public class MapUtils {

    public static boolean isSameLocation(Cluster<MapClusterItem> cluster) {
        LatLng first = null;
        // Every position is compared to the first with LatLng.equals, so only an exact match
        // counts; an empty or one-item cluster returns true.
        for (MapClusterItem item : cluster.getItems()) {
            if (first == null) {
                first = item.getPosition();
            } else if (!first.equals(item.getPosition())) {
                return false;
            }
        }
        return true;
    }

    /** Great-circle distance in km. */
    public static double distanceKm(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        // Haversine formula: h comes from the latitude and longitude differences in radians,
        // weighted by the cosines of both latitudes.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // 6371 is the Earth's mean radius in km, and 2·atan2 turns h into the central angle in
        // radians.
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** E.g. "350m" under a kilometre, "1.2km" from there on. */
    public static String formatDistance(LatLng from, LatLng to) {
        double km = distanceKm(from, to);
        // 0.3504 km gives "350m" and 2.46 km gives "2.5km"; 0.9996 km is still under 1, so it
        // rounds to "1000m".
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km);
    }
}
