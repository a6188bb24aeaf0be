/*
 * Bundles a user's published articles, the drafts kept on this side and a count into one value
 * built by the constructor and then only read.
 */
package com.pelrorex.tryfits.common.data.commonDatas;

import com.pelrorex.tryfits.common.data.ResponseDatas.ArticleEditModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;

import java.util.List;

/**
 * A user's articles with the drafts kept on this side.
 */
public class ArticlesResource {
    private List<MomentInfo> articlesInfo;
    private List<ArticleEditModel> draftArticles;
    /**
     * Given apart from the two lists, so it need not equal the size of either; nothing here checks
     * that.
     */
    private int articlesSize;

    public ArticlesResource(List<MomentInfo> articlesInfo, List<ArticleEditModel> draftArticles, int articlesSize) {
        this.articlesInfo = articlesInfo;
        this.draftArticles = draftArticles;
        this.articlesSize = articlesSize;
    }

    public List<MomentInfo> getArticlesInfo() {
        return articlesInfo;
    }

    public List<ArticleEditModel> getDraftArticles() {
        return draftArticles;
    }

    public int getArticlesSize() {
        return articlesSize;
    }
}
