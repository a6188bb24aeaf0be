package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * What an action on a list item was about: its place in the list and the id it was sent for.
 */
public class CommonResponse {
    @Expose
    private int position;
    @Expose
    private String requestStringValue;

    public CommonResponse(int position, String requestStringValue) {
        this.position = position;
        this.requestStringValue = requestStringValue;
    }

    public int getPosition() {
        return position;
    }

    public String getRequestStringValue() {
        return requestStringValue;
    }
}
