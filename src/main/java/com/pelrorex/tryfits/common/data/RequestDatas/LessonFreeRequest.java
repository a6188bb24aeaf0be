/*
 * Sends a GET about the free TV lesson for one lesson id and reads a LessonFreeResponse. The id is
 * formatted through param into tvFreeLessonPath, and nothing goes in a body.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.LessonFreeResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class LessonFreeRequest extends BaseRequest<LessonFreeResponse> {
    private String lessonId;

    public LessonFreeRequest(String lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.tvFreeLessonPath, param(lessonId));
    }
}
