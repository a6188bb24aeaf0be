/*
 * Pages through the moments on one plan by GET, with the result typed as a list of BarrageModel.
 * The constructor fixes the plan id, the page size, and the since and max ids that getUrl reads.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.BarrageModel;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

/**
 * A plan's barrages are the moments posted on it.
 */
public class BarragesRequest extends BaseRequest<List<BarrageModel>> {
    private String planId;
    private int momentCount;
    private String momentSinceId;
    private String momentMaxId;

    public BarragesRequest(String planId, int momentCount, String momentSinceId, String momentMaxId) {
        this.planId = planId;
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
        // planId and the two ids go through param, while momentCount is formatted as a number.
        // They are passed in the order planMomentsPath expects: plan, count, since, max.
        return String.format(ApiUrls.planMomentsPath, param(planId), momentCount, param(momentSinceId), param(momentMaxId));
    }
}
