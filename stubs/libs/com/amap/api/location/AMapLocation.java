package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location fix: an Android Location plus AMap's error code (0 is a good fix)
 * and location type (where the fix came from, e.g. 1 for GPS).
 */
public class AMapLocation extends Location {

    private int errorCode;
    private int locationType;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
        if (location instanceof AMapLocation) {
            this.errorCode = ((AMapLocation) location).errorCode;
            this.locationType = ((AMapLocation) location).locationType;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }
}
