package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * The lessons a user follows; custom is the lesson made for the user.
 */
public class UserLesson {
    @Expose
    private CustomLesson custom;

    public CustomLesson getCustom() {
        return custom;
    }

    /**
     * The lesson made for a user.
     */
    public static class CustomLesson {
        @Expose
        private String lessonId;

        public String getLessonId() {
            return lessonId;
        }
    }
}
