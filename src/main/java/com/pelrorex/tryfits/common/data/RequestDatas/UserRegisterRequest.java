/*
 * Posts phone, password, code and device details to ApiUrls.usersPath and expects an
 * AccessTokenResponse, the same reply type as UserLoginRequest. It differs from that login body by
 * the extra code field and by going to the users path rather than the tokens path.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class UserRegisterRequest extends BaseRequest<AccessTokenResponse> {
    @Expose
    private String phone;
    @Expose
    private String pwd;
    @Expose
    private String code;
    @Expose
    private DeviceData device;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDevice(DeviceData device) {
        this.device = device;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrls.usersPath;
    }
}
