/*
 * Sends a bodyless POST to follow a user. The user id is passed through param and formatted into
 * userFollowPath, and the reply is typed Void, so nothing is parsed back.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class FollowRequest extends BaseRequest<Void> {
    private String userId;

    public FollowRequest(String userId) {
        this.userId = userId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.userFollowPath, param(userId));
    }
}
