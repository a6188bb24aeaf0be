package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The course tags with the courses of the first tag.
 */
public class CourseLabelAndIntro {
    @Expose
    private List<CourseLable> lableList;
    @Expose
    private List<CourseIntroduction> introList;

    public void setLableList(List<CourseLable> lableList) {
        this.lableList = lableList;
    }

    public List<CourseIntroduction> getIntroList() {
        return introList;
    }

    public void setIntroList(List<CourseIntroduction> introList) {
        this.introList = introList;
    }

    // home part: the course tab shows the tags
    public List<CourseLable> getLableList() {
        return lableList;
    }
}
