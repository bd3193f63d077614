/*
 * STAND-IN for Google Maps (com.google.android.gms.maps), which is not served. Only the members
 * the app calls; the map draws nothing on screen, it keeps what was drawn on it so that a run can
 * read it, and calls back onMapReady on the main thread.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: either a target with a zoom, or bounds with a padding. */
public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
