/*
 * Posts the phone, password and device fields as the JSON body to ApiUrls.tokensPath and expects
 * an AccessTokenResponse back; any field not filled through its setter stays null.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class UserLoginRequest extends BaseRequest<AccessTokenResponse> {
    @Expose
    private String pwd;
    /**
     * DeviceData is serialized as a nested JSON object, holding whichever of its own fields Gson
     * is set to include.
     */
    @Expose
    private DeviceData device;
    @Expose
    private String phone;

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setDevice(DeviceData device) {
        this.device = device;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrls.tokensPath;
    }
}
