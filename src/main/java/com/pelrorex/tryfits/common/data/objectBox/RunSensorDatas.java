/*
 * Holds one motion sample: a time offset plus three-axis gravity, orientation and acceleration
 * readings. Every field carries @Expose, so a Gson instance set to honour that annotation
 * serializes all ten. Parcelable lets a sample pass through a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, because a Parcel is read back in exactly the order
 * it was written.
 */
package com.pelrorex.tryfits.common.data.objectBox;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class RunSensorDatas implements Parcelable {

    /**
     * Prints all ten fields in declaration order, for logging.
     */
    @Override
    public String toString() {
        return "RunSensorDatas{" +
                "timeOffset=" + timeOffset +
                ", gravitySensorX=" + gravitySensorX +
                ", gravitySensorY=" + gravitySensorY +
                ", gravitySensorZ=" + gravitySensorZ +
                ", orientationX=" + orientationX +
                ", orientationY=" + orientationY +
                ", orientationZ=" + orientationZ +
                ", accelSensorX=" + accelSensorX +
                ", accelSensorY=" + accelSensorY +
                ", accelSensorZ=" + accelSensorZ +
                '}';
    }

    /**
     * ObjectBoxManager copies this value straight into and out of the sensor row's timeOffset.
     */
    @Expose
    private long timeOffset;

    /**
     * ObjectBoxManager stores these three values in RunSensorDbModel's gyroscope columns and
     * restores them from there.
     */
    @Expose
    private float gravitySensorX;
    @Expose
    private float gravitySensorY;
    @Expose
    private float gravitySensorZ;

    @Expose
    private float orientationX;
    @Expose
    private float orientationY;
    @Expose
    private float orientationZ;

    @Expose
    private float accelSensorX;
    @Expose
    private float accelSensorY;
    @Expose
    private float accelSensorZ;

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public float getGravitySensorX() {
        return gravitySensorX;
    }

    public void setGravitySensorX(float gravitySensorX) {
        this.gravitySensorX = gravitySensorX;
    }

    public float getGravitySensorY() {
        return gravitySensorY;
    }

    public void setGravitySensorY(float gravitySensorY) {
        this.gravitySensorY = gravitySensorY;
    }

    public float getGravitySensorZ() {
        return gravitySensorZ;
    }

    public void setGravitySensorZ(float gravitySensorZ) {
        this.gravitySensorZ = gravitySensorZ;
    }

    public float getOrientationX() {
        return orientationX;
    }

    public void setOrientationX(float orientationX) {
        this.orientationX = orientationX;
    }

    public float getOrientationY() {
        return orientationY;
    }

    public void setOrientationY(float orientationY) {
        this.orientationY = orientationY;
    }

    public float getOrientationZ() {
        return orientationZ;
    }

    public void setOrientationZ(float orientationZ) {
        this.orientationZ = orientationZ;
    }

    public float getAccelSensorX() {
        return accelSensorX;
    }

    public void setAccelSensorX(float accelSensorX) {
        this.accelSensorX = accelSensorX;
    }

    public float getAccelSensorY() {
        return accelSensorY;
    }

    public void setAccelSensorY(float accelSensorY) {
        this.accelSensorY = accelSensorY;
    }

    public float getAccelSensorZ() {
        return accelSensorZ;
    }

    public void setAccelSensorZ(float accelSensorZ) {
        this.accelSensorZ = accelSensorZ;
    }

    /**
     * Returns 0 because the parcel carries only primitive values and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the long first, then nine floats in gravity, orientation and acceleration order. The
     * Parcel constructor reads the same sequence, so a new field must be added at the same place
     * in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timeOffset);
        dest.writeFloat(this.gravitySensorX);
        dest.writeFloat(this.gravitySensorY);
        dest.writeFloat(this.gravitySensorZ);
        dest.writeFloat(this.orientationX);
        dest.writeFloat(this.orientationY);
        dest.writeFloat(this.orientationZ);
        dest.writeFloat(this.accelSensorX);
        dest.writeFloat(this.accelSensorY);
        dest.writeFloat(this.accelSensorZ);
    }

    /**
     * No-argument constructor, used when a sample is built field by field, as ObjectBoxManager
     * does.
     */
    public RunSensorDatas() {
    }

    /**
     * Reads the values back in write order; a mismatch would shift each later float into the wrong
     * field without raising any error.
     */
    protected RunSensorDatas(Parcel in) {
        this.timeOffset = in.readLong();
        this.gravitySensorX = in.readFloat();
        this.gravitySensorY = in.readFloat();
        this.gravitySensorZ = in.readFloat();
        this.orientationX = in.readFloat();
        this.orientationY = in.readFloat();
        this.orientationZ = in.readFloat();
        this.accelSensorX = in.readFloat();
        this.accelSensorY = in.readFloat();
        this.accelSensorZ = in.readFloat();
    }

    /**
     * Required by the Parcelable contract: Android calls createFromParcel to rebuild a sample and
     * newArray to allocate arrays of samples.
     */
    public static final Parcelable.Creator<RunSensorDatas> CREATOR = new Parcelable.Creator<RunSensorDatas>() {
        @Override
        public RunSensorDatas createFromParcel(Parcel source) {
            return new RunSensorDatas(source);
        }

        @Override
        public RunSensorDatas[] newArray(int size) {
            return new RunSensorDatas[size];
        }
    };
}
