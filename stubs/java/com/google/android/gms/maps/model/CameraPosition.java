package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services Maps' CameraPosition: target and zoom (no tilt or bearing).
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * A null target passes here; the real constructor rejects it.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
