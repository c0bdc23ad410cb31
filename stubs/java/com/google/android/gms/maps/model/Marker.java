package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Play services Maps' Marker: a position and an icon on one map.
 */
public class Marker {
    private final List<Marker> map;
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        map.remove(this);
    }
}
