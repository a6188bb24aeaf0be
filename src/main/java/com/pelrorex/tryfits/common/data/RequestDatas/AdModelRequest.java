/*
 * Fetches the ads for one position by GET, with the result typed as a list of AdModelResponse.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.AdModelResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class AdModelRequest extends BaseRequest<List<AdModelResponse>> {
    private int position;

    public AdModelRequest(int position) {
        this.position = position;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // position is formatted into adPositionPath as a plain integer rather than going through
        // param.
        return String.format(ApiUrls.adPositionPath, position);
    }
}
