package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A tag as given to an article.
 */
public class ArticlesMomentsTagInfo {
    @Expose
    private String tag;

    public String getTag() {
        return tag;
    }
}
