/*
 * Builds camera moves that only record a centre or a padded rectangle.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for AMap's maker of camera moves.
 */
public class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, null, 0, 0, 0, 0);
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int paddingLeft, int paddingRight,
                                                   int paddingTop, int paddingBottom) {
        return new CameraUpdate(null, bounds, paddingLeft, paddingRight, paddingTop, paddingBottom);
    }
}
