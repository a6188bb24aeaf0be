/*
 * Fetches one question with a GET, identified by the id placed in questionPath, and parses the
 * reply as QuestionDetail.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.QuestionDetail;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class QuestionDetailRequest extends BaseRequest<QuestionDetail> {
    private String questionId;

    public QuestionDetailRequest(String questionId) {
        this.questionId = questionId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // questionId goes through param before filling the pattern's single placeholder.
        return String.format(ApiUrls.questionPath, param(questionId));
    }
}
