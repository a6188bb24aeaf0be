/*
 * Sends the given DeviceData as the only exposed body field in a PUT to the fixed devices path,
 * and reads nothing back.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class PutDevicesRequest extends BaseRequest<Void> {
    @Expose
    private DeviceData device;

    public PutDevicesRequest(DeviceData device) {
        this.device = device;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.PUT;
    }

    @Override
    public String getUrl() {
        // The path is used as is; the device data travels only in the body.
        return ApiUrls.devicesPath;
    }
}
