package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The badge for training some days in a row.
 */
public class keepTrainBadge implements Serializable {
    @Expose
    private boolean show;
    @Expose
    private int days;

    public boolean isShow() {
        return show;
    }

    public int getDays() {
        return days;
    }
}
