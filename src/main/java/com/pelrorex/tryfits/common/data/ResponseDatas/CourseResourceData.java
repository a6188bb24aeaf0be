package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The files a lesson and its plans need.
 */
public class CourseResourceData {
    @Expose
    private List<FileResourceResponse> planFiles;
    @Expose
    private List<FileResourceResponse> lessonFiles;

    public List<FileResourceResponse> getPlanFiles() {
        return planFiles;
    }

    public List<FileResourceResponse> getLessonFiles() {
        return lessonFiles;
    }

    // home part: CourseDetailViewModel puts the two answers together
    public void setPlanFiles(List<FileResourceResponse> planFiles) {
        this.planFiles = planFiles;
    }

    public void setLessonFiles(List<FileResourceResponse> lessonFiles) {
        this.lessonFiles = lessonFiles;
    }
}
