package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for AMap's camera move: either a new centre, or a rectangle to fit inside the given
 * paddings (in px).
 */
public class CameraUpdate {

    final LatLng target;
    final LatLngBounds bounds;
    final int paddingLeft;
    final int paddingRight;
    final int paddingTop;
    final int paddingBottom;

    CameraUpdate(LatLng target, LatLngBounds bounds, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        this.target = target;
        this.bounds = bounds;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
    }
}
