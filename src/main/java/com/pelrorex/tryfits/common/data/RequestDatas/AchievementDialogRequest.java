/*
 * A GET of the fixed achievements path with no parameters, whose result is typed as a list of
 * AchievementInfo; every call returns the same URL.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementInfo;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class AchievementDialogRequest extends BaseRequest<List<AchievementInfo>> {

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrls.achievementsPath;
    }
}
