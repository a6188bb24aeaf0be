/*
 * Posts a code string as the single exposed body field to a fixed path and parses the reply as a
 * QRCodeResponse.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.QRCodeResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class QRCodeRequest extends BaseRequest<QRCodeResponse> {
    @Expose
    private String code;

    public QRCodeRequest(String code) {
        this.code = code;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        // No placeholders are filled here; the code travels only in the body.
        return ApiUrls.qrcodePath;
    }
}
