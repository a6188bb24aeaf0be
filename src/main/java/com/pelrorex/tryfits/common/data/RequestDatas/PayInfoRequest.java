/*
 * Fetches payment details for one product with GET and reads a PayModelResponse. The product id
 * goes through param into tvProductQrcodePath, and nothing is sent in a body.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.PayModelResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class PayInfoRequest extends BaseRequest<PayModelResponse> {
    private String productId;

    public PayInfoRequest(String productId) {
        this.productId = productId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.tvProductQrcodePath, param(productId));
    }
}
