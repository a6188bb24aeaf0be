/*
 * Sends a PUT built from a refresh token and parses the reply as an AccessTokenResponse; the token
 * travels inside the formatted path.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class RefreshTokenRequest extends BaseRequest<AccessTokenResponse> {
    private String refreshToken;

    public RefreshTokenRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.PUT;
    }

    @Override
    public String getUrl() {
        // refreshToken goes through param before filling tokenPath's single placeholder.
        return String.format(ApiUrls.tokenPath, param(refreshToken));
    }
}
