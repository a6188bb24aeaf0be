package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The badge for training some days in a row.
 */
public class keepTrainBadge implements Serializable {
    @Expose
    private boolean show;

    public boolean isShow() {
        return show;
    }
}
