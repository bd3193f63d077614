/*
 * STAND-IN for Google Maps (com.google.android.gms.maps), which is not served. Only the members
 * the app calls; the map draws nothing on screen, it keeps what was drawn on it so that a run can
 * read it, and calls back onMapReady on the main thread.
 */
package com.google.android.gms.maps.model;

/** An icon given by its resource id. */
public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
