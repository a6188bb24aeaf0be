package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

/**
 * Asks for a verification code by SMS; type says what it is for, imgCodeId and imgCode answer an image code when the server asks for one.
 */
public class VeriCodeRequest extends BaseRequest<Void> {
    @Expose
    private String phone;
    @Expose
    private int type;
    @Expose
    private String imgCodeId;
    @Expose
    private String imgCode;

    public VeriCodeRequest(String phone, int type, String imgCodeId, String imgCode) {
        this.phone = phone;
        this.type = type;
        this.imgCodeId = imgCodeId;
        this.imgCode = imgCode;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrls.codePath;
    }
}
