/*
 * Holds a user's schedule as Gson reads it: the list of stages, each with its day plans, the
 * lessonId and name, and assist lesson data given as an id, a hint and a list of integers.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A user's schedule: its stages and the lesson it follows.
 */
public class ScheduleBean {
    @Expose
    private List<ScheduleStageBean> stages;
    /**
     * The element type is boxed Integer, so single elements as well as the whole list may be null.
     */
    @Expose
    private List<Integer> assistLessonEnhence;
    @Expose
    private long currentDate;
    @Expose
    private String lessonId;
    @Expose
    private String name;
    @Expose
    private String assistLessonId;
    @Expose
    private String assistLessonHint;

    public List<ScheduleStageBean> getStages() {
        return stages;
    }

    public List<Integer> getAssistLessonEnhence() {
        return assistLessonEnhence;
    }

    public long getCurrentDate() {
        return currentDate;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getName() {
        return name;
    }

    public String getAssistLessonId() {
        return assistLessonId;
    }

    public String getAssistLessonHint() {
        return assistLessonHint;
    }
}
