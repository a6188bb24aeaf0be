/*
 * Fetches a UserShuffleMoment with a GET for one plan, whose id is placed in shuffleMomentsPath.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.UserShuffleMoment;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class ShuffleDynamicRequest extends BaseRequest<UserShuffleMoment> {
    private String planId;

    public ShuffleDynamicRequest(String planId) {
        this.planId = planId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // planId goes through param before filling the pattern's single placeholder.
        return String.format(ApiUrls.shuffleMomentsPath, param(planId));
    }
}
