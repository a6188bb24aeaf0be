/*
 * Holds one favourite article row as Gson reads it; every field is read-only after parsing and
 * stays null when its key is missing.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A favourite article: its title, cover and author.
 */
public class FavoriteArticleInfo {
    @Expose
    private String id;
    @Expose
    private String title;
    @Expose
    private String coverUrl;
    @Expose
    private String userName;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUserName() {
        return userName;
    }
}
