/*
 * Fetches the hotspots around a point through HttpClient, parses them with Gson, and hands the
 * list to the IMapFragment given at construction. The callback and the cache both run on the main
 * thread, where HttpClient delivers. Each success adds to the cache, which is never cleared, so
 * findAccessPoint also answers for hotspots loaded by earlier requests.
 */
package com.obnelio.wifi.map.control;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obnelio.common.net.HttpClient;
import com.obnelio.wifi.map.inter.IMapFragment;
import com.obnelio.wifi.map.model.MapAccessPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the hotspots within RADIUS_M of a point from the map service and keeps every hotspot it
 * loaded for findAccessPoint.
 */
public class MapDataHelper {

    public static final String HOST = "http://wifimap.obnelio.com";
    private static final String NEARBY_URL = HOST + "/wifi/nearby?lat=%f&lng=%f&radius=%d";
    private static final int RADIUS_M = 5000;

    private final IMapFragment mapFragment;
    /**
     * Keyed by ssid + "|" + bssid; a later load of the same pair replaces the earlier entry.
     */
    private final Map<String, MapAccessPoint> cache = new HashMap<>();

    /**
     * Gson fills this shape from the answer; list stays null when the key is absent.
     */
    private static class Response {
        List<MapAccessPoint> list;
    }

    public MapDataHelper(Context context, IMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    public void requestAccessPoints(LatLng center, final boolean isAdjustZoom) {
        // Locale.US keeps dots in the coordinates; the radius is written in whole metres.
        String url = String.format(Locale.US, NEARBY_URL, center.latitude, center.longitude, RADIUS_M);
        HttpClient.getInstance().get(url, new HttpClient.Callback() {
            @Override
            public void onResponse(int code, String body) {
                Response response = null;
                try {
                    response = code == 200 ? new Gson().fromJson(body, Response.class) : null;
                } catch (RuntimeException e) {
                    response = null;
                }
                if (response == null) {
                    // A failure passes a null list and false, which keeps it apart from a
                    // successful empty result.
                    mapFragment.onAccessPointsLoaded(false, isAdjustZoom, null);
                    return;
                }
                // A missing list still counts as success and is passed on as null.
                if (response.list != null) {
                    for (MapAccessPoint accessPoint : response.list) {
                        cache.put(accessPoint.ssid + "|" + accessPoint.bssid, accessPoint);
                    }
                }
                mapFragment.onAccessPointsLoaded(true, isAdjustZoom, response.list);
            }
        });
    }

    /** The loaded hotspot with this ssid and bssid, or null. */
    public MapAccessPoint findAccessPoint(String ssid, String bssid) {
        // Null parts are joined as "null", so a lookup with a null ssid matches an entry stored
        // with a null ssid.
        return cache.get(ssid + "|" + bssid);
    }
}
