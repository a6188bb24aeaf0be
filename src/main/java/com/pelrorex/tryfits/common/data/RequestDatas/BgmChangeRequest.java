/*
 * Sends PUT to one bgm resource item: its id goes through param into bgmResourceItemPath, and the
 * result is typed Void.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class BgmChangeRequest extends BaseRequest<Void> {
    private String bgmId;

    public BgmChangeRequest(String bgmId) {
        this.bgmId = bgmId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.PUT;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.bgmResourceItemPath, param(bgmId));
    }
}
