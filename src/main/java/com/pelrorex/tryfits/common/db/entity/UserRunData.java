package com.pelrorex.tryfits.common.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A finished run kept on the device because it was not uploaded. Its splits are the RunSplitModel
 * rows whose runId is this id.
 */
@Entity
public class UserRunData {

    @Id
    private Long id;

    private String traceImg;

    private int distance;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTraceImg() {
        return traceImg;
    }

    public void setTraceImg(String traceImg) {
        this.traceImg = traceImg;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
