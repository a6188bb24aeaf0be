package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * An image put into a text: its address on the server and its bytes.
 */
public class ImageData {
    @Expose
    private String netUrl;
    @Expose
    private byte[] bytes;

    public ImageData(String netUrl, byte[] bytes) {
        this.netUrl = netUrl;
        this.bytes = bytes;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
