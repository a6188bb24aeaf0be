/*
 * Stores one sensor sample of a collected run as an ObjectBox row: a time offset and X, Y and Z
 * readings for three sensor columns, with sensorId linking it to a RunGPSDbModel row. Every field
 * but id has a getter and a setter, and the row is persisted as these fields hold it.
 */
package com.pelrorex.tryfits.common.data.objectBox;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * One sensor sample of a collected run, linked to its GPS row by sensorId. The gyroscope columns
 * hold the gravity values (see ObjectBoxManager).
 */
@Entity
public class RunSensorDbModel {
    /**
     * 0 marks a new row; ObjectBox sets it when the row is put.
     */
    @Id
    public long id;
    /**
     * Equal to the sensorId of the GPS row this sample was taken with; many samples can share one
     * value.
     */
    private long sensorId;
    private long timeOffset;
    /**
     * Floats stored as given; no scaling or range checks happen here.
     */
    private float gyroscopeSensorX;
    private float gyroscopeSensorY;
    private float gyroscopeSensorZ;
    /**
     * Three floats kept beside the other readings of the same sample, set one axis at a time.
     */
    private float orientationX;
    private float orientationY;
    private float orientationZ;
    /**
     * Each axis is set on its own, so a sample only holds all three once every setter has run.
     */
    private float accelSensorX;
    private float accelSensorY;
    private float accelSensorZ;

    public long getSensorId() {
        return sensorId;
    }

    public void setSensorId(long sensorId) {
        this.sensorId = sensorId;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public float getGyroscopeSensorX() {
        return gyroscopeSensorX;
    }

    public void setGyroscopeSensorX(float gyroscopeSensorX) {
        this.gyroscopeSensorX = gyroscopeSensorX;
    }

    public float getGyroscopeSensorY() {
        return gyroscopeSensorY;
    }

    public void setGyroscopeSensorY(float gyroscopeSensorY) {
        this.gyroscopeSensorY = gyroscopeSensorY;
    }

    public float getGyroscopeSensorZ() {
        return gyroscopeSensorZ;
    }

    public void setGyroscopeSensorZ(float gyroscopeSensorZ) {
        this.gyroscopeSensorZ = gyroscopeSensorZ;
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
}
