package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services Maps' BitmapDescriptor: a marker image, by resource id or bitmap.
 */
public class BitmapDescriptor {
    /**
     * Public fields here; the real class exposes none.
     */
    public final int resourceId;
    public final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
