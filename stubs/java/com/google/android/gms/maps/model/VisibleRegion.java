package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services Maps' VisibleRegion: the bounds of what the map shows.
 */
public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
