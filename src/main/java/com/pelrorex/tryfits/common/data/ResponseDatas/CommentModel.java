/*
 * Holds one comment as Gson reads it from a response; only liked and likeCount have setters, so a
 * like toggle can update the row in place.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A comment on a moment, answer or article.
 */
public class CommentModel {
    /**
     * The primitive fields stay false or 0 when the JSON leaves them out, and the String fields
     * stay null.
     */
    @Expose
    private boolean canDeleted;
    @Expose
    private boolean self;
    @Expose
    private String id;
    @Expose
    private String userName;
    // Shown by the comment rows (social part); replyUserName names the comment author replied to.
    @Expose
    private String userId;
    @Expose
    private String avatarUrl;
    @Expose
    private String content;
    @Expose
    private long createTime;
    @Expose
    private boolean liked;
    @Expose
    private int likeCount;
    @Expose
    private String replyUserName;

    public boolean getCanDeleted() {
        return canDeleted;
    }

    public boolean isSelf() {
        return self;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Neither setter changes the other: after flipping liked, the caller must adjust likeCount
     * itself, e.g. from 4 to 5.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getReplyUserName() {
        return replyUserName;
    }
}
