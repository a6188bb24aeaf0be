/*
 * A read-only Gson model whose fields come only from parsed JSON; the strings are null and type is
 * 0 when their keys are absent.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A banner above the moment feed.
 */
public class BannerInfo {
    @Expose
    private String coverUrl;
    @Expose
    private int type;
    @Expose
    private String url;
    @Expose
    private String id;
    @Expose
    private String title;

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
