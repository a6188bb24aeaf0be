/*
 * Fetches hot answers with GET and reads a list of AnswerInfo. The requested count is the only
 * parameter; it is formatted as a raw int into hotAnswersPath, and nothing is sent as a body.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.AnswerInfo;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class HotAnswerRequest extends BaseRequest<List<AnswerInfo>> {
    private int count;

    public HotAnswerRequest(int count) {
        this.count = count;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.hotAnswersPath, count);
    }
}
