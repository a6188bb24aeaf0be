package com.amap.api.maps;

/**
 * Stand-in for AMap's on-map controls. The stand-in draws no zoom buttons and no logo, so the
 * settings are accepted without effect.
 */
public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setLogoBottomMargin(int margin) {
    }
}
