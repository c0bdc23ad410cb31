package com.google.maps.android;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for android-maps-utils' MarkerManager: only its Collection, a named group of markers.
 */
public class MarkerManager {

    public static class Collection {
        private final List<Marker> markers = new ArrayList<>();

        /**
         * Returns a snapshot copy; the library returns a read-only live view.
         */
        public java.util.Collection<Marker> getMarkers() {
            return new ArrayList<>(markers);
        }

        public void add(Marker marker) {
            markers.add(marker);
        }

        public void clear() {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
    }
}
