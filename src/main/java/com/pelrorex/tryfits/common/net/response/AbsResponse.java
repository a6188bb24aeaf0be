package com.pelrorex.tryfits.common.net.response;

import com.google.gson.annotations.Expose;

/**
 * The envelope of every API answer: code 10000 is success, -2 a network error, -1 any other
 * failure on this side; other codes come from the server.
 */
public class AbsResponse<T> {
    @Expose
    public int code;
    @Expose
    public T data;
    @Expose
    public String msg;

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
