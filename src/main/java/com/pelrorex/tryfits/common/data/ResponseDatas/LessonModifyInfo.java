package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A weekday of the user's plan (day 1 Monday .. 7 Sunday) and whether the plan trains on it.
 */
public class LessonModifyInfo {
    // home part: what ChangeSchedule lists and sends back
    @Expose
    private String lessonId;
    @Expose
    private int day;
    @Expose
    private String name;
    @Expose
    private boolean selected;

    public String getLessonId() {
        return lessonId;
    }

    public int getDay() {
        return day;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
