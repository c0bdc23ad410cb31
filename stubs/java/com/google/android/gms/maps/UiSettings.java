package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services Maps' UiSettings: keeps the switches it is given.
 */
public class UiSettings {
    /**
     * No getters here, unlike the real UiSettings.
     */
    boolean zoomControlsEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean allGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
