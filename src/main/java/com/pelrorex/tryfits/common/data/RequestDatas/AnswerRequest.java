/*
 * Pages through the answers to one question by GET, with the result typed as a list of AnswerInfo;
 * the constructor fixes every value that getUrl reads.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.AnswerInfo;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class AnswerRequest extends BaseRequest<List<AnswerInfo>> {
    private String questionId;
    private int count;
    private String answerSinceId;
    private String answerMaxId;

    public AnswerRequest(String questionId, int count, String answerSinceId, String answerMaxId) {
        this.questionId = questionId;
        this.count = count;
        this.answerSinceId = answerSinceId;
        this.answerMaxId = answerMaxId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // The order follows questionAnswersPath: question id, page size, then the since and max
        // ids. The strings pass through param and count is formatted directly, so swapping kinds
        // would make String.format throw.
        return String.format(ApiUrls.questionAnswersPath, param(questionId), count, param(answerSinceId), param(answerMaxId));
    }
}
