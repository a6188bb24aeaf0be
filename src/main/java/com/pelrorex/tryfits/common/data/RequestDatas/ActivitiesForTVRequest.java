/*
 * A GET of the fixed tvActivitiesPath with no parameters and the same URL on every call, whose
 * result is typed TVActivityResponse.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.TVActivityResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class ActivitiesForTVRequest extends BaseRequest<TVActivityResponse> {

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrls.tvActivitiesPath;
    }
}
