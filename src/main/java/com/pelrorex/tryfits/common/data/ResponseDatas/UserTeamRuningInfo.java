/*
 * Pairs the former-teammates page with the running team in one value built by the constructor;
 * neither field has a setter, so both stay fixed once built.
 */
package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

/**
 * A user's team page: the former teammates and the running team.
 */
public class UserTeamRuningInfo {
    @Expose
    private FormerTeamMatePage formerTeamMate;
    @Expose
    private UserTeamInfo userTeamInfoAbs;

    /**
     * Either part may be null; the constructor does not check.
     */
    public UserTeamRuningInfo(FormerTeamMatePage formerTeamMate, UserTeamInfo userTeamInfoAbs) {
        this.formerTeamMate = formerTeamMate;
        this.userTeamInfoAbs = userTeamInfoAbs;
    }

    public FormerTeamMatePage getFormerTeamMate() {
        return formerTeamMate;
    }

    public UserTeamInfo getUserTeamInfoAbs() {
        return userTeamInfoAbs;
    }
}
