package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of articles (a user's own, or those of a tag) and how many there are in all.
 */
public class ArticlesInfoResponse {
    @Expose
    private List<MomentInfo> articles;
    @Expose
    private int articlesCount;

    public List<MomentInfo> getArticles() {
        return articles;
    }

    public int getArticlesCount() {
        return articlesCount;
    }
}
