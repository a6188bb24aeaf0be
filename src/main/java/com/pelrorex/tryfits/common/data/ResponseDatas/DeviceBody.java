package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * Where this device hears the server's messages: a broker URI and the queue for logins.
 */
public class DeviceBody {
    @Expose
    private String uri;
    @Expose
    private String loginQueue;

    public String getUri() {
        return uri;
    }

    public String getLoginQueue() {
        return loginQueue;
    }
}
