package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * An image code from /code/img: its id and picture (Base64 PNG); code is what the user reads off it.
 */
public class ImgCodeModel {
    @Expose
    private String id;
    @Expose
    private String img;
    @Expose
    private String code;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
