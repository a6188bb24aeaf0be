/*
 * Sends DELETE to lessonFavouritesPath for one lesson id. CollectRequest POSTs to the same URL, so
 * only the method tells the two apart.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class CancelCollectRequest extends BaseRequest<Void> {
    private String lessonId;

    public CancelCollectRequest(String lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.DELETE;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.lessonFavouritesPath, param(lessonId));
    }
}
