package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * One day of a schedule stage; dayDesc is set on this side.
 */
public class PlanInfoBean {
    @Expose
    private String dayDesc;

    public void setDayDesc(String dayDesc) {
        this.dayDesc = dayDesc;
    }

    // home part: what a day of the schedule shows (date is yyyyMMdd, duration in seconds)
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private int index;
    @Expose
    private long date;
    @Expose
    private int duration;

    public String getDayDesc() {
        return dayDesc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public long getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }
}
