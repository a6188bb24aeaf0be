/*
 * Searches answers by text through GET, one page of count results at a time, with the result typed
 * AnswerSearchResponse.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.AnswerSearchResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class AnswerSearchRequest extends BaseRequest<AnswerSearchResponse> {
    private String text;
    private int page;
    private int count;

    public AnswerSearchRequest(String text, int page, int count) {
        this.text = text;
        this.page = page;
        this.count = count;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // The text goes through param, while page and count are formatted as integers. This is the
        // same text, page, count order that ArticlesSearchRequest uses.
        return String.format(ApiUrls.answerSearchPath, param(text), page, count);
    }
}
