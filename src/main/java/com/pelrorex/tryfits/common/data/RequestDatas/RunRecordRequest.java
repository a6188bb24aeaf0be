/*
 * Fetches the detail of one run with a GET by placing its id in runItemPath, and parses the reply
 * as RunDetailModel.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.RunDetailModel;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class RunRecordRequest extends BaseRequest<RunDetailModel> {
    private String runId;

    public RunRecordRequest(String runId) {
        this.runId = runId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // runId goes through param before filling the pattern's single placeholder.
        return String.format(ApiUrls.runItemPath, param(runId));
    }
}
