/*
 * Posts a new answer to one question and reads nothing back. The question id is placed in the URL
 * path, and content is the only exposed body field.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class PostNewAnswerRequest extends BaseRequest<Void> {
    private String questionId;
    @Expose
    private String content;

    public PostNewAnswerRequest(String questionId, String content) {
        this.questionId = questionId;
        this.content = content;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        // questionId goes through the inherited param helper and fills the single placeholder of
        // questionAnswersCreatePath.
        return String.format(ApiUrls.questionAnswersCreatePath, param(questionId));
    }
}
