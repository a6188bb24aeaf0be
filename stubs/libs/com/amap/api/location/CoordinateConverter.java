package com.amap.api.location;

/**
 * Stand-in for AMap's coordinate helper: the straight-line distance between two points.
 */
public class CoordinateConverter {

    /** The mean radius of the WGS84 ellipsoid, in metres. */
    private static final double EARTH_RADIUS = 6371008.8;

    /**
     * Great-circle distance in metres (haversine formula).
     */
    public static float calculateLineDistance(DPoint start, DPoint end) {
        double lat1 = Math.toRadians(start.getLatitude());
        double lat2 = Math.toRadians(end.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.getLongitude() - start.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
