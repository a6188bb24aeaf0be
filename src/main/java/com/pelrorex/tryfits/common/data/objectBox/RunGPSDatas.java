package com.pelrorex.tryfits.common.data.objectBox;

/**
 * The position part of a collected record: offsets of the fix the sensor samples belong to.
 */
public class RunGPSDatas {
    private double latitudeOffset;
    private double longitudeOffset;

    public double getLatitudeOffset() {
        return latitudeOffset;
    }

    public void setLatitudeOffset(double latitudeOffset) {
        this.latitudeOffset = latitudeOffset;
    }

    public double getLongitudeOffset() {
        return longitudeOffset;
    }

    public void setLongitudeOffset(double longitudeOffset) {
        this.longitudeOffset = longitudeOffset;
    }
}
