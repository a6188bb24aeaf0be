/*
 * Holds one feed row for a moment or article as Gson reads it; likeCount, commentCount and liked
 * have setters, so a row's counts and like state can be changed in place.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A moment in a feed. sImgUrl is the small picture, imgUrl the large one.
 */
public class MomentInfo {
    @Expose
    private String sImgUrl;
    /**
     * Kept as the server's String; nothing here parses it into numbers.
     */
    @Expose
    private String imgSize;
    @Expose
    private int likeCount;
    @Expose
    private int commentCount;
    @Expose
    private boolean liked;
    @Expose
    private String id;
    @Expose
    private String avatarUrl;
    @Expose
    private String userName;
    @Expose
    private String content;
    @Expose
    private String imgUrl;
    /**
     * An int code read as is; it defaults to 0 when absent.
     */
    @Expose
    private int type;
    @Expose
    private boolean self;

    public String getsImgUrl() {
        return sImgUrl;
    }

    public String getImgSize() {
        return imgSize;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean getLiked() {
        return liked;
    }

    /**
     * Changing liked does not touch likeCount; callers adjust both, e.g. liked from false to true
     * and the count from 7 to 8.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getId() {
        return id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getType() {
        return type;
    }

    public boolean isSelf() {
        return self;
    }

    // An article's title and tags in the article lists (articles part).
    @Expose
    private String title;
    /**
     * Null, not empty, when the JSON has no tags key, so callers must check before iterating.
     */
    @Expose
    private List<ArticlesTagInfo> tags;

    public String getTitle() {
        return title;
    }

    public List<ArticlesTagInfo> getTags() {
        return tags;
    }
}
