/*
 * A GET of the fixed profileLessonsPath with no parameters and the same URL on every call, whose
 * result is typed as a list of LessonModifyInfo.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.LessonModifyInfo;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class ChangeSchedulesRequest extends BaseRequest<List<LessonModifyInfo>> {

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrls.profileLessonsPath;
    }
}
