/*
 * A read-only Gson model of one answer: its values come from parsed JSON and are exposed only
 * through getters.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * An answer in a question's list.
 */
public class AnswerInfo {
    @Expose
    private String id;
    @Expose
    private String avatarUrl;
    @Expose
    private String userName;
    /**
     * createTime is a long and stays 0 when the JSON lacks it.
     */
    @Expose
    private long createTime;
    @Expose
    private String answerShortContent;
    /**
     * answerImages stays null, not empty, when its key is missing, so iterating it without a check
     * can throw.
     */
    @Expose
    private List<String> answerImages;
    @Expose
    private int commentCount;
    @Expose
    private int likeCount;
    /**
     * liked and the two counts default to false and 0 when their keys are absent.
     */
    @Expose
    private boolean liked;

    public String getId() {
        return id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUserName() {
        return userName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getAnswerShortContent() {
        return answerShortContent;
    }

    public List<String> getAnswerImages() {
        return answerImages;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLiked() {
        return liked;
    }
}
