/*
 * Pages through moments with GET and reads lists of MomentInfo. The count and the two ids feed the
 * URL only.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class MyFollowsRequest extends BaseRequest<List<MomentInfo>> {
    private int momentCount;
    private String momentSinceId;
    private String momentMaxId;

    public MyFollowsRequest(int momentCount, String momentSinceId, String momentMaxId) {
        this.momentCount = momentCount;
        this.momentSinceId = momentSinceId;
        this.momentMaxId = momentMaxId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // After count, sinceId and maxId are formatted into followMomentsPath, the string from
        // ApiUrls.getMomentTypeParam is appended unchanged at the end. That extra parameter is
        // therefore never passed through param or String.format here.
        return String.format(ApiUrls.followMomentsPath, momentCount, param(momentSinceId), param(momentMaxId)) + ApiUrls.getMomentTypeParam();
    }
}
