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
}
