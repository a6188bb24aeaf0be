package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * Which comment an action is on: the moment (or article) id, the comment's place in the list and its id.
 */
public class CommentInfo {
    @Expose
    private String id;
    @Expose
    private int position;
    @Expose
    private String commentId;

    public CommentInfo(String id, int position, String commentId) {
        this.id = id;
        this.position = position;
        this.commentId = commentId;
    }

    public CommentInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public String getCommentId() {
        return commentId;
    }
}
