/*
 * Pairs two whole AbsResponse answers, one with user info and one with a FormerTeamMatePage, so
 * each keeps its own wrapper rather than just its data. Both are set only in the constructor, and
 * there are no setters.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

/**
 * The user and former teammates a team screen opens with, each as it was answered.
 */
public class TeamOpenInfo {
    @Expose
    private AbsResponse<UserInfoBean> userInfoResponse;
    @Expose
    private AbsResponse<FormerTeamMatePage> meberInfoResponse;

    public TeamOpenInfo(AbsResponse<UserInfoBean> userInfoResponse, AbsResponse<FormerTeamMatePage> meberInfoResponse) {
        this.userInfoResponse = userInfoResponse;
        this.meberInfoResponse = meberInfoResponse;
    }

    public AbsResponse<UserInfoBean> getUserInfoResponse() {
        return userInfoResponse;
    }

    public AbsResponse<FormerTeamMatePage> getMeberInfoResponse() {
        return meberInfoResponse;
    }
}
