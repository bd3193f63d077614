/*
 * STAND-IN for Google Maps (com.google.android.gms.maps), which is not served. Only the members
 * the app calls; the map draws nothing on screen, it keeps what was drawn on it so that a run can
 * read it, and calls back onMapReady on the main thread.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds.getCenter(), 0, bounds, padding);
    }
}
