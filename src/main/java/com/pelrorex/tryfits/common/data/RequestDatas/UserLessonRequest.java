/*
 * Sends a GET with no body to ApiUrls.userLessonPath and has the reply parsed as a single
 * UserLesson; with no fields or URL arguments, every instance asks for the same resource.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.UserLesson;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class UserLessonRequest extends BaseRequest<UserLesson> {

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrls.userLessonPath;
    }
}
