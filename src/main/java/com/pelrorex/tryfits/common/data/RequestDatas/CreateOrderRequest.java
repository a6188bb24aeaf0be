/*
 * POSTs to the fixed tvOrdersPath with productId, the one @Expose field, and types the result
 * OrderResponse; the product is named only in that field.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.data.ResponseDatas.OrderResponse;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class CreateOrderRequest extends BaseRequest<OrderResponse> {
    @Expose
    private String productId;

    public CreateOrderRequest(String productId) {
        this.productId = productId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrls.tvOrdersPath;
    }
}
