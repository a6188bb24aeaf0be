/*
 * Sends DELETE to tokenPath with the refresh token formatted into the path through param. The
 * token is not an @Expose field, so it is never part of a body.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class LogOutRequest extends BaseRequest<Void> {
    private String refreshToken;

    public LogOutRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.DELETE;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.tokenPath, param(refreshToken));
    }
}
