/*
 * POSTs to lessonFavouritesPath for one lesson id, with the result typed Void;
 * CancelCollectRequest sends DELETE to the same URL.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class CollectRequest extends BaseRequest<Void> {
    private String lessonId;

    public CollectRequest(String lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.lessonFavouritesPath, param(lessonId));
    }
}
