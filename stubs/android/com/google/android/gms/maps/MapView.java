/*
 * STAND-IN for Google Maps (com.google.android.gms.maps), which is not served. Only the members
 * the app calls; the map draws nothing on screen, it keeps what was drawn on it so that a run can
 * read it, and calls back onMapReady on the main thread.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty; a real MapView must get this call first.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    /** The map that this view hands to its callbacks. */
    public GoogleMap getMap() {
        return map;
    }
}
