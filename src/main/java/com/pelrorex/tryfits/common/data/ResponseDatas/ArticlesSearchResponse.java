/*
 * Holds one page of MomentInfo results as parsed by Gson, with currentPage and totalPage; it
 * differs from AnswerSearchResponse only in the item type.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of articles found.
 */
public class ArticlesSearchResponse implements ISearchResponse {
    @Expose
    private List<MomentInfo> items;
    @Expose
    private int currentPage;
    @Expose
    private int totalPage;

    public List<MomentInfo> getItems() {
        return items;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
