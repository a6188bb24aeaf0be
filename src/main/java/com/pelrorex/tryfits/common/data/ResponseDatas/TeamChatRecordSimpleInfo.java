/*
 * Holds one chat entry as Gson reads it. Callers tell entry kinds apart by the int type and the
 * user's own entries by self; time is a long.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * One line of a team's chat: a message (type 0) or a training reminder (type 1), with its sender.
 */
public class TeamChatRecordSimpleInfo {
    @Expose
    private String id;
    @Expose
    private String userId;
    @Expose
    private String name;
    @Expose
    private String avatarUrl;
    @Expose
    private String content;
    /**
     * An omitted type reads as 0, the same value a message has.
     */
    @Expose
    private int type;
    @Expose
    private long time;
    @Expose
    private boolean self;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public boolean isSelf() {
        return self;
    }
}
