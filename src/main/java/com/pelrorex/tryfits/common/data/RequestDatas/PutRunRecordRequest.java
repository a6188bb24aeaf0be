/*
 * Uploads a batch of runs in one POST. The list of RunCreateModel is the exposed runs field, and
 * the reply is parsed as a list of RunRecordResponse.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunCreateModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunRecordResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class PutRunRecordRequest extends BaseRequest<List<RunRecordResponse>> {
    @Expose
    private List<RunCreateModel> runs;

    public PutRunRecordRequest(List<RunCreateModel> runs) {
        // The caller's list reference is kept as passed, not copied, so that same list object is
        // what gets serialized.
        this.runs = runs;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrls.runPath;
    }
}
