/*
 * Keeps one latitude and longitude pair as a greenDAO row; the @Expose marks let a Gson set to
 * require them write the coordinates and leave the id out.
 */
package com.pelrorex.tryfits.common.db.entity;

import com.google.gson.annotations.Expose;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A point of a run's trace, in degrees.
 */
@Entity
public class Location {

    @Id
    private Long id;

    @Expose
    private double latitude;

    @Expose
    private double longitude;

    public Location() {
    }

    /**
     * Builds a point that is not yet stored; its id stays null until an insert gives it a key.
     */
    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
