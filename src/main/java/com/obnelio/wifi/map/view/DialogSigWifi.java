/*
 * Shows a MarkerView inside a Dialog that uses the app's custom dialog style.
 */
package com.obnelio.wifi.map.view;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.swift.free.wifi.update.R;
import com.obnelio.wifi.map.model.MapClusterItem;

/**
 * The dialog of one hotspot marker: a MarkerView with the distance from the user's location.
 */
public class DialogSigWifi extends Dialog {

    public DialogSigWifi(Context context, MapClusterItem item, Location location) {
        super(context, R.style.CustomDialog);
        // Converts the Location to a LatLng for MarkerView; when no location is known, null is
        // passed instead.
        setContentView(new MarkerView(context, item,
                location == null ? null : new LatLng(location.getLatitude(), location.getLongitude())));
    }
}
