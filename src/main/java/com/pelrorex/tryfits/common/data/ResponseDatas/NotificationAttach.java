package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * One notification of a tab of the notification centre (0 interactions: likes and follows,
 * 1 comments and replies, 2 system): who did it, what it says, the moment it is about.
 */
public class NotificationAttach {
    @Expose
    private String id;
    @Expose
    private String userId;
    @Expose
    private String userName;
    @Expose
    private String avatarUrl;
    @Expose
    private String content;
    @Expose
    private String momentId;
    @Expose
    private long createTime;
    /** True until the tab is read (PUT /notifications/TYPE). */
    @Expose
    private boolean unread;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public String getMomentId() {
        return momentId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isUnread() {
        return unread;
    }
}
