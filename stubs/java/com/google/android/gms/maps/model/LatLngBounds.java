package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services Maps' LatLngBounds: a south-west and a north-east corner.
 */
public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // No check here, while the Maps LatLngBounds throws when southwest latitude exceeds
        // northeast latitude.
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
