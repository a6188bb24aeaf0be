/*
 * Stores one GPS fix of a collected run as an ObjectBox row: the run id, the fix's position
 * offsets and the sensorId it shares with its RunSensorDbModel rows.
 */
package com.pelrorex.tryfits.common.data.objectBox;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * One GPS row of a collected run: the position offsets of a fix and the sensorId that links it to
 * its sensor rows (RunSensorDbModel).
 */
@Entity
public class RunGPSDbModel {
    /**
     * 0 marks a new row; ObjectBox assigns the id when the row is put and writes it back here.
     */
    @Id
    public long id;
    private String runId;
    /**
     * Several sensor rows share this value with one GPS row; it is the only link between them, as
     * no relation is declared.
     */
    private long sensorId;
    private double latitudeOffset;
    private double longitudeOffset;

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public long getSensorId() {
        return sensorId;
    }

    public void setSensorId(long sensorId) {
        this.sensorId = sensorId;
    }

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

    @Override
    public String toString() {
        // Leaves out id, so two rows with equal values print alike.
        return "RunGPSDbModel{runId=" + runId + ", sensorId=" + sensorId + ", latitudeOffset=" + latitudeOffset
                + ", longitudeOffset=" + longitudeOffset + "}";
    }
}
