package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A file to download (video, music) with its md5 and size in bytes.
 */
public class FileResourceResponse {
    @Expose
    private Integer size;
    @Expose
    private String md5;
    @Expose
    private String url;

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
