/*
 * Carries one page of found users as an ISearchResponse; currentPage has a setter so the page
 * number can be changed on this side, while items and totalPage stay as read.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of users found.
 */
public class UsersSearchResponse implements ISearchResponse {
    @Expose
    private List<SimpleUserInfo> items;
    @Expose
    private int currentPage;
    @Expose
    private int totalPage;

    public List<SimpleUserInfo> getItems() {
        return items;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
