/*
 * DELETEs one favourite, addressed by an int type code and a document id formatted into
 * favoritesPath. Only the id passes through param, and the type comes first.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class CancleFavoriteRequest extends BaseRequest<Void> {
    private int type;
    private String docId;

    public CancleFavoriteRequest(int type, String docId) {
        this.type = type;
        this.docId = docId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.DELETE;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.favoritesPath, type, param(docId));
    }
}
