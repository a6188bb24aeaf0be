package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for AMap's 3D map, which needs AMap's map data and GL renderer. It keeps what is added
 * to it (lines, areas, markers: getPolylines/getPolygons/getMarkers let a test see them), accepts
 * camera moves and style settings, reports itself loaded once its MapView is on screen, and its
 * screenshot is a blank picture of the view's size.
 */
public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        /** status 1: the map was fully drawn. */
        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<PolygonOptions> polygons = new ArrayList<>();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;
    private OnMapLoadedListener onMapLoadedListener;
    private boolean loaded;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * There is only the one, plain, kind of map.
     */
    public void setMapType(int mapType) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        this.camera = update;
    }

    public void clear() {
        polylines.clear();
        polygons.clear();
        markers.clear();
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /**
     * There are no base-map labels to show or hide.
     */
    public void showMapText(boolean show) {
    }

    public void setMapTextZIndex(int zIndex) {
    }

    /**
     * There is no base map to style.
     */
    public void setCustomMapStylePath(String path) {
    }

    public void setMapCustomEnable(boolean enabled) {
    }

    /**
     * As with AMap, the listener is called once, when the map has loaded; a listener set after that
     * is not called.
     */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.onMapLoadedListener = listener;
    }

    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()),
                        Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                listener.onMapScreenShot(bitmap);
                listener.onMapScreenShot(bitmap, 1);
            }
        });
    }

    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public List<PolygonOptions> getPolygons() {
        return Collections.unmodifiableList(polygons);
    }

    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    void onLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        if (onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
        }
    }
}
