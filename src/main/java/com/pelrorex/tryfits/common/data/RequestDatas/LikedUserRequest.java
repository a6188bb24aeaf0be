/*
 * Pages through the users who liked a moment with GET and reads lists of SimpleUserInfo. Every
 * value is held only to build the URL.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.SimpleUserInfo;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class LikedUserRequest extends BaseRequest<List<SimpleUserInfo>> {
    private String momentId;
    private String sinceId;
    private String maxId;
    private int count;

    public LikedUserRequest(String momentId, String sinceId, String maxId, int count) {
        this.momentId = momentId;
        this.sinceId = sinceId;
        this.maxId = maxId;
        this.count = count;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // Unlike the favorites requests, count comes last here: moment id, sinceId, maxId, then
        // count. The argument order follows momentLikersPath, not the other paging requests.
        return String.format(ApiUrls.momentLikersPath, param(momentId), param(sinceId), param(maxId), count);
    }
}
