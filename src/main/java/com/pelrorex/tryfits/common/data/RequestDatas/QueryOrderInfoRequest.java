/*
 * Looks up one order with a GET by placing the order id in tvOrderPath, and parses the reply as
 * OrderInfo.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.OrderInfo;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

public class QueryOrderInfoRequest extends BaseRequest<OrderInfo> {
    private String orderId;

    public QueryOrderInfoRequest(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        // orderId goes through param and fills the only placeholder of the pattern.
        return String.format(ApiUrls.tvOrderPath, param(orderId));
    }
}
