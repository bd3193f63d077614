package com.solbetro.roprocam.util;

/**
 * One point of a GPS track: latitude and longitude in degrees.
 */
public class GPSPoint {
    /**
     * There is no range check; values are stored as given.
     */
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
