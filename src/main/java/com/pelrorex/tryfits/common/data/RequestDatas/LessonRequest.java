/*
 * Loads one lesson plan by id with GET and reads the reply as a Lesson.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.Lesson;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class LessonRequest extends BaseRequest<Lesson> {
    private String lessonId;
    private boolean horVideo;

    public LessonRequest(String lessonId, boolean horVideo) {
        this.lessonId = lessonId;
        this.horVideo = horVideo;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // The id passes through param, but horVideo is formatted directly as a boolean after it.
        // lessonPlanByIdPath therefore needs a second placeholder to take that flag.
        return String.format(ApiUrls.lessonPlanByIdPath, param(lessonId), horVideo);
    }
}
