package com.pelrorex.tryfits.common.db.entity;

import com.google.gson.annotations.Expose;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A step-counter reading taken while GPS was not usable: the step count, the distance in metres it
 * stands for, and the time in milliseconds.
 */
@Entity
public class StepModel {

    @Id
    private Long id;

    @Expose
    private int count;

    @Expose
    private int distance;

    @Expose
    private long time;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
