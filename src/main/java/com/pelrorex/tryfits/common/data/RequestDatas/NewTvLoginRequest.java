/*
 * Posts to the fixed tvV2Path and reads the reply as an AccessTokenResponse. It has no fields, so
 * there is no @Expose content for a body.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class NewTvLoginRequest extends BaseRequest<AccessTokenResponse> {

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrls.tvV2Path;
    }
}
