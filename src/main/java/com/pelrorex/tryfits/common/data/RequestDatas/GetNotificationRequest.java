/*
 * Fetches notifications of one numeric type with GET and reads a list of NotificationAttach. The
 * int goes straight into notificationPath without param, and nothing is sent in a body.
 */
package com.pelrorex.tryfits.common.data.RequestDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.NotificationAttach;
import com.pelrorex.tryfits.common.net.HttpMethods;
import com.pelrorex.tryfits.common.net.request.BaseRequest;
import com.pelrorex.tryfits.common.net.response.ApiUrls;

import java.util.List;

public class GetNotificationRequest extends BaseRequest<List<NotificationAttach>> {
    private int type;

    public GetNotificationRequest(int type) {
        this.type = type;
    }

    @Override
    public HttpMethods.Method getMethod() {
        return HttpMethods.Method.GET;
    }

    @Override
    public String getUrl() {
        return String.format(ApiUrls.notificationPath, type);
    }
}
