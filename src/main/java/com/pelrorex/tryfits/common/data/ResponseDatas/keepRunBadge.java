package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The badge for running some days in a row.
 */
public class keepRunBadge implements Serializable {
    @Expose
    private boolean show;

    public boolean isShow() {
        return show;
    }
}
