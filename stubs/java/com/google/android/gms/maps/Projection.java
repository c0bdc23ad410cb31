package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Play services Maps' Projection: the visible region of a 360 x 640 dp map
 * around the camera target (256 dp of tiles span 360 degrees at zoom 0; latitude is taken as
 * linear).
 */
public class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double degPerDp = 360.0 / 256 / Math.pow(2, camera.zoom);
        double halfLng = 180 * degPerDp;
        // At zoom 2, halfLat is 320 × 360/256/4 = 112.5 degrees, beyond the poles that bound a
        // real map.
        double halfLat = 320 * degPerDp;
        LatLng t = camera.target;
        return new VisibleRegion(new LatLngBounds(new LatLng(t.latitude - halfLat, t.longitude - halfLng),
                new LatLng(t.latitude + halfLat, t.longitude + halfLng)));
    }
}
