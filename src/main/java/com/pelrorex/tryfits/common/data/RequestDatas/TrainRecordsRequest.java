/*
 * Fetches the timer segments of one training record with a GET by placing the record id in
 * dataItemPath, and parses the reply as a list of TimerSegment.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class TrainRecordsRequest extends BaseRequest<List<TimerSegment>> {
    private String recordId;

    public TrainRecordsRequest(String recordId) {
        this.recordId = recordId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // recordId goes through param before filling the pattern's single placeholder.
        return String.format(ApiUrls.dataItemPath, param(recordId));
    }
}
