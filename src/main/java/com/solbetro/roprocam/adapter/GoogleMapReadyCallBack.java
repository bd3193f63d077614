/*
 * Once the map is ready, adds a single marker at a fixed coordinate and moves the camera there at
 * zoom level 13.
 */
package com.solbetro.roprocam.adapter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solbetro.roprocam.util.GPSPoint;

import java.util.ArrayList;

/**
 * google地图回调
 */
public class GoogleMapReadyCallBack implements OnMapReadyCallback{
    private ArrayList<GPSPoint> pointList ;

    /**
     * The list is kept as passed in, not copied.
     */
    public GoogleMapReadyCallBack(ArrayList<GPSPoint> pointLists){
        pointList = pointLists;
    }
    /**
     * Called by the Maps library when the map is ready. moveCamera jumps straight to the marker
     * without animation.
     */
    public void onMapReady(GoogleMap googleMap) {
        //create a LatLng object for the fixed marker position
        LatLng googlePlex = new LatLng(22.5728042227 , 113.8794708252);
        googleMap.addMarker(new MarkerOptions().
                position(googlePlex).title("Marker in Googleplex")) ;
        //move the camera to the marker
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(googlePlex ,13));
    }
}
