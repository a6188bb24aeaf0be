/*
 * Pages through a user's fans or followings with GET and reads lists of FansAndFollowBean. The
 * fans flag picks one of two URL templates, and both are filled with the same arguments in the
 * same order.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.FansAndFollowBean;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

/**
 * A user's fans, or the users they follow, count a page.
 */
public class GetFansAndFollowRequest extends BaseRequest<List<FansAndFollowBean>> {
    /**
     * Page size fixed at 20 for both lists.
     */
    private static final int count = 20;

    private boolean fans;
    private String userId;
    private String sinceId;
    private String maxId;

    /**
     * First-page form: sinceId and maxId stay null here, yet getUrl still passes both through
     * param.
     */
    public GetFansAndFollowRequest(boolean fans, String userId) {
        this.fans = fans;
        this.userId = userId;
    }

    public GetFansAndFollowRequest(boolean fans, String userId, String sinceId, String maxId) {
        this.fans = fans;
        this.userId = userId;
        this.sinceId = sinceId;
        this.maxId = maxId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // Both templates receive user id, count, sinceId and maxId in that order, so each must
        // keep its placeholders in that order.
        return String.format(fans ? ApiUrls.userFansPath : ApiUrls.userFollowingPath, param(userId), count, param(sinceId), param(maxId));
    }
}
