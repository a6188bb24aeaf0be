/*
 * Loads an answer for editing with GET on answerPath, the same path EditAnswerRequest sends its
 * PUT to. The id is only formatted into the URL, and the reply is read as an AnswerEditModel.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.AnswerEditModel;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class GetAnswerEditRequest extends BaseRequest<AnswerEditModel> {
    private String answerId;

    public GetAnswerEditRequest(String answerId) {
        this.answerId = answerId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.answerPath, param(answerId));
    }
}
