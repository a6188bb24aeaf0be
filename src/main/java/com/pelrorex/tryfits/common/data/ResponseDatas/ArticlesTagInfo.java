package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * An article tag that can be searched for.
 */
public class ArticlesTagInfo {
    @Expose
    private String text;

    public String getText() {
        return text;
    }
}
