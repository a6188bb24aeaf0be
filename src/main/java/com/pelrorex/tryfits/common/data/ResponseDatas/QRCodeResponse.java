package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A QR code link with a message to show.
 */
public class QRCodeResponse {
    @Expose
    private String msg;
    @Expose
    private String url;

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }
}
