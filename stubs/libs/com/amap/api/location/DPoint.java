package com.amap.api.location;

/**
 * Stand-in for AMap's plain coordinate pair.
 */
public class DPoint {

    private final double latitude;
    private final double longitude;

    /**
     * Coordinates are fixed once built here, unlike AMap's DPoint, which has setters.
     */
    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
