/*
 * POSTs a repost to the fixed repostMomentPath. The URL carries no id, so the moment is named only
 * by the @Expose fields momentId and content.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class ActionShareTryRequest extends BaseRequest<Void> {
    @Expose
    private String momentId;
    @Expose
    private String content;

    public ActionShareTryRequest(String momentId, String content) {
        this.momentId = momentId;
        this.content = content;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrls.repostMomentPath;
    }
}
