/*
 * Sends a PUT to the fixed profile lessons path. Its body holds the lesson id and, when set, the
 * list of weekdays; both are @Expose fields, and no id goes into the path.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class LessonModifyRequest extends BaseRequest<Void> {
    @Expose
    private String lessonId;

    public LessonModifyRequest(String lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.PUT;
    }

    @Override
    public String getUrl() {
        return ApiUrls.profileLessonsPath;
    }

    // home part: the weekdays (1 Monday .. 7 Sunday) the plan trains on from tomorrow
    @Expose
    private List<Integer> days;

    /**
     * Optional after construction; if it is never called, days stays null.
     */
    public void setDays(List<Integer> days) {
        this.days = days;
    }
}
