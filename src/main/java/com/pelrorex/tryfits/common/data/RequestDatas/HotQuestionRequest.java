/*
 * Fetches hot questions with GET and reads a list of QuestionInfo. The count is the only
 * parameter; it goes as a plain int into hotQuestionsPath without param, and no body is sent.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.QuestionInfo;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class HotQuestionRequest extends BaseRequest<List<QuestionInfo>> {
    private int count;

    public HotQuestionRequest(int count) {
        this.count = count;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.hotQuestionsPath, count);
    }
}
