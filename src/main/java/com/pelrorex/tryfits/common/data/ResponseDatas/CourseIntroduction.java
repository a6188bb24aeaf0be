package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A course in a tag's course list.
 */
public class CourseIntroduction {
    // home part: what the course lists show
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String cover;
    @Expose
    private String description;
    @Expose
    private int days;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public int getDays() {
        return days;
    }
}
