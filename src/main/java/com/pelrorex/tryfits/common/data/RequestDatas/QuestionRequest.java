/*
 * Fetches a list of QuestionInfo with a GET. count and the two ids sinceId and maxId are all
 * carried in the URL, so there is no body.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.QuestionInfo;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class QuestionRequest extends BaseRequest<List<QuestionInfo>> {
    private int count;
    private String sinceId;
    private String maxId;

    public QuestionRequest(int count, String sinceId, String maxId) {
        this.count = count;
        this.sinceId = sinceId;
        this.maxId = maxId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // Arguments fill questionsPath in the order count, sinceId, maxId. count is formatted as a
        // raw int and the two ids go through param, so the pattern's placeholders must keep that
        // order.
        return String.format(ApiUrls.questionsPath, count, param(sinceId), param(maxId));
    }
}
