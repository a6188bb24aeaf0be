/*
 * Holds one team member as Gson reads it, with no setters; self and latestTrainTime default to
 * false and 0 when the JSON omits them.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A team member.
 */
public class MemberInfo {
    @Expose
    private boolean self;
    @Expose
    private String avatarUrl;
    @Expose
    private String name;
    /**
     * Its unit is set by the server; nothing here converts it.
     */
    @Expose
    private long latestTrainTime;
    @Expose
    private String userId;

    public boolean isSelf() {
        return self;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public long getLatestTrainTime() {
        return latestTrainTime;
    }

    public String getUserId() {
        return userId;
    }
}
