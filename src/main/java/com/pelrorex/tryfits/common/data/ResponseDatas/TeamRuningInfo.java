/*
 * Pairs two whole AbsResponse answers, one with the UserTeamInfo and one with the list of
 * TeamChatRecordSimpleInfo entries, both set once in the constructor. Keeping the wrappers rather
 * than the bare data lets either answer be inspected without the other.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;

/**
 * A running team and its chat, each as it was answered.
 */
public class TeamRuningInfo {
    @Expose
    private AbsResponse<UserTeamInfo> userTeamInfoResponse;
    @Expose
    private AbsResponse<List<TeamChatRecordSimpleInfo>> teamChatRecordResponse;

    public TeamRuningInfo(AbsResponse<UserTeamInfo> userTeamInfoResponse, AbsResponse<List<TeamChatRecordSimpleInfo>> teamChatRecordResponse) {
        this.userTeamInfoResponse = userTeamInfoResponse;
        this.teamChatRecordResponse = teamChatRecordResponse;
    }

    public AbsResponse<UserTeamInfo> getUserTeamInfoResponse() {
        return userTeamInfoResponse;
    }

    public AbsResponse<List<TeamChatRecordSimpleInfo>> getTeamChatRecordResponse() {
        return teamChatRecordResponse;
    }
}
