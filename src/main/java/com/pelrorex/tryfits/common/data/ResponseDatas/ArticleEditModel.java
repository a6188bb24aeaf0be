package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * An article (or draft) as its author edits it.
 */
public class ArticleEditModel {
    @Expose
    private List<String> lables;
    @Expose
    private List<ArticlesMomentsTagInfo> tagInfos;
    @Expose
    private int version;
    @Expose
    private String coverUrl;
    @Expose
    private String title;
    @Expose
    private String content;

    public List<String> getLables() {
        return lables;
    }

    public void setLables(List<String> lables) {
        this.lables = lables;
    }

    public List<ArticlesMomentsTagInfo> getTagInfos() {
        return tagInfos;
    }

    public int getVersion() {
        return version;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    // Setters for a draft read back from AppDatabase.
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // The local id of a draft read back by AppDatabase.getArticleDrafts (null for an article).
    private Long dbId;

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }
}
