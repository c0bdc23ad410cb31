package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services Maps' CameraUpdate: a new target (or none) and a new zoom.
 */
public class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition from) {
        // Zoom is taken as given; a real map clamps it to its limits.
        return new CameraPosition(target != null ? target : from.target, zoom);
    }
}
