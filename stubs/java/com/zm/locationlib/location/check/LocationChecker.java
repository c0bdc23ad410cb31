package com.zm.locationlib.location.check;

import android.content.Context;
import android.location.LocationManager;

/**
 * Stand-in for the private location library's checker: location is enabled when the system's GPS
 * or network provider is.
 */
public class LocationChecker {

    private final LocationManager manager;

    private LocationChecker(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationChecker getInstance(Context context) {
        return new LocationChecker(context);
    }

    public boolean isLocationEnabled() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
