package com.pelrorex.tryfits.common.data.ResponseDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of a user's former teammates. Pages count from 0.
 */
public class FormerTeamMatePage {
    @Expose
    private List<MemberInfo> memberInfos;
    @Expose
    private int currentPage;

    public List<MemberInfo> getMemberInfos() {
        return memberInfos;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
