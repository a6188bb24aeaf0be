/*
 * POSTs to the fixed teamNotificationsPath. The URL names no team or user, so the target is named
 * only by the @Expose fields userId and content, and the result is typed Void.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class ApplyForTeamRequest extends BaseRequest<Void> {
    @Expose
    private String userId;
    @Expose
    private String content;

    public ApplyForTeamRequest(String userId, String content) {
        this.userId = userId;
        this.content = content;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrls.teamNotificationsPath;
    }
}
