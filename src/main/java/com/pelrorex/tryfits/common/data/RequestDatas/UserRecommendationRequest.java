/*
 * GETs a list of UserRecommendation whose length is asked for through the URL.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.UserRecommendation;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class UserRecommendationRequest extends BaseRequest<List<UserRecommendation>> {
    private int count;

    public UserRecommendationRequest(int count) {
        this.count = count;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.recommendedUsersPath, count);
    }
}
