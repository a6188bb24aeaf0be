/*
 * Fetches a user rank with a GET, chosen by two int values placed in userRankPath, and parses the
 * reply as RankModelResponse.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.RankModelResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class RankModelRequest extends BaseRequest<RankModelResponse> {
    private int type;
    private int subType;

    public RankModelRequest(int type, int subType) {
        this.type = type;
        this.subType = subType;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // Both ints are formatted directly, without param, type first and then subType.
        return String.format(ApiUrls.userRankPath, type, subType);
    }
}
