/*
 * Sends a DELETE on snsByIdPath for one int type and reads nothing back.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class SNSCancelRequest extends BaseRequest<Void> {
    private int type;

    public SNSCancelRequest(int type) {
        this.type = type;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.DELETE;
    }

    @Override
    public String getUrl() {
        // type is formatted straight into the pattern as an int, without param.
        return String.format(ApiUrls.snsByIdPath, type);
    }
}
