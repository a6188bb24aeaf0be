/*
 * Builds the POST request that reports a click on one ad: the ad id goes into the URL path, and
 * the result type is Void.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import android.text.TextUtils;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;

public class AdClickRequest extends BaseRequest<Void> {

    private String adId;

    public AdClickRequest(String adId) {
        this.adId = adId;
    }

    @Override
    protected Class<Void> getResultClass() {
        return Void.class;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }



    @Override
    public String getUrl() {
        // A null or empty id gives the path "/ad/" rather than "/ad/null", which String.format
        // would otherwise produce for a null argument.
        return String.format("/ad/%s", TextUtils.isEmpty(adId) ? "" : adId);
    }
}
