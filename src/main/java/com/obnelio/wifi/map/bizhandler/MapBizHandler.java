/*
 * Builds a place-lookup URL from a position and a language, sends it through HttpClient, and
 * parses the JSON answer with Gson on the main thread. pageNum is not part of the request; it is
 * handed back to the listener unchanged so the caller can match each answer to its request.
 */
package com.obnelio.wifi.map.bizhandler;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obnelio.common.net.HttpClient;
import com.obnelio.wifi.map.control.MapDataHelper;
import com.obnelio.wifi.map.model.Results;

import java.util.Locale;

/**
 * Asks the map service for the address of a point.
 */
public class MapBizHandler {

    private static final String PLACE_URL = MapDataHelper.HOST + "/wifi/place?lat=%f&lng=%f&language=%s";

    public void requestPlace(final int pageNum, LatLng position, String language, final ResponsePlaceListener listener) {
        // Locale.US keeps a dot as the decimal separator whatever the device language; %f writes
        // six decimals.
        String url = String.format(Locale.US, PLACE_URL, position.latitude, position.longitude, language);
        HttpClient.getInstance().get(url, new HttpClient.Callback() {
            @Override
            public void onResponse(int code, String body) {
                Results results = null;
                try {
                    results = code == 200 ? new Gson().fromJson(body, Results.class) : null;
                } catch (RuntimeException e) {
                    results = null;
                }
                if (results == null) {
                    // Reached for any status other than 200, including 0 after a network failure,
                    // and for a body that is unparseable or parses to null.
                    listener.onError("place request failed: " + code);
                } else {
                    listener.onResponse(pageNum, results);
                }
            }
        });
    }
}
