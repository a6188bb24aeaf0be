/*
 * A GET of the fixed lessonTagsPath with no parameters and the same URL on every call, whose
 * result is typed as a list of CourseLable.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.CourseLable;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class CourseLableRequest extends BaseRequest<List<CourseLable>> {

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrls.lessonTagsPath;
    }
}
