/*
 * Holds one finished run as Gson reads it. For its splits it reuses the RunSplitModel type from
 * the db.entity package rather than a separate response class.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;

import java.util.List;

/**
 * A run as its record screen shows it: distance in metres, duration in milliseconds.
 */
public class RunDetailModel {
    @Expose
    private List<RunSplitModel> splits;
    @Expose
    private boolean protect;
    /**
     * A float in metres paired with an int duration in milliseconds; for example, 5000 with
     * 1800000 is 5 km in half an hour. An int holds up to about 596 hours of milliseconds.
     */
    @Expose
    private float distance;
    @Expose
    private int duration;
    @Expose
    private long finishTime;
    @Expose
    private String name;
    @Expose
    private int calorie;

    public List<RunSplitModel> getSplits() {
        return splits;
    }

    public boolean isProtect() {
        return protect;
    }

    public float getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public String getName() {
        return name;
    }

    public int getCalorie() {
        return calorie;
    }
}
