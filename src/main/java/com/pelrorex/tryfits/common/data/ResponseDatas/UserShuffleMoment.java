package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A moment of another user who trained the same plan, shown in the player; liked tells whether
 * this user has liked it.
 */
public class UserShuffleMoment {
    @Expose
    private String id;
    @Expose
    private String userName;
    @Expose
    private String avatar;
    @Expose
    private String content;
    @Expose
    private boolean liked;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
