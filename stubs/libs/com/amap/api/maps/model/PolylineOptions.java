/*
 * Records points, width, colours and gradient flag; only the points can be read back.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's line description: its points, width and per-point colours.
 */
public class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private List<Integer> colorValues = new ArrayList<>();
    private boolean useGradient;
    private float width = 10f;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions useGradient(boolean useGradient) {
        this.useGradient = useGradient;
        return this;
    }

    public PolylineOptions colorValues(List<Integer> colorValues) {
        this.colorValues = colorValues;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
