package com.zm.locationlib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.obnelio.common.util.AppContext;

/**
 * Stand-in for the private location library's helper: start() asks the system LocationManager for
 * one fix from each enabled provider and keeps the latest. Without the location permission it
 * logs and does nothing.
 */
public class LocationHelper implements LocationListener {

    private static LocationHelper instance;

    private Location location;

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public void start() {
        LocationManager manager = (LocationManager) AppContext.get().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
                manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.w("LocationHelper", "no location permission", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (this.location == null || location.getTime() >= this.location.getTime()) {
            this.location = location;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
