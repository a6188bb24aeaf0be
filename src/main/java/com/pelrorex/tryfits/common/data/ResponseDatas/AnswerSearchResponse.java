/*
 * Holds one page of AnswerInfo results as parsed by Gson, with currentPage and totalPage
 * alongside; its layout matches ArticlesSearchResponse except for the item type.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of answers found.
 */
public class AnswerSearchResponse implements ISearchResponse {
    @Expose
    private List<AnswerInfo> items;
    @Expose
    private int currentPage;
    @Expose
    private int totalPage;

    public List<AnswerInfo> getItems() {
        return items;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
