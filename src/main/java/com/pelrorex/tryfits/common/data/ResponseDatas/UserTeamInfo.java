/*
 * Holds a team as read from a response: its members, friendliness score and start and end times,
 * with no setters, so it only carries the server's values.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A team: its members, friendliness and span.
 */
public class UserTeamInfo {
    @Expose
    private List<MemberInfo> members;
    @Expose
    private int friendliness;
    /**
     * Longs that read as 0 when absent.
     */
    @Expose
    private long startTime;
    @Expose
    private long endTime;

    public List<MemberInfo> getMembers() {
        return members;
    }

    public int getFriendliness() {
        return friendliness;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
