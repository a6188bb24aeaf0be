/*
 * Holds a lesson as Gson reads it, with its plans, its plan sources and one downloadable file
 * described by URL, md5 and size.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A lesson (course) with its plans; type 0 is a custom lesson.
 */
public class Lesson {
    /**
     * Boxed, so it is null when the JSON lacks type; comparing it with 0 needs a null check first.
     */
    @Expose
    private Integer type;
    @Expose
    private List<Plan> plans;
    /**
     * sourceSize, sourceUrl and sourceMd5 describe the same file.
     */
    @Expose
    private long sourceSize;
    @Expose
    private boolean favourite;
    @Expose
    private List<PlanSource> planSources;
    @Expose
    private String sourceUrl;
    @Expose
    private String id;
    @Expose
    private String sourceMd5;

    public Integer getType() {
        return type;
    }

    public List<Plan> getPlans() {
        return plans;
    }

    public long getSourceSize() {
        return sourceSize;
    }

    public boolean getFavourite() {
        return favourite;
    }

    public List<PlanSource> getPlanSources() {
        return planSources;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getId() {
        return id;
    }

    public String getSourceMd5() {
        return sourceMd5;
    }
}
