package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * The newest app version from /version; lastShowTime is kept on this side to space out prompts.
 */
public class UpdateInfoResponse {
    @Expose
    private String version;
    @Expose
    private String content;
    @Expose
    private String url;
    @Expose
    private boolean force;
    @Expose
    private long lastShowTime;

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }
}
