package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A comment that flies across a lesson's video.
 */
public class BarrageModel {
    @Expose
    private String content;
    @Expose
    private String id;

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }
}
