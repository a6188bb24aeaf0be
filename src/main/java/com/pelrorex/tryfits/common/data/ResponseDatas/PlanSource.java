/*
 * Holds a plan id with the URL and MD5 of its source as Gson reads them, matching Plan's sourceUrl
 * and sourceMd5 fields.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * The source file of one plan of a lesson.
 */
public class PlanSource {
    @Expose
    private String planId;
    @Expose
    private String sourceMd5;
    @Expose
    private String sourceUrl;

    public String getPlanId() {
        return planId;
    }

    public String getSourceMd5() {
        return sourceMd5;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }
}
