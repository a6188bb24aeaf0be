/*
 * Builds a PUT that edits one answer. The answer id only fills the answer path, while content and
 * version are the fields marked for Gson. No typed reply is expected.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class EditAnswerRequest extends BaseRequest<Void> {
    private String answerId;
    @Expose
    private String content;
    @Expose
    private int version;

    public EditAnswerRequest(String answerId, String content, int version) {
        this.answerId = answerId;
        this.content = content;
        this.version = version;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.PUT;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.answerPath, param(answerId));
    }
}
