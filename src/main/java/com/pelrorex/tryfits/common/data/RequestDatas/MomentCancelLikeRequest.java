/*
 * Sends DELETE to momentLikePath, the same URL MomentLikeRequest posts to, so only the HTTP method
 * tells unliking from liking. Both ids go into the path in moment-then-plan order.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class MomentCancelLikeRequest extends BaseRequest<Void> {
    private String momentId;
    private String planId;

    public MomentCancelLikeRequest(String momentId, String planId) {
        this.momentId = momentId;
        this.planId = planId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.DELETE;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.momentLikePath, param(momentId), param(planId));
    }
}
