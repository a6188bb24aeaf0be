/*
 * Posts a DeviceData, the only @Expose field, to the fixed guest path and reads back an
 * AccessTokenResponse.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class GuestLoginRequst extends BaseRequest<AccessTokenResponse> {
    @Expose
    private DeviceData device;

    /**
     * No constructor sets device, so call this before sending; otherwise the field stays null.
     */
    public void setDevice(DeviceData device) {
        this.device = device;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrls.guestPath;
    }
}
