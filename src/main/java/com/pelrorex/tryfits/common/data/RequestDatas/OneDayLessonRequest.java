/*
 * Loads one item of a lesson plan with GET and reads it as a Lesson. Both values feed the URL
 * only.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.Lesson;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class OneDayLessonRequest extends BaseRequest<Lesson> {
    private String lessonId;
    private int index;

    public OneDayLessonRequest(String lessonId, int index) {
        this.lessonId = lessonId;
        this.index = index;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // index is formatted as a raw int after the lesson id into lessonPlanItemPath; the class
        // applies no range check to it.
        return String.format(ApiUrls.lessonPlanItemPath, param(lessonId), index);
    }
}
