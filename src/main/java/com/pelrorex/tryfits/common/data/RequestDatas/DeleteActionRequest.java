/*
 * Sends DELETE to momentPath for one moment id, which passes through param; the result is typed
 * Void.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class DeleteActionRequest extends BaseRequest<Void> {
    private String momentId;

    public DeleteActionRequest(String momentId) {
        this.momentId = momentId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.DELETE;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.momentPath, param(momentId));
    }
}
